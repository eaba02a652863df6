/*
 * Login screen. It keeps the soft keyboard hidden at start and makes the status bar transparent.
 * It then puts the manager fragment in the full-screen slot and the login fragment in the main
 * slot of the shared layout. Back presses go to the manager's fragment stack before the activity
 * closes.
 */
package com.weltarex.bus.business.activity;

import android.os.Bundle;
import android.view.WindowManager;

import com.weltarex.bus.business.R;
import com.weltarex.bus.business.fragment.login.LoginFragment;
import com.weltarex.bus.business.manager.StatusBarDarkMode;

public class LoginActivity extends BaseFragmentActivity2{

    private LoginFragment loginFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //禁止软键盘显示
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        StatusBarDarkMode.initDarkModeSupport(getWindow());
        StatusBarDarkMode.setTransparentStatusBar(this);
        // Passing false turns dark mode off for the status bar.
        StatusBarDarkMode.setStatusBarDarkMode(getWindow(), false);
        setupFragments();
    }

    public void setupFragments(){
        //初始化登录界面Fragment
        loginFragment = LoginFragment.newInstance();
        //将子管理Fragment作为容器Fragment放入
        replaceFragment(R.id.fragment_full, manageFragment);
        //将登录Fragment放入到容器Fragment
        replaceFragment(R.id.fragment_main, loginFragment);
    }

    @Override
    public void onBackPressed() {
        // If the manager consumed the press, e.g. by popping a nested fragment, stop here;
        // otherwise the default behaviour closes the activity.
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
