/*
 * Base for activities that host fragments. On create it registers itself as top activity, runs the
 * application's init unless a subclass opts out, sets the subclass layout or the default
 * fragment-host layout, and takes its extras from the intent or from restored state.
 * onSaveInstanceState writes those extras back, so a recreated activity gets them as
 * savedInstanceState. Subclasses hook into resume and pause through onActivityResume and
 * onActivityPause.
 */
package com.weltarex.bus.business.framework.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.weltarex.bus.business.framework.AppResources;
import com.weltarex.bus.business.framework.BaseApplication;
import com.weltarex.bus.business.framework.helper.PermissionCallbacks;

public abstract class BaseFragmentActivity extends FragmentActivity implements PermissionCallbacks.PermissionRequester {
  private Bundle extras;

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    BaseApplication.setTopActivity(BaseFragmentActivity.this);

    if (this.shouldInitApp()) {
      ((BaseApplication)this.getApplication()).init();
    }

    int layoutId = this.getLayoutId();
    // Only a positive id counts as a subclass layout. The default -1 from getLayoutId falls back
    // to the shared fragment-host layout.
    if (layoutId > 0) {
      setContentView(layoutId);
    } else {
      setContentView(AppResources.LayoutRes.act_fragment);
    }

    if (savedInstanceState == null) {
      extras = getIntent().getExtras();
    } else {
      extras = savedInstanceState;
    }
  }

  protected void onSaveInstanceState(Bundle outState) {
    // Any exception thrown by super is discarded, so the extras below are still saved.
    try {
      super.onSaveInstanceState(outState);
    }catch(Exception e)
    { }
    // Dropping the support library's fragment state, once super has written it, means fragments
    // are not restored on recreation.
    if (outState != null)
      outState.remove("android:support:fragments");
    // These copied extras are what onCreate reads back as savedInstanceState after recreation.
    if (extras != null)
      outState.putAll(extras);
  }

  public void replaceFragment(int resId, Fragment fragment){
    getSupportFragmentManager().beginTransaction().replace(resId, fragment).commit();
  }

  public abstract void showFragment(Fragment fragment);

  @Override
  public void onResume() {
    super.onResume();
    BaseApplication.setTopActivity(BaseFragmentActivity.this);
    // The hook runs after the top-activity update, so subclasses see themselves as the current top
    // activity.
    onActivityResume();
  }

  @Override
  public void onPause() {
    super.onPause();
    onActivityPause();
  }

  @Override
  @SuppressLint("NewApi")
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  /**
   * Subclasses override this with a positive layout resource id to replace the default layout.
   */
  public int getLayoutId() {
    return -1;
  }

  /**
   * Subclasses return false to skip the application's init in onCreate.
   */
  public boolean shouldInitApp() {
    return true;
  }



  public void onActivityResume() { }

  public void onActivityPause() {}

  public void onRefreshView() {}

  public void onLoadData() {   }
}
