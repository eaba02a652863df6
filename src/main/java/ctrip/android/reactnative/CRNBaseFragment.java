/*
 * Shows one CRN page. newInstance puts the CRNURL into the arguments; onCreateView reads it back,
 * builds the loading and load-failed views from CRNConfig's UI settings and calls loadPage, which
 * the retry button also calls. loadPage takes an instance from CRNInstanceManager and starts the
 * URL's module in a new ReactRootView. Resume, pause and destroy are passed on to that instance,
 * and releasePage, run on destroy or on a fatal error, unmounts the view and hands the instance
 * back to CRNInstanceManager, which destroys it or keeps it.
 */
package ctrip.android.reactnative;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;

import java.util.HashMap;
import java.util.Map;

import ctrip.android.reactnative.manager.CRNInstanceManager;
import ctrip.android.reactnative.utils.CRNLogUtil;
import ctrip.foundation.util.LogUtil;

/**
 * Shows one CRN page: it takes a React instance for the page's CRNURL from CRNInstanceManager and
 * runs the URL's component in a ReactRootView, with the URL's parameters (and initParams) as its
 * initial props. Without an instance (no bundle in the work dir) it shows the load-failed view,
 * whose button tries again.
 */
public class CRNBaseFragment extends Fragment {
    /**
     * Tag the activity adds this fragment under, and the key getCRNBaseFragment finds it by.
     */
    public static final String TAG = "CRNBaseFragment";
    private CRNURL url;
    private ReactInstanceManager reactInstanceManager;
    private ReactRootView reactRootView;
    /**
     * Set once the React application is started and cleared by releasePage; read through
     * isJSLoaded.
     */
    private boolean jsLoaded;
    private ViewGroup rootContainer;
    private View loadingView;
    private View loadFailedView;

    public static CRNBaseFragment newInstance(CRNURL url) {
        CRNBaseFragment fragment = new CRNBaseFragment();
        Bundle args = new Bundle();
        args.putSerializable("ComponentName", url);
        fragment.setArguments(args);
        return fragment;
    }

    /** The CRN page an activity shows; null for other activities. */
    public static CRNBaseFragment getCRNBaseFragment(Context context) {
        // Any context that is not a FragmentActivity, such as the application context, has no
        // support fragment manager, so the result is null.
        if (!(context instanceof FragmentActivity)) {
            return null;
        }
        Fragment fragment = ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag(TAG);
        return fragment instanceof CRNBaseFragment ? (CRNBaseFragment) fragment : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The URL comes from the arguments, which the framework keeps when it recreates the
        // fragment.
        url = (CRNURL) getArguments().getSerializable("ComponentName");
        ViewGroup root = (ViewGroup) inflater.inflate(CRNConfig.getUiConfig().getCRNFragmentLayoutResId(), container, false);
        rootContainer = (ViewGroup) root.findViewById(R.id.crn_root_container);
        // Inflated with root as parent only to get layout params, then appended as root's last
        // child.
        loadingView = inflater.inflate(CRNConfig.getUiConfig().getCRNLoadingViewResId(), root, false);
        ((TextView) loadingView.findViewById(R.id.crn_loading_text)).setText(CRNConfig.getUiConfig().getLoadingText());
        root.addView(loadingView);
        loadFailedView = root.findViewById(R.id.crn_load_failed);
        ((TextView) root.findViewById(R.id.crn_load_failed_text)).setText(CRNConfig.getUiConfig().getLoadingFailedText());
        Button retry = (Button) root.findViewById(R.id.crn_retry);
        retry.setText(CRNConfig.getUiConfig().getRetryText());
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage();
            }
        });
        loadPage();
        return root;
    }

    private void loadPage() {
        // Both views are reset first, so a retry after a failure shows the loading view again.
        loadFailedView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        reactInstanceManager = CRNInstanceManager.getReactInstance(url);
        // Null means the bundle file is not in the work dir; the failure view is shown and the
        // retry button calls this method again.
        if (reactInstanceManager == null) {
            LogUtil.e("CRN", "no bundle for " + url);
            showLoadFailed();
            return;
        }
        // Each successful load adds a fresh root view with a generated id to the container.
        reactRootView = new ReactRootView(getActivity());
        reactRootView.setId(View.generateViewId());
        rootContainer.addView(reactRootView);
        // The instance is told this activity is its resumed host before the application is
        // started.
        reactInstanceManager.onHostResume(getActivity());
        Bundle props = new Bundle();
        // Every query parameter becomes a string prop, CRNModuleName and the flags included; for
        // example initialPage=ScheduleList gives the prop initialPage "ScheduleList".
        for (Map.Entry<String, String> parameter : url.getQueryParameters().entrySet()) {
            props.putString(parameter.getKey(), parameter.getValue());
        }
        // initParams is not part of the URL string, so it is added on its own, only when set, and
        // it replaces any query parameter of the same name.
        if (url.initParams != null) {
            props.putString("initParams", url.initParams);
        }
        reactRootView.startReactApplication(reactInstanceManager, url.getModuleName(), props);
        // jsLoaded turns true as soon as the start call returns, not on any signal from JS.
        loadingView.setVisibility(View.GONE);
        jsLoaded = true;
    }

    private void showLoadFailed() {
        loadingView.setVisibility(View.GONE);
        loadFailedView.setVisibility(View.VISIBLE);
        // The host's onShowError hook runs on every failure, whether the bundle was missing or a
        // fatal error was reported.
        CRNConfig.getUiConfig().onShowError(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (reactInstanceManager != null) {
            reactInstanceManager.onHostResume(getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (reactInstanceManager != null) {
            reactInstanceManager.onHostPause(getActivity());
        }
    }

    @Override
    public void onDestroy() {
        // onHostDestroy is sent first, because releasePage may destroy the instance.
        super.onDestroy();
        if (reactInstanceManager != null) {
            reactInstanceManager.onHostDestroy(getActivity());
        }
        releasePage();
    }

    private void releasePage() {
        if (reactRootView != null) {
            // The view is unmounted before the instance is handed back, so it is not destroyed
            // while still mounted here.
            reactRootView.unmountReactApplication();
            rootContainer.removeView(reactRootView);
            reactRootView = null;
        }
        if (reactInstanceManager != null) {
            // CRNInstanceManager destroys it only when no other page uses it and it is not the
            // instance kept for this product.
            CRNInstanceManager.releaseReactInstance(url, reactInstanceManager);
        }
        jsLoaded = false;
    }

    public ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }

    public boolean isJSLoaded() {
        return jsLoaded;
    }

    /** An error of the page: logged as a metric; a fatal one closes the page's React view and shows the load-failed view. */
    public void invokeError(String message, String errorType, boolean fatal) {
        LogUtil.e("CRN " + errorType, message);
        Map<String, Object> extras = new HashMap<>();
        extras.put("errorType", errorType);
        extras.put("message", message);
        // Logged with the value 1 against the current instance, which is null after an earlier
        // fatal error.
        CRNLogUtil.logCRNMetrics(reactInstanceManager, url, "o_crn_page_error", 1, extras);
        // loadFailedView is null before onCreateView, so a fatal error reported then is only
        // logged.
        if (fatal && loadFailedView != null) {
            releasePage();
            // Cleared so onResume, onPause and onDestroy no longer reach the released instance and
            // a second release never hands it back again.
            reactInstanceManager = null;
            showLoadFailed();
        }
    }
}
