/*
 * Hook object for a CRNBaseActivity. Each lifecycle callback receives the activity and does
 * nothing by default, so a subclass overrides only the events it needs.
 */
package ctrip.android.reactnative;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

public abstract class CRNActivityShadow {

  public void onCreate(CRNBaseActivity activity, Bundle bundle) {}

  public void onStart(CRNBaseActivity activity) {}

  public void onStartRender(CRNBaseActivity activity) {}

  public void onResume(CRNBaseActivity activity) {}

  public void onPause(CRNBaseActivity activity) {}

  public void onWindowFocusChanged(CRNBaseActivity activity, boolean hasFocus) {}

  public void onActivityResult(
      CRNBaseActivity activity, int requestCode, int resultCode, Intent data) {}

  /**
   * Returning false by default signals that the shadow did not consume the key event.
   */
  public boolean onKeyDown(CRNBaseActivity activity, int keyCode, KeyEvent event) {
    return false;
  }

  public void onStop(CRNBaseActivity activity) {}

  public void onDestory(CRNBaseActivity activity) {}

  public void finish(CRNBaseActivity activity){

  }

}
