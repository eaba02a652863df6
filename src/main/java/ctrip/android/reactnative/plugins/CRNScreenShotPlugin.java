/*
 * Exposes a ScreenShot plugin with two capture methods: one for the whole activity and one for the
 * native view behind a React tag. Both answer through CRNPluginManager.gotoCallback. A success map
 * carries the image as base64 and its file path; a failed map carries a message.
 * captureComponentShot resolves the view on the calling thread, then switches to the UI thread.
 * There, realCaptureCompentShot queues a UIBlock, so the capture runs after the UI manager's
 * pending view operations.
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.ReactShadowNode;
import com.facebook.react.uimanager.UIBlock;
import com.facebook.react.uimanager.UIImplementation;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.views.scroll.ReactScrollView;

import ctrip.android.reactnative.CRNBaseFragment;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.utils.ScreenShotUtils;

public class CRNScreenShotPlugin implements CRNPlugin {


    @Override
    public String getPluginName() {
        return "ScreenShot";
    }


    @CRNPluginMethod(value = "captureScreenShot")
    public void captureScreenShot(final Activity activity, final String function, ReadableMap jsonObject,
            final Callback callback) {

        // The capture and the callback both run on the UI thread, whatever thread the plugin call
        // arrives on.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ScreenShotUtils.ScreenShotData data = ScreenShotUtils.captureScreenShot(activity);
                // Success needs both a non-empty base64 string and a file path; a capture that
                // produced only one of them is reported as failed.
                if (data != null && !TextUtils.isEmpty(data.bitmapBase64) && !TextUtils.isEmpty(data.imageFilePath)) {
                    WritableNativeMap result = new WritableNativeMap();
                    result.putString("imageData", data.bitmapBase64);
                    result.putString("imagePath", data.imageFilePath);

                    CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function), result);
                } else {
                    CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(function, "capture failed"));
                }
            }
        });
    }


    @CRNPluginMethod(value = "captureComponentShot")
    public void captureComponentShot(final Activity activity, final String function, final ReadableMap jsonObject,
            final Callback callback) {

        // Without parameters there is no tag to look up, so the method returns without invoking
        // the callback.
        if (jsonObject == null) {
            return;
        }
        int cpmId = jsonObject.getInt("tag");

        final CRNBaseFragment baseFragment = CRNBaseFragment.getCRNBaseFragment(activity);
        // Each link from fragment to React context is checked, so a missing fragment, instance
        // manager or context becomes a "context error" failure instead of a null dereference.
        if (baseFragment == null || baseFragment.getReactInstanceManager() == null
                || baseFragment.getReactInstanceManager().getCurrentReactContext() == null) {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(function, "context error"));
            return;
        }
        final ReactInstanceManager reactInstanceManager = baseFragment.getReactInstanceManager();
        UIManagerModule mUIManagerModule = baseFragment.getReactInstanceManager().getCurrentReactContext().getNativeModule(UIManagerModule.class);
        NativeViewHierarchyManager mNativeViewHierarchyManager = null;
        // The native hierarchy manager is reached through the UI operation queue; if it is
        // unavailable the method returns without calling back.
        if (mUIManagerModule.getUIImplementation().getUIViewOperationQueue() != null &&
                mUIManagerModule.getUIImplementation().getUIViewOperationQueue().getNativeViewHierarchyManager() != null) {
            mNativeViewHierarchyManager =
                    mUIManagerModule.getUIImplementation().getUIViewOperationQueue().getNativeViewHierarchyManager();
        }
        if (mNativeViewHierarchyManager == null) {
            return;
        }
        // The tag may belong to a node with no native view of its own, so the lookup climbs to the
        // nearest ancestor that has one.
        final View view = resoleNodeParentView(mUIManagerModule.getUIImplementation(), mNativeViewHierarchyManager,
                cpmId);
        if (view == null) {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(function, "view is null"));
            return;
        }
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A false return means no React context or UI manager was available on the UI
                // thread, reported as failure code -1.
                if (!realCaptureCompentShot(reactInstanceManager, view, function, callback)) {
                    CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(function,
                            "capture failed(" + -1 + ")"));
                }
            }
        });
    }


    /**
     * Recursively maps a React tag to the nearest native view: first the tag itself, then the
     * parent tag of its shadow node, and so on upward. For example, if tag 12 has no native view
     * and its shadow parent 10 does, the view for 10 is returned. Returns null when a tag has no
     * shadow node or the climb reaches a node without a parent.
     */
    private View resoleNodeParentView(UIImplementation uiImplementation,
            NativeViewHierarchyManager mNativeViewHierarchyManager, int cpmId) {
        View view = mNativeViewHierarchyManager.resolveView(cpmId);
        if (view != null) {
            return view;
        } else {
            ReactShadowNode node = uiImplementation.resolveShadowNode(cpmId);
            if (node != null && node.getParent() != null) {
                return resoleNodeParentView(uiImplementation, mNativeViewHierarchyManager,
                        node.getParent().getReactTag());
            } else {
                return null;
            }
        }
    }


    /**
     * Returns true as soon as the capture is queued, not when it succeeds; the real outcome is
     * reported later from the UIBlock, with code -2 when no usable data came back.
     */
    private boolean realCaptureCompentShot(ReactInstanceManager reactInstanceManager, final View view,
            final String function, final Callback callback) {
        if (reactInstanceManager == null || reactInstanceManager.getCurrentReactContext() == null) {
            return false;
        }
        UIManagerModule mUIManagerModule = reactInstanceManager.getCurrentReactContext().getNativeModule(
                UIManagerModule.class);
        if (mUIManagerModule != null) {
            mUIManagerModule.addUIBlock(new UIBlock() {
                @Override
                public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                    ScreenShotUtils.ScreenShotData data = null;
                    try {
                        // For a scroll view, overflow is switched to visible during the capture.
                        // The previous value is restored in finally, so the view is left as it was
                        // even if the capture throws.
                        if (view instanceof ReactScrollView) {
                            String overflow = ((ReactScrollView) view).getOverflow();
                            ((ReactScrollView) view).setOverflow("visible");
                            try {
                                data = ScreenShotUtils.captureScrollShot(view);
                            } finally {
                                try {
                                    ((ReactScrollView) view).setOverflow(overflow);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            data = ScreenShotUtils.captureScrollShot(view);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (data != null && !TextUtils.isEmpty(data.bitmapBase64) && !TextUtils.isEmpty(
                            data.imageFilePath)) {
                        WritableNativeMap result = new WritableNativeMap();
                        result.putString("imageData", data.bitmapBase64);
                        result.putString("imagePath", data.imageFilePath);
                        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function), result);

                    } else {
                        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(function,
                                "capture failed(" + -2 + ")"));
                    }
                }
            });
            return true;
        }
        return false;

    }
}
