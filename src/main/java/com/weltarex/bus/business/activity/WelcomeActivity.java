/*
 * Splash screen. After a 2000 ms delay it opens MainActivity when a stored user with data exists
 * and LoginActivity otherwise, then finishes itself. Both targets are started with the same flags
 * and the same welcome transition.
 */
package com.weltarex.bus.business.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.weltarex.bus.business.BussinessApplication;
import com.weltarex.bus.business.R;
import com.weltarex.bus.business.manager.StatusBarDarkMode;
import com.weltarex.bus.business.manager.UserManager;

public class WelcomeActivity extends BaseFragmentActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarDarkMode.initDarkModeSupport(getWindow());
        StatusBarDarkMode.setTransparentStatusBar(this);
        StatusBarDarkMode.setStatusBarDarkMode(getWindow(), false);

        // A Handler created on the main thread posts the check to the main looper after 2000 ms,
        // so navigation happens on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Both the user and its data must be non-null; a stored user whose data is null is
                // treated as logged out.
                if(UserManager.getInstance(BussinessApplication.getAppInstance()).getUser() != null
                        && UserManager.getInstance(BussinessApplication.getAppInstance()).getUser().getData() != null) {
                    navigateToMain();
                }else {
                    // 跳转到登录页面
                    navigateToLogin();
                }
            }
        }, 2000);


    }

    private void navigateToMain() {
        Intent intent = new Intent(WelcomeActivity.this,MainActivity.class);
        // CLEAR_TOP removes any activities above an existing instance of the target.
        // overridePendingTransition below then applies the welcome animation pair.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        overridePendingTransition(R.anim.welcome_in_anim, R.anim.welcome_out_anim);
        // Finishing removes the splash from the back stack, so Back on the next screen does not
        // return here.
        finish();
    }

    private void navigateToLogin() {
        Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        overridePendingTransition(R.anim.welcome_in_anim, R.anim.welcome_out_anim);
        finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_welcome;
    }
}
