package ctrip.android.basebusiness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;

/**
 * Hooks that {@link CtripBaseActivity} runs at its life-cycle points, so the app can add behaviour
 * to every activity. The class is registered with {@link CtripBaseActivity#setActivityShadowClz}
 * and each activity gets its own instance.
 */
public interface ActivityShadow {

    void setNeedRemoveCacheBean(boolean needRemoveCacheBean);

    /**
     * Right after the activity's super.onCreate, before the subclass sets its content.
     */
    void onCreate(CtripBaseActivity act, Bundle savedInstanceState);

    void onActivityResult(CtripBaseActivity act, int requestCode, int resultCode, Intent data);

    void onResume(CtripBaseActivity act);

    void onPause(CtripBaseActivity act);

    /**
     * When the activity finishes itself.
     */
    void onFinish(CtripBaseActivity act);

    void onActivityStarted(CtripBaseActivity activity);

    /**
     * After onResume has completed.
     */
    void onActivityResumed(CtripBaseActivity activity);

    void onActivityPaused(CtripBaseActivity activity);

    void onActivityStopped(CtripBaseActivity activity);

    void onActivityDestroyed(CtripBaseActivity activity);

    /**
     * Returns a bundle whose entries are saved with the activity's state, or null.
     */
    Bundle onSaveInstanceState(CtripBaseActivity activity, Bundle outState);

    Object supportBaseDataByType(int type);

    /**
     * True when the key is handled and the activity must not handle it.
     */
    boolean onKeyDown(CtripBaseActivity act, int keyCode, KeyEvent event);

    void onOptionsMenuClosed(CtripBaseActivity activity, Menu menu);

    void onOptionsItemSelected(CtripBaseActivity activity, MenuItem item);

    void onCreateOptionsMenu(CtripBaseActivity activity, Menu menu);

    void onPrepareOptionsMenu(CtripBaseActivity activity, Menu menu);

    void saveUserRecord(CtripBaseActivity activity);

    void onWindowFocusChanged(CtripBaseActivity activity, boolean hasFocus);

    ArrayList<String> getDialogFragmentTags();

    void goHome(CtripBaseActivity activity, int homePageTabIndex);

    /**
     * After the activity's onCreate and onStart have completed, when its content is in place.
     */
    void onActivityCreated(CtripBaseActivity activity, Bundle savedInstanceState);
}
