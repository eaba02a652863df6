/*
 * Runs the share component end to end on a plain Activity under Robolectric. Each test opens
 * either the channel panel or a single channel, follows the intent that channel starts into its
 * entry activity, and feeds back the answer the outside app would give. It then checks the lines
 * that the result listener recorded. setUp makes three packages look installed and grants storage
 * permission. The listener appends "result type message" to results, so each test asserts the
 * whole ordered sequence of reports. Panel display, clicks and activity starts are posted to the
 * main looper, so idle() runs them before anything is asserted.
 */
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
import android.net.Uri;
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
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.net.InetSocketAddress;

import com.weltarex.bus.business.wxapi.WXEntryActivity;

import ctrip.android.http.HttpTestSupport;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.business.share.CTShare.CTShareResult;
import ctrip.business.share.CTShare.CTShareType;
import ctrip.business.share.qqapi.TencentEntryActivity;
import ctrip.business.share.system.EmailEntryActivity;
import ctrip.business.share.system.SMSEntryActivity;
import ctrip.business.share.util.CTUtil;
import ctrip.business.share.wbsina.WBSinaEntryActivity;
import ctrip.common.provider.ShareConfigSource;
import replacement.SoaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CTShareTest {

    private Application app;
    private Activity activity;
    /**
     * Holds one line per listener call, in call order. JUnit builds a new instance for each test,
     * so every test starts with an empty list.
     */
    private final List<String> results = new ArrayList<>();
    private final CTShare.CTShareResultListener listener = new CTShare.CTShareResultListener() {
        public void onShareResultBlock(CTShareResult result, CTShareType type, String message) {
            results.add(result + " " + type + " " + message);
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShareConfigSource.getInstance(app);
        // Every test starts with the permission granted. withoutStoragePermissionNothingIsShared
        // revokes it to reach the toast path.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers a bare PackageInfo for each package, so the package manager reports all three
        // as installed.
        for (String pkg : new String[]{"com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // setupActivity runs create, start and resume, so the panel's dialog fragment can be added
        // to this activity's fragment manager.
        activity = Robolectric.setupActivity(Activity.class);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DialogFragment panel() {
        // The panel is found by its fragment tag. A null result therefore means the panel has been
        // dismissed, and the tests use it that way.
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("ShareDialog");
    }

    private List<View> rows() {
        // RecyclerView's getChildCount counts only the row views that are attached. A channel
        // whose row is not laid out would not be found by channels() or tap().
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
            // Identity comparison is enough here because the tag holds the enum constant itself.
            if (row.getTag(R.id.share_type) == type) {
                row.performClick();
                // Idles after the click so that the click's posted work, such as dismissing the
                // panel or starting an activity, is done before tap returns.
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + type);
    }

    private Intent started() {
        // Each call removes and returns the next recorded intent, or null when none is left. Tests
        // that share the app across steps rely on that order.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void panelOffersTheChannelsAndATappedChannelSharesAndReports() {
        CTShareModel model = new CTShareModel("Trip", "Bus 12 leaves at 8", "https://m.shuttle.example/t/12", null);
        // doCommonShare shows the full panel. The list asserted below is the on-screen order of
        // its rows.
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
        // Building the entry activity from the started intent runs that channel's share. The entry
        // then starts the compose screen for a result.
        SMSEntryActivity entry = Robolectric.buildActivity(SMSEntryActivity.class, sms).setup().get();
        Intent compose = shadowOf(entry).getNextStartedActivityForResult().intent;
        assertEquals("smsto:", compose.getData().toString());
        // The body is the message, one space, then the link, as traced from the model's message
        // and URL.
        assertEquals("Bus 12 leaves at 8 https://m.shuttle.example/t/12", compose.getStringExtra("sms_body"));
        // Even RESULT_OK is reported as CTShareResultNone for SMS, and the entry finishes right
        // after reporting.
        shadowOf(entry).receiveResult(compose, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("CTShareResultNone CTShareTypeSMS 分享结束"), results);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void weChatMomentsShareGoesThroughTheSdkAndItsAnswerReachesTheListener() {
        CTShareModel model = new CTShareModel("Trip", "Bus 12", "https://m.shuttle.example/t/12", null);
        // doOneShare skips the panel and starts the given channel directly.
        new CTShare(activity, "bus").doOneShare(model, CTShareType.CTShareTypeWeixinCircle, listener);
        idle();
        Intent toWeChat = started();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        // Rebuilds the request from the extras so the test can check the timeline scene and the
        // web page URL that were handed over.
        SendMessageToWX.Req req = new SendMessageToWX.Req(toWeChat.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("https://m.shuttle.example/t/12", ((com.tencent.mm.opensdk.modelmsg.WXWebpageObject) req.message.mediaObject).webpageUrl);

        // WeChat answers through the SDK's channel to <applicationId>.wxapi.WXEntryActivity
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // The answer carries the request's transaction, built the way the SDK builds a real
        // answer.
        resp.transaction = req.transaction;
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // The SDK's channel starts an activity in the target package. started() then picks up the
        // intent aimed at the app's WXEntryActivity.
        MMessageActV2.send(app, args);
        Intent answer = started();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // Setting up WXEntryActivity with that intent makes it handle the answer. The listener
        // gets success for the circle share, and the entry finishes.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        assertEquals(Arrays.asList("CTShareResultSuccess CTShareTypeWeixinCircle 分享成功"), results);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void weChatAnswerCodesMapToResults() {
        // No share has run in this test, so the statics that the entry reads when answering are
        // set directly.
        WXEntryActivity.shareTypeEnum = CTShareType.CTShareTypeWeixinFriend;
        WXEntryActivity.shareResultListener = listener;
        int[] codes = {BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_SENT_FAILED,
                BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_UNSUPPORT};
        List<Boolean> finished = new ArrayList<>();
        for (int code : codes) {
            // A fresh entry, built without an intent, is used for each code. onResp is then called
            // by hand.
            WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.errCode = code;
            resp.errStr = "code " + code;
            entry.onResp(resp);
            finished.add(entry.isFinishing());
        }
        // A cancel gets a fixed message. Every other code passes errStr through. For example,
        // ERR_SENT_FAILED is -3, so its line ends in "code -3". Every entry finishes, whatever the
        // code.
        assertEquals(Arrays.asList("CTShareResultCancel CTShareTypeWeixinFriend 分享已取消",
                "CTShareResultFail CTShareTypeWeixinFriend code -3",
                "CTShareResultFail CTShareTypeWeixinFriend code -4",
                "CTShareResultFail CTShareTypeWeixinFriend code -5"), results);
        assertEquals(Arrays.asList(true, true, true, true), finished);
    }

    /**
     * Starts the share without the panel, checks that the started intent names
     * TencentEntryActivity, and returns that entry after setup, which has already started the
     * outside app for a result.
     */
    private TencentEntryActivity tencentShare(CTShareType type, CTShareModel model) {
        new CTShare(activity, "bus").doOneShare(model, type, listener);
        idle();
        Intent entryIntent = started();
        assertEquals(TencentEntryActivity.class.getName(), entryIntent.getComponent().getClassName());
        return Robolectric.buildActivity(TencentEntryActivity.class, entryIntent).setup().get();
    }

    @Test
    public void qqAndQzoneSharesOpenQqAndItsAnswersReachTheListener() {
        CTShareModel model = new CTShareModel("Trip", "Bus 12", "https://m.shuttle.example/t/12", null);
        model.showResultToast = false;
        TencentEntryActivity qq = tencentShare(CTShareType.CTShareTypeQQ, model);
        Intent toQq = shadowOf(qq).getNextStartedActivityForResult().intent;
        assertEquals("com.tencent.mobileqq", toQq.getPackage());
        assertEquals("1106204813", toQq.getData().getQueryParameter("app_id"));
        assertEquals("https://m.shuttle.example/t/12", toQq.getStringExtra("targetUrl"));
        // The response extra carries ret 0, and that is reported as success for the QQ share.
        shadowOf(qq).receiveResult(toQq, Activity.RESULT_OK, new Intent().putExtra("response", "{\"ret\":0}"));
        assertTrue(qq.isFinishing());

        TencentEntryActivity qzone = tencentShare(CTShareType.CTShareTypeQQZone, model);
        Intent toQzone = shadowOf(qzone).getNextStartedActivityForResult().intent;
        // RESULT_CANCELED with no data is reported as a cancel for the QQZone share.
        shadowOf(qzone).receiveResult(toQzone, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("CTShareResultSuccess CTShareTypeQQ 分享成功",
                "CTShareResultCancel CTShareTypeQQZone 分享已取消"), results);
    }

    @Test
    public void weiboShareHandsTheTextToWeiboAndReportsItsAnswer() {
        CTShareModel model = new CTShareModel("Trip", "Bus 12", "https://m.shuttle.example/t/12", null);
        new CTShare(activity, "bus").doOneShare(model, CTShareType.CTShareTypeSinaWeibo, listener);
        idle();
        WBSinaEntryActivity entry = Robolectric.buildActivity(WBSinaEntryActivity.class, started()).setup().get();
        Intent toWeibo = shadowOf(entry).getNextStartedActivityForResult().intent;
        assertEquals("com.sina.weibo", toWeibo.getPackage());
        // The text handed over is the message, a space, and the link.
        assertEquals("Bus 12 https://m.shuttle.example/t/12", toWeibo.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(entry).receiveResult(toWeibo, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("CTShareResultSuccess CTShareTypeSinaWeibo 分享成功"), results);
    }

    @Test
    public void smsShareWithAnEmptyMessageOpensAnEmptyText() {
        // With an empty message and no link, the SMS body comes out as an empty string.
        new CTShare(activity, "bus").doOneShare(new CTShareModel("Trip", "", null, null), CTShareType.CTShareTypeSMS, listener);
        idle();
        SMSEntryActivity entry = Robolectric.buildActivity(SMSEntryActivity.class, started()).setup().get();
        Intent compose = shadowOf(entry).getNextStartedActivityForResult().intent;
        assertEquals("", compose.getStringExtra("sms_body"));
        shadowOf(entry).receiveResult(compose, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("CTShareResultNone CTShareTypeSMS 分享结束"), results);
    }

    @Test
    public void smsShareWithoutAnSmsAppReportsAFailureAndCloses() {
        // With activity checking on, the shadow fails any startActivity whose intent no activity
        // resolves. The entry's own start still succeeds, but the compose screen it starts has no
        // handler, and the entry reports a failure and finishes.
        shadowOf(app).checkActivities(true);
        new CTShare(activity, "bus").doOneShare(new CTShareModel("Trip", "Bus 12", null, null), CTShareType.CTShareTypeSMS, listener);
        idle();
        SMSEntryActivity entry = Robolectric.buildActivity(SMSEntryActivity.class, started()).setup().get();
        assertEquals(Arrays.asList("CTShareResultFail CTShareTypeSMS 分享未成功"), results);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void copyPutsTheLinkOnTheClipboardAndMoreOpensTheShareSheet() {
        CTShare share = new CTShare(activity, "bus");
        CTShareModel model = new CTShareModel("Trip", "Bus 12", "https://m.shuttle.example/t/12", null);
        // Copy puts the link on the clipboard, not the message.
        share.doOneShare(model, CTShareType.CTShareTypeCopy, listener);
        idle();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://m.shuttle.example/t/12", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        share.doOneShare(model, CTShareType.CTShareTypeOSMore, listener);
        idle();
        Intent chooser = started();
        // More wraps an ACTION_SEND intent in a chooser, with the title as subject and the message
        // as text.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Trip", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Bus 12", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void customPanelOffersTheMaskAndItsItemsAndBuildPictureSavesTheImage() throws Exception {
        // A three-byte file stands in for the image. The saved picture's length of 3 below shows
        // that these bytes were written out.
        File image = new File(app.getCacheDir(), "ticket.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{1, 2, 3});
        }
        CTShareCustomItem item = new CTShareCustomItem();
        item.customIcon = "icon";
        item.customTitle = "Driver group";
        item.customType = "group";
        item.customLink = "bus://group";
        CTShare share = new CTShare(activity, "bus");
        share.setCustomShare(new ArrayList<>(Arrays.asList(item)));
        final CTShareModel model = new CTShareModel("Trip", "Bus 12", null, image.getPath());
        share.doCustomShare(new CTShare.CTShareDataSourceListener() {
            public CTShareModel getShareModel(CTShareType shareType) {
                return model;
            }
        }, listener, 0x1000 | 0x2000 | 0x8);
        idle();
        assertEquals(Arrays.asList(CTShareType.CTShareTypeCustom, CTShareType.CTShareTypeBuildPic, CTShareType.CTShareTypeQQ), channels());

        tap(CTShareType.CTShareTypeBuildPic);
        // Tapping BuildPic opens a second dialog, tagged ShareImageDialog, and its save button
        // reports success.
        DialogFragment picture = (DialogFragment) activity.getFragmentManager().findFragmentByTag("ShareImageDialog");
        picture.getDialog().findViewById(R.id.share_sdk_image_save).performClick();
        idle();
        assertEquals(Arrays.asList("CTShareResultSuccess CTShareTypeBuildPic 分享成功"), results);
        // Takes the first file in the public Pictures directory. This assumes the saved image is
        // the only file there.
        File[] saved = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(3, saved[0].length());

        // A second custom share with other flags. Tapping the custom row then reports success with
        // an empty message, which is why the expected line ends in a space.
        share.doCustomShare(new CTShare.CTShareDataSourceListener() {
            public CTShareModel getShareModel(CTShareType shareType) {
                return model;
            }
        }, listener, 0x2000);
        idle();
        tap(CTShareType.CTShareTypeCustom);
        assertEquals("CTShareResultSuccess CTShareTypeCustom ", results.get(1));
    }

    @Test
    public void cancelClosesThePanelAndTellsTheListener() {
        new CTShare(activity, "bus").doCommonShare(new CTShareModel("Trip", "Bus 12", null, null), listener);
        idle();
        // The cancel button dismisses the panel and reports CTShareTypeCancel.
        panel().getDialog().findViewById(R.id.share_sdk_cancel).performClick();
        idle();
        assertNull(panel());
        assertEquals(Arrays.asList("CTShareResultCancel CTShareTypeCancel 收起浮层"), results);
    }

    @Test
    public void aSecondPanelReplacesTheFirst() {
        CTShare share = new CTShare(activity, "bus");
        share.doCommonShare(new CTShareModel("Trip", "Bus 12", null, null), listener);
        idle();
        share.doCommonShare(new CTShareModel("Trip", "Bus 13", null, null), listener);
        idle();
        // Only one fragment remains after two panels are shown, so the second replaces the first
        // instead of stacking on it.
        assertEquals(1, activity.getFragmentManager().getFragments().size());
    }

    @Test
    public void withoutStoragePermissionNothingIsShared() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new CTShare(activity, "bus").doOneShare(new CTShareModel("Trip", "Bus 12", null, null), CTShareType.CTShareTypeSMS, listener);
        idle();
        // Without the permission, no activity is started and only the toast is shown.
        assertNull(started());
        assertEquals("请到设置->应用->权限中打开SD卡读写权限！", ShadowToast.getTextOfLatestToast());
    }

    private Intent emailShare(String imageUrl) throws Exception {
        // Clears leftover intents so that the wait below cannot be met by an earlier start.
        shadowOf(app).clearNextStartedActivities();
        new CTShare(activity, "bus").doOneShare(new CTShareModel("Trip", "Bus 12", null, imageUrl), CTShareType.CTShareTypeEmail, listener);
        // The entry is started only after the image fetch, so the test polls instead of idling the
        // looper once.
        HttpTestSupport.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        EmailEntryActivity entry = Robolectric.buildActivity(EmailEntryActivity.class, started()).setup().get();
        Intent chooser = shadowOf(entry).getNextStartedActivityForResult().intent;
        shadowOf(entry).receiveResult(chooser, Activity.RESULT_OK, null);
        // Answers the chooser with RESULT_OK and returns the mail intent it wraps.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void emailAttachesTheDownloadedImageOrGoesWithoutIt() throws Exception {
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // /12.png answers 200 with four bytes. Any other path answers 404, and a length of -1
        // sends no body.
        images.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/12.png");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? 4 : -1);
            if (found) {
                exchange.getResponseBody().write(new byte[]{9, 8, 7, 6});
            }
            exchange.close();
        });
        images.start();
        // Port 0 asked for a free port, so the base URL is built from the port that was actually
        // bound.
        String base = "http://127.0.0.1:" + images.getAddress().getPort();
        try {
            Intent mail = emailShare(base + "/12.png");
            assertEquals("mailto:", mail.getData().toString());
            assertEquals("Bus 12", mail.getStringExtra(Intent.EXTRA_TEXT));
            Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("com.weltarex.bus.business.fileprovider", attachment.getAuthority());
            // The downloaded image is kept as qrcode.png under the share root, and its four bytes
            // match what the server sent.
            assertEquals(4, new File(CTUtil.getShareRootPath(app), "qrcode.png").length());

            Intent plain = emailShare(base + "/gone.png");
            // A 404 still lets the mail go out, only without an attachment.
            assertNull(plain.getParcelableExtra(Intent.EXTRA_STREAM));
            // There is one report per email share, and the second one is CTShareResultNone.
            assertEquals(2, results.size());
            assertEquals("CTShareResultNone CTShareTypeEmail 分享结束", results.get(1));
        } finally {
            images.stop(0);
        }
    }

    @Test
    public void panelShowsThePromoOfTheBusinessFromTheMobileConfig() throws Exception {
        SoaServer server = HttpTestSupport.start();
        // Of the two promo entries, only p2's businesscode list contains "bus", the business
        // passed to CTShare below. Its note is the one the panel shows.
        server.configs.put("5133", Collections.singletonMap("CTShareActivity",
                "{\"Prolist\":[{\"businesscode\":\"hotel\",\"proId\":\"p1\",\"SharelayerImg\":\"\",\"ShareboxImg\":\"\",\"ShareboxNote\":\"Hotel offer\"},"
                        + "{\"businesscode\":\"hotel,bus\",\"proId\":\"p2\",\"SharelayerImg\":\"\",\"ShareboxImg\":\"\",\"ShareboxNote\":\"Share and ride free\"}]}"));
        final AtomicBoolean done = new AtomicBoolean();
        // The config must be fetched and its callback awaited before the panel opens, so that the
        // promo is already known.
        CtripMobileConfigManager.sendGetMobileConfigs(done::set);
        HttpTestSupport.await(done::get);
        new CTShare(activity, "bus").doCommonShare(new CTShareModel("Trip", "Bus 12", null, null), listener);
        idle();
        TextView note = (TextView) panel().getDialog().findViewById(R.id.share_sdk_promo_note);
        assertEquals(View.VISIBLE, note.getVisibility());
        assertEquals("Share and ride free", note.getText().toString());
    }
}
