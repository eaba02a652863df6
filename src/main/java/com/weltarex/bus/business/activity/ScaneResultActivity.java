/*
 * Shows a ticket scan result. It reads the "result" and "scheduleId" string extras from the
 * launching intent and builds the result fragment from them. That fragment is hosted inside the
 * manager fragment, following the same container pattern as the other screens. MainActivity starts
 * it with request code 1003 and copies the scan's extras into it.
 */
package com.weltarex.bus.business.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.weltarex.bus.business.R;
import com.weltarex.bus.business.fragment.ScanerResultFragment;
import com.weltarex.bus.business.manager.StatusBarDarkMode;

public class ScaneResultActivity extends BaseFragmentActivity2{

    private ScanerResultFragment scanerResultFragment;

    private String result;
    private String scheduleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //禁止软键盘显示
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        StatusBarDarkMode.initDarkModeSupport(getWindow());
        StatusBarDarkMode.setTransparentStatusBar(this);
        StatusBarDarkMode.setStatusBarDarkMode(getWindow(), false);

        Intent intent = getIntent();
        if(intent != null){
            // Either value stays null if its extra is missing, and is passed to the fragment as
            // is.
            result = intent.getStringExtra("result");
            scheduleId = intent.getStringExtra("scheduleId");
        }

        // Must run after the extras are read, because the fragment is built from them.
        setupFragments();
    }

    public void setupFragments(){
        //初始化扫描结果界面Fragment
        scanerResultFragment = ScanerResultFragment.newInstance(result, scheduleId);
        //将子管理Fragment作为容器Fragment放入
        replaceFragment(R.id.fragment_full, manageFragment);
        //将扫描结果Fragment放入到容器Fragment
        replaceFragment(R.id.fragment_main, scanerResultFragment);
    }

    @Override
    public void onBackPressed() {
        // Nested fragments are popped first; only when the manager declines does the activity
        // close.
        if(manageFragment != null && manageFragment.onBackPressed()){
            return;
        }
        super.onBackPressed();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main_content;
    }
}
