/*
 * Opens a screen that hosts the remote-log settings fragment, passing initFragment either a
 * caller-supplied string or a fixed default.
 */
package ctrip.android.reactnative;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.fragment.CtripFragmentExchangeController;
import ctrip.foundation.util.StringUtil;

public class CRNSettingCtripIpActivity extends CtripBaseActivity {

    private static final String EXTRA_STR = "extra_str";

    /**
     * The extra is attached only when non-empty, so onCreate treats an empty string the same as no
     * extra and falls back to the default for both.
     */
    public static void startActivity(Context context, String extraStr) {
        Intent intent = new Intent(context, CRNSettingCtripIpActivity.class);
        if (!StringUtil.isEmpty(extraStr)) {
            intent.putExtra(EXTRA_STR, extraStr);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_crn_ip_setting_layout);
        // The intent extra is read twice. When it is null or empty, "SettingRemoteLogFragment_crn"
        // is passed instead.
        CtripFragmentExchangeController.initFragment(
                getSupportFragmentManager(),
                new SettingRemoteLogFragment(),
                !StringUtil.isEmpty(getIntent().getStringExtra(EXTRA_STR)) ? getIntent().getStringExtra(EXTRA_STR) : "SettingRemoteLogFragment_crn"
        );
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
