/*
 * An ActivityShadow hook for base activities. It does three things. On resume it stores the
 * activity in MainApplication.currentActivity. On creation it adds a floating debug icon in
 * allowed environments. On the back key it closes the newest open tagged dialog fragment, or else
 * pops the fragment back stack, or else finishes the activity. The other callbacks do nothing, and
 * the two value-returning ones return null. onKeyDown reads the same tag list that
 * getDialogFragmentTags hands out.
 */
package ctrip.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import ctrip.android.basebusiness.activity.ActivityShadow;
import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.debug.CtripFloatDebugView;
import ctrip.android.basebusiness.env.Env;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;

//为application添加debugView
public class DebugViewShadow implements ActivityShadow{

    /**
     * 记录opendialogfragment的tag
     */
    public ArrayList<String> dialogFragmentTags = new ArrayList<>();

    @Override
    public void setNeedRemoveCacheBean(boolean needRemoveCacheBean) {

    }

    @Override
    public void onCreate(CtripBaseActivity act, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityResult(CtripBaseActivity act, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onResume(CtripBaseActivity act) {
        // Points the package-private static in MainApplication at the most recently resumed
        // activity.
        MainApplication.currentActivity = act;
    }

    @Override
    public void onPause(CtripBaseActivity act) {

    }

    @Override
    public void onFinish(CtripBaseActivity act) {

    }

    @Override
    public void onActivityStarted(CtripBaseActivity activity) {

    }

    @Override
    public void onActivityResumed(CtripBaseActivity activity) {

    }

    @Override
    public void onActivityPaused(CtripBaseActivity activity) {

    }

    @Override
    public void onActivityStopped(CtripBaseActivity activity) {

    }

    @Override
    public void onActivityDestroyed(CtripBaseActivity activity) {

    }

    @Override
    public Bundle onSaveInstanceState(CtripBaseActivity activity, Bundle outState) {
        return null;
    }

    @Override
    public Object supportBaseDataByType(int type) {
        return null;
    }

    /**
     * Only the back key is handled. Every back press returns true, which consumes it, while any
     * other key returns false.
     */
    @Override
    public boolean onKeyDown(CtripBaseActivity act, int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (dialogFragmentTags.size() > 0) {
                int size = dialogFragmentTags.size();
                // Tags are walked from the end, so the latest one wins. With tags [a, b] and both
                // fragments attached, only b is removed. If b's fragment is gone, a is removed
                // instead. Tags whose fragment is missing are skipped and stay in the list.
                for (int i = size - 1; i >= 0; i--) {
                    String n = dialogFragmentTags.get(i);
                    if (act.getSupportFragmentManager().findFragmentByTag(n) != null) {
                        // commitAllowingStateLoss lets the removal go through even after the
                        // activity state has been saved, where commit would throw.
                        act.getSupportFragmentManager().beginTransaction().remove(act.getSupportFragmentManager().findFragmentByTag(n)).commitAllowingStateLoss();
                        return true;
                    }
                }
            }
            // No tagged dialog was open, so an empty back stack means the activity itself closes,
            // logged as c_back.
            if (act.getSupportFragmentManager().getBackStackEntryCount() == 0) {
                LogUtil.logCode("c_back");
                act.finishCurrentActivity();
                return true;
            } else {
                try {
                    // A failed pop is logged, and the back press still counts as handled.
                    act.getSupportFragmentManager().popBackStackImmediate();
                } catch (Exception e) {
                    LogUtil.e("CtripActivityShadow", "onKeyDown getSupportFragmentManager ", e);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void onOptionsMenuClosed(CtripBaseActivity activity, Menu menu) {

    }

    @Override
    public void onOptionsItemSelected(CtripBaseActivity activity, MenuItem item) {

    }

    @Override
    public void onCreateOptionsMenu(CtripBaseActivity activity, Menu menu) {

    }

    @Override
    public void onPrepareOptionsMenu(CtripBaseActivity activity, Menu menu) {

    }

    @Override
    public void saveUserRecord(CtripBaseActivity activity) {

    }

    @Override
    public void onWindowFocusChanged(CtripBaseActivity activity, boolean hasFocus) {

    }

    @Override
    public ArrayList<String> getDialogFragmentTags() {
        return dialogFragmentTags;
    }

    @Override
    public void goHome(CtripBaseActivity activity, int homePageTabIndex) {

    }

    @Override
    public void onActivityCreated(final CtripBaseActivity activity, Bundle savedInstanceState) {
        // Runs on each activity creation, so every base activity gets its own icon.
        showDebugView(activity);
    }

    /**
     * 添加debug浮动入口图标
     */
    private void showDebugView(final Activity activity) {
        // The icon shows in a test environment unless this is an automation package, or whenever
        // the product environment allows it. In either case it never shows when isBaolei holds and
        // the package is the MCD package.
        if (((Env.isTestEnv() && !ctrip.android.basebusiness.env.Package.isAutomationPackage()) || Env.canShowDebugViewForProductEnv())
                && !(Env.isBaolei() && ctrip.android.basebusiness.env.Package.isMCDPackage())) {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup contentView = (ViewGroup) activity.getWindow().findViewById(android.R.id.content);
                    int image_height_wide = DeviceUtil.getPixelFromDip(180);
                    int image_with_wide = DeviceUtil.getPixelFromDip(50);
                    CtripFloatDebugView debugView = new CtripFloatDebugView(activity, R.drawable.ic_launcher);
                    // The first argument is the screen height less 180 dp in pixels and the second
                    // is the screen width less 50 dp. On a 1080x1920 screen at 3 px per dp, these
                    // are 1920 - 540 = 1380 and 1080 - 150 = 930.
                    debugView.setImageMargin(DeviceUtil.getScreenHeight() - image_height_wide, DeviceUtil.getScreenWidth() - image_with_wide);
                    // Using the child count as the index appends the icon as the last child of the
                    // content view, so it is drawn after the existing content.
                    contentView.addView(debugView, contentView.getChildCount());
                    debugView.setOnOpenListener(new CtripFloatDebugView.OnOpenListener() {
                        @Override
                        public void onOpen() {
                            Intent intent = new Intent();
                            // The target is named by a string, so it is resolved at run time, and
                            // startActivity throws if no such activity is declared.
                            intent.setClassName(activity, "ctrip.android.debug.activity.DebugEnterActivity");
                            activity.startActivity(intent);
                        }
                    });
                }
            });
        }
    }
}
