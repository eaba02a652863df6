package ctrip.business.share;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.weltarex.bus.business.wxapi.WXEntryActivity;

import ctrip.business.share.CTShare.CTShareResult;
import ctrip.business.share.CTShare.CTShareType;
import ctrip.business.share.qqapi.TencentEntryActivity;
import ctrip.business.share.system.EmailEntryActivity;
import ctrip.business.share.system.SMSEntryActivity;
import ctrip.business.share.wbsina.WBSinaEntryActivity;
import ctrip.common.provider.ShareConfigSource;
import ctrip.foundation.FoundationContextHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CTShareTest {

    private Application app;
    private Activity activity;
    private final List<String> results = new ArrayList<>();
    private final CTShare.CTShareResultListener listener = new CTShare.CTShareResultListener() {
        public void onShareResultBlock(CTShareResult result, CTShareType type, String message) {
            results.add(result + " " + type + " " + message);
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        FoundationContextHolder.setContext(app);
        ShareConfigSource.getInstance(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (String pkg : new String[]{"com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        activity = Robolectric.setupActivity(Activity.class);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DialogFragment panel() {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("ShareDialog");
    }

    private List<View> rows() {
        RecyclerView list = (RecyclerView) panel().getDialog().findViewById(R.id.share_sdk_channel_list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private List<CTShareType> channels() {
        List<CTShareType> types = new ArrayList<>();
        for (View row : rows()) {
            types.add((CTShareType) row.getTag(R.id.share_type));
        }
        return types;
    }

    private void tap(CTShareType type) {
        for (View row : rows()) {
            if (row.getTag(R.id.share_type) == type) {
                row.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + type);
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void panelOffersTheChannelsAndATappedChannelSharesAndReports() {
        CTShareModel model = new CTShareModel("Trip", "Bus 12 leaves at 8", "https://m.shuttle.example/t/12", null);
        new CTShare(activity, "bus").doCommonShare(model, listener);
        idle();
        assertEquals(Arrays.asList(CTShareType.CTShareTypeWeixinFriend, CTShareType.CTShareTypeWeixinCircle,
                CTShareType.CTShareTypeQQ, CTShareType.CTShareTypeQQZone, CTShareType.CTShareTypeSinaWeibo,
                CTShareType.CTShareTypeEmail, CTShareType.CTShareTypeSMS, CTShareType.CTShareTypeCopy,
                CTShareType.CTShareTypeOSMore), channels());

        tap(CTShareType.CTShareTypeSMS);
        assertNull(panel());
        Intent sms = started();
        assertEquals(SMSEntryActivity.class.getName(), sms.getComponent().getClassName());
        SMSEntryActivity entry = Robolectric.buildActivity(SMSEntryActivity.class, sms).setup().get();
        Intent compose = shadowOf(entry).getNextStartedActivityForResult().intent;
        assertEquals("smsto:", compose.getData().toString());
        assertEquals("Bus 12 leaves at 8 https://m.shuttle.example/t/12", compose.getStringExtra("sms_body"));
        shadowOf(entry).receiveResult(compose, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("CTShareResultNone CTShareTypeSMS 分享结束"), results);
        assertTrue(entry.isFinishing());
    }
}
