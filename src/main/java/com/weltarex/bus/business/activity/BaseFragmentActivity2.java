/*
 * Base activity for the screens below. It creates a ManageFragment in onCreate, and each subclass
 * then places it as the container for nested fragments. It routes fragment push and remove calls
 * to that manager. It hands permission results to one registered listener before the superclass
 * handles them, and gives the destroyed activity to a leak watcher. Subclasses must call
 * super.onCreate before they touch manageFragment.
 */
package com.weltarex.bus.business.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.squareup.leakcanary.RefWatcher;
import com.weltarex.bus.business.BussinessApplication;
import com.weltarex.bus.business.framework.activity.BaseFragmentActivity;
import com.weltarex.bus.business.framework.helper.PermissionCallbacks;
import com.weltarex.bus.business.framework.fragment.ManageFragment;

public class BaseFragmentActivity2 extends BaseFragmentActivity {

    //管理器Fragment，用于嵌套Fragment
    public ManageFragment manageFragment;

    private PermissionCallbacks.PermissionResultListener resultListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager is only created here, not attached. pushFragment ignores calls until a
        // subclass has added it, for example with replaceFragment in setupFragments.
        manageFragment = new ManageFragment();
    }

    /**
     * 将目标Fragment从Fragment栈中移除
     * @param targetFragment
     */
    @Override
    public void showFragment(Fragment targetFragment){
        manageFragment.removeFragmentFromStacks(targetFragment, false);
    }

    /**
     * 将Fragment无动画压入Fragment栈中
     * @param targetFragment
     */
    public void pushFragment(Fragment targetFragment){
        pushFragment(targetFragment, 0, 0);
    }

    /**
     * 将Fragment压入Fragment栈中
     * @param targetFragment
     * @param enterAnim
     * @param exitAnim
     */
    public void pushFragment(Fragment targetFragment, int enterAnim, int exitAnim){
        // Guard: if the manager is null or not yet added (e.g. a push made before setupFragments
        // ran), the fragment is dropped silently instead of failing.
        if(manageFragment == null || !manageFragment.isAdded()){
            return;
        }
        manageFragment.startFragment(targetFragment, enterAnim, exitAnim);
    }

    @Override
    public void setListener(PermissionCallbacks.PermissionResultListener listener){
        // Only one listener is held; setting a new one replaces the previous, and passing null
        // stops forwarding.
        resultListener = listener;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults){
        if(resultListener != null){
            // The listener sees the result before the superclass handling below, so subclasses
            // that call super first get their own code run after it.
            resultListener.onRequestPermissionsResult(BaseFragmentActivity2.this, requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPause(){
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The watcher may be null, so the check is needed. Watching starts after super.onDestroy,
        // when the activity is expected to be garbage-collectable.
        RefWatcher refWatcher = BussinessApplication.getRefWatcher(this);
        if(refWatcher != null) {
            refWatcher.watch(this);
        }
    }
}
