/*
 * Hosts one CRN page. onCreate inflates the configured layout, builds a CRNBaseFragment from the
 * CRNURL in the "ComponentName" extra and adds it under CRNBaseFragment.TAG, the tag
 * getCRNBaseFragment later looks it up by. Each lifecycle, result, focus and key callback first
 * runs the base behaviour and then forwards to the host's CRNActivityShadow, which is skipped when
 * absent. Permission results also go to the one listener a caller may set.
 */
package ctrip.android.reactnative;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import ctrip.android.basebusiness.activity.CtripBaseActivity;

/**
 * The screen of a CRN page: the CRNURL comes in the "ComponentName" extra and a CRNBaseFragment
 * shows it. The host's CRNActivityShadow, when it gives one, is told of the screen's life.
 */
public class CRNBaseActivity extends CtripBaseActivity {

    public interface PermissionResultListener {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    private CRNBaseFragment crnBaseFragment;
    private PermissionResultListener permissionResultListener;

    /**
     * Read from CRNConfig on every call, so a shadow set or cleared later takes effect at the next
     * callback.
     */
    private static CRNActivityShadow shadow() {
        return CRNConfig.getContextConfig().getCRNActivityShadow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (shadow() != null) shadow().onCreate(this, savedInstanceState);
        setContentView(CRNConfig.getUiConfig().getCRNActivityLayoutResId());
        // commitNow runs the add before onCreate goes on, so the fragment is already in the
        // manager under TAG when onStartRender is sent.
        crnBaseFragment = CRNBaseFragment.newInstance((CRNURL) getIntent().getSerializableExtra("ComponentName"));
        getSupportFragmentManager().beginTransaction()
                .add(R.id.crn_fragment_container, crnBaseFragment, CRNBaseFragment.TAG).commitNow();
        if (shadow() != null) shadow().onStartRender(this);
    }

    public boolean isJSLoaded() {
        // False until the fragment has started the React application, and false again once it
        // releases the page.
        return crnBaseFragment != null && crnBaseFragment.isJSLoaded();
    }

    /**
     * Only one listener is held; setting another replaces it, and null stops the forwarding.
     */
    public void setPermissionResultListener(PermissionResultListener listener) {
        permissionResultListener = listener;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionResultListener != null) {
            permissionResultListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (shadow() != null) shadow().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (shadow() != null) shadow().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (shadow() != null) shadow().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (shadow() != null) shadow().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shadow() != null) shadow().onDestory(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (shadow() != null) shadow().onWindowFocusChanged(this, hasFocus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (shadow() != null) shadow().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The shadow sees the key first; the base handling runs only when the shadow is absent or
        // returns false.
        return (shadow() != null && shadow().onKeyDown(this, keyCode, event)) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // The shadow is told before the base finish runs.
        if (shadow() != null) shadow().finish(this);
        super.finish();
    }
}
