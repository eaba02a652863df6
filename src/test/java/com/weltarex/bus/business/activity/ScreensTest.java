/*
 * Drives the app's screens under Robolectric the way a driver would, starting each flow at
 * WelcomeActivity and talking to one BusServer shared by every test. The static helpers build on
 * each other: launch creates the welcome screen and advances the main looper past its delay,
 * follow takes the next started intent and builds that activity, and login types into the login
 * screen and taps through to MainActivity. Tests read the server's drivers, tokens, requests and
 * SMS codes to check what the app sent. The stored user is cleared after each test, and tabs and
 * pager pages are found through nested fragment managers.
 */
package com.weltarex.bus.business.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.method.HideReturnsTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.cloud.SpeechSynthesizer;
import com.weltarex.bus.business.R;
import com.weltarex.bus.business.fragment.DownloadFragment;
import com.weltarex.bus.business.fragment.MainTabFragment;
import com.weltarex.bus.business.fragment.ScreenSupport;
import com.weltarex.bus.business.fragment.firstpage.LineFragment;
import com.weltarex.bus.business.fragment.firstpage.TodayFragment;
import com.weltarex.bus.business.fragment.login.ForgetPwdFragment;
import com.weltarex.bus.business.framework.constants.DTransferConstants;
import com.weltarex.bus.business.manager.UserManager;
import com.weltarex.bus.business.model.UserModel;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import ctrip.android.http.HttpTestSupport;
import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.CRNURL;
import replacement.BusServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens of part 1 as a driver uses them, from the launcher (WelcomeActivity) against the
 * replacement bus server: welcome, login, forgot password, the main screen and its tabs, the
 * first page, orders and mine.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Started once for the class; tests change its fields (today, lines, tokens) and the class
     * does not reset them between tests, so such a change is also seen by tests that run later.
     */
    static BusServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ScreenSupport.startServer();
    }

    @After
    public void signOut() {
        // Without this, a user stored by one test would make launch in the next test route to
        // MainActivity instead of LoginActivity.
        UserManager.getInstance(app()).clearUser();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle(long ms) {
        // Runs every main-looper message due within ms of looper time, so timed steps such as the
        // welcome delay and the SMS countdown pass without real waiting.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Opens the screen the app last started, as the system would. */
    static <T extends Activity> T follow(Class<T> expected) throws Exception {
        // Waits because the start can follow an asynchronous server response rather than the click
        // itself.
        HttpTestSupport.await(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent next = shadowOf(app()).getNextStartedActivity();
        // getNextStartedActivity has already removed this intent, so the recursive call moves on
        // to the next started intent.
        if (next.getComponent() == null) {
            // the runtime permission request the main screen makes at its start
            return follow(expected);
        }
        // Fails at once if the app routed to a different screen than the test expects.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // The activity is built from the captured intent, so its extras reach the screen as they
        // would on a device.
        T activity = Robolectric.buildActivity(expected, next).setup().get();
        // Gives work posted during start-up 100 ms of looper time to run before the caller
        // inspects the screen.
        idle(100);
        return activity;
    }

    /** The launcher: the welcome screen routes after 2 s. */
    static <T extends Activity> T launch(Class<T> expected) throws Exception {
        // Only the intent this screen starts matters, so the welcome activity itself is not kept.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // With 1900 ms elapsed nothing may have started yet, which proves the screen waits; the
        // further 200 ms carries the clock past 2000 ms.
        idle(1900);
        assertNull(shadowOf(app()).peekNextStartedActivity());
        idle(200);
        return follow(expected);
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void tap(Activity activity, int id) {
        // performClick returns false when the view has no click listener, so the assertion catches
        // a control that is not wired; the 10 ms idle runs what the click posted.
        assertTrue(activity.findViewById(id).performClick());
        idle(10);
    }

    /** Logs in on the login screen as a driver does and opens the main screen. */
    static MainActivity login(String phone, String password) throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.et_tel_input, phone);
        type(login, R.id.et_pwd_input, password);
        tap(login, R.id.tv_login);
        MainActivity main = follow(MainActivity.class);
        // Checks that the login screen finishes itself once it has opened the main screen.
        assertTrue(login.isFinishing());
        return main;
    }

    /**
     * Linear search of the server's drivers by loginId; returns null when no driver has that
     * phone.
     */
    static JSONObject driver(String phone) {
        for (int i = 0; i < server.drivers.size(); i++) {
            if (phone.equals(server.drivers.getJSONObject(i).getString("loginId"))) {
                return server.drivers.getJSONObject(i);
            }
        }
        return null;
    }

    /** A page of the first page's pager. */
    static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        // The fragment in R.id.fragment_main hosts the tabs; each tab's child fragments hold the
        // pager pages, so two levels are searched and the first instance of the type is returned,
        // or null when none is attached.
        Fragment tabs = main.getSupportFragmentManager().findFragmentById(R.id.fragment_main);
        for (Fragment first : tabs.getChildFragmentManager().getFragments()) {
            for (Fragment f : first.getChildFragmentManager().getFragments()) {
                if (type.isInstance(f)) {
                    return type.cast(f);
                }
            }
        }
        return null;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Fragment top(BaseFragmentActivity2 activity) {
        // Pending transactions on both managers are run first so that a fragment just pushed or
        // popped by a tap is reflected; tests treat a null result as the stack being back at the
        // screen itself.
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.manageFragment.getChildFragmentManager().executePendingTransactions();
        return activity.manageFragment.getCurrentFragment();
    }

    @Test
    public void welcomeOpensLoginWithoutAUserAndMainWithOne() throws Exception {
        // No user is stored at this point, so the welcome screen must route to login.
        launch(LoginActivity.class);
        // A user whose roleModules is [3] is parsed the way the server's JSON would be, and
        // storing it makes the next launch route to the main screen.
        UserModel user = new com.google.gson.Gson().fromJson("{\"code\":1,\"data\":{\"roleModules\":[3]}}", UserModel.class);
        UserManager.getInstance(app()).setUser(user);
        MainActivity main = launch(MainActivity.class);
        // A driver with the order tab only starts on it.
        MainTabFragment tabs = (MainTabFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_main);
        assertEquals("OrderPageFragment", tabs.mCurFragment.getClass().getSimpleName());
    }

    @Test
    public void loginStoresTheUserAndOpensTheMainScreen() throws Exception {
        // The login button stays unclickable until both the phone and the password fields hold
        // text.
        LoginActivity login = launch(LoginActivity.class);
        TextView button = login.findViewById(R.id.tv_login);
        assertFalse(button.isClickable());
        type(login, R.id.et_tel_input, "13800000000");
        assertFalse(button.isClickable());
        type(login, R.id.et_pwd_input, "secret12");
        assertTrue(button.isClickable());

        EditText password = login.findViewById(R.id.et_pwd_input);
        // The eye icon toggles the password between shown (HideReturnsTransformationMethod) and
        // hidden; the clear icon then empties it and disables the button again.
        tap(login, R.id.iv_watch);
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        tap(login, R.id.iv_watch);
        assertFalse(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        tap(login, R.id.iv_clear_pwd);
        assertEquals("", password.getText().toString());
        assertFalse(button.isClickable());

        type(login, R.id.et_pwd_input, "secret12");
        tap(login, R.id.tv_login);
        follow(MainActivity.class);
        UserModel user = UserManager.getInstance(app()).getUser();
        // The server knows this phone as user 12, and the stored token must be one the server
        // issued.
        assertEquals(12, user.getData().getUserId());
        assertTrue(server.tokens.containsKey(user.getData().getToken()));
    }

    @Test
    public void loginRefusesABadPhoneAndAWrongPassword() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        // A seven-digit phone fails the screen's own format check: the toast appears and the
        // request count stays the same, proving nothing was sent.
        type(login, R.id.et_tel_input, "1380000");
        type(login, R.id.et_pwd_input, "secret12");
        int asked = server.requests.size();
        tap(login, R.id.tv_login);
        assertEquals("请输入正确格式的手机号", ShadowToast.getTextOfLatestToast());
        assertEquals(asked, server.requests.size());

        type(login, R.id.et_tel_input, "13800000000");
        type(login, R.id.et_pwd_input, "wrong");
        tap(login, R.id.tv_login);
        // A wrong password does reach the server; its error text is shown as a toast, no screen
        // starts and the stored user still has no data.
        HttpTestSupport.await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app()).peekNextStartedActivity());
        assertNull(UserManager.getInstance(app()).getUser().getData());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        // Forgot password pushes ForgetPwdFragment onto the login screen's managed stack, which
        // top reads.
        tap(login, R.id.tv_forget_pwd);
        assertTrue(top(login) instanceof ForgetPwdFragment);

        type(login, R.id.et_tel, "13900000000");
        tap(login, R.id.tv_send_code);
        // The server records each code it sends per phone; the test waits for both that record and
        // the success toast.
        HttpTestSupport.await(() -> server.smsCodes.containsKey("13900000000") && "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // The countdown label reads 60 or 59 depending on whether a second has ticked, and the
        // button stays unclickable while it runs.
        assertTrue(text(login, R.id.tv_send_code).matches("(60|59)s后重发"));
        assertFalse(login.findViewById(R.id.tv_send_code).isClickable());
        // Sixty seconds of looper time run the countdown out, restoring the label and the button.
        idle(60000);
        assertEquals("发送验证", text(login, R.id.tv_send_code));
        assertTrue(login.findViewById(R.id.tv_send_code).isClickable());

        // Uses the code the server actually issued so the reset is accepted.
        type(login, R.id.et_verify_code, server.smsCodes.get("13900000000"));
        type(login, R.id.et_new_pwd, "fresh14");
        // Commit stays unclickable until the confirmation field is filled as well.
        assertFalse(login.findViewById(R.id.tv_commit).isClickable());
        type(login, R.id.et_pwd_reset, "fresh14");
        assertTrue(login.findViewById(R.id.tv_commit).isClickable());
        tap(login, R.id.tv_commit);
        // Waits until the server holds the new password, then until the fragment has been popped,
        // before checking the toast.
        HttpTestSupport.await(() -> "fresh14".equals(driver("13900000000").getString("password")));
        HttpTestSupport.await(() -> top(login) == null);
        assertEquals("密码已修改", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unequalPasswordsAreNotSentAndARejectedResetKeepsThePage() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        tap(login, R.id.tv_forget_pwd);
        type(login, R.id.et_tel, "13900000000");
        type(login, R.id.et_verify_code, "000000");
        type(login, R.id.et_new_pwd, "fresh14");
        type(login, R.id.et_pwd_reset, "fresh15");
        // The two new passwords differ, so the tap must send nothing, which the unchanged request
        // count shows.
        int asked = server.requests.size();
        tap(login, R.id.tv_commit);
        assertEquals(asked, server.requests.size());

        // With matching passwords the request is sent, and the server refuses the code; its error
        // toast shows and the page stays.
        type(login, R.id.et_pwd_reset, "fresh14");
        tap(login, R.id.tv_commit);
        HttpTestSupport.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Lets any pop that would follow the refusal run, so the check below would catch one.
        idle(10);
        assertTrue(top(login) instanceof ForgetPwdFragment);
    }

    @Test
    public void theMainScreenAsksForPermissionsRegistersForPushSpeaksAndConfirmsLeaving() throws Exception {
        // Granting these two beforehand lets the test check that the screen asks only for
        // permissions it lacks, such as the camera.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WAKE_LOCK);
        // A known ANDROID_ID lets the test see the device id the app sends to the server after
        // login, stored on the driver record.
        android.provider.Settings.Secure.putString(app().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "dev-1");
        MainActivity main = login("13800000000", "secret12");
        HttpTestSupport.await(() -> "dev-1".equals(driver("13800000000").getString("deviceId")));
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertTrue(java.util.Arrays.asList(asked).contains(Manifest.permission.CAMERA));
        assertFalse(java.util.Arrays.asList(asked).contains(Manifest.permission.READ_PHONE_STATE));

        // A push arrives as a VIEW intent carrying URI-encoded JSON in push_payload_key; the msg
        // text ends up in what SpeechSynthesizer reports as spoken.
        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("chengyixing://push?push_payload_key="
                + Uri.encode("{\"msg\":\"请前往人民广场\"}"))));
        assertTrue(SpeechSynthesizer.getSpoken().contains("请前往人民广场"));

        // Back does not leave directly: it shows a confirmation dialog whose OK button finishes
        // the screen.
        main.onBackPressed();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.btn_ok).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aDeniedPermissionShowsTheDialogWhoseCloseEndsTheMainScreen() throws Exception {
        MainActivity main = login("13800000000", "secret12");
        // Reports the camera as denied for request code 123; the support AlertDialog that follows
        // finishes the main screen through its negative button.
        main.onRequestPermissionsResult(123, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertTrue(main.isFinishing());
    }

    @Test
    public void tabsFollowTheRoleModules() throws Exception {
        MainActivity main = login("13800000000", "secret12");
        // This driver's role modules give all four tabs.
        for (int id : new int[]{R.id.ll_first_page, R.id.ll_task, R.id.ll_order, R.id.ll_mine}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        // The selected tab's label is #2577E3 and the others #666666; the first page is selected
        // at start, and tapping orders moves the colour and the current fragment.
        assertEquals(Color.parseColor("#2577E3"), ((TextView) main.findViewById(R.id.tv_first_page)).getCurrentTextColor());
        tap(main, R.id.ll_order);
        assertEquals(Color.parseColor("#2577E3"), ((TextView) main.findViewById(R.id.tv_order)).getCurrentTextColor());
        assertEquals(Color.parseColor("#666666"), ((TextView) main.findViewById(R.id.tv_first_page)).getCurrentTextColor());
        MainTabFragment tabs = (MainTabFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_main);
        assertEquals("OrderPageFragment", tabs.mCurFragment.getClass().getSimpleName());
    }

    @Test
    public void aUserWithNoRoleModulesGetsTheTaskTab() throws Exception {
        // A user whose data has no role modules starts on MainFragment with the task tab selected
        // and the first page tab gone.
        UserModel user = new UserModel();
        user.setData(new UserModel.Data());
        UserManager.getInstance(app()).setUser(user);
        MainActivity main = launch(MainActivity.class);
        MainTabFragment tabs = (MainTabFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_main);
        assertEquals("MainFragment", tabs.mCurFragment.getClass().getSimpleName());
        assertEquals(Color.parseColor("#2577E3"), ((TextView) main.findViewById(R.id.tv_task)).getCurrentTextColor());
        assertEquals(View.GONE, main.findViewById(R.id.ll_first_page).getVisibility());
    }

    @Test
    public void todayShowsTheServersSummaryAndChartsAndRefreshes() throws Exception {
        // server.today picks the date the server answers for; with this date the summary shows
        // 0.0, and after switching to the date below it shows 55.0.
        server.today = "2000-01-01";
        MainActivity main = login("13800000000", "secret12");
        // The summary view may not be inflated yet, so the wait also checks it exists.
        HttpTestSupport.await(() -> main.findViewById(R.id.tv_sell_count) != null && "0.0".equals(text(main, R.id.tv_sell_count)));
        RecyclerView today = page(main, TodayFragment.class).getView().findViewById(R.id.ry_Layout);
        HttpTestSupport.await(() -> today.getAdapter().getItemCount() == 4);

        server.today = "2019-09-03";
        // The refreshing flag is set by hand as a swipe would, then onRefresh is called directly;
        // the wait checks that the flag is cleared once the new data arrives.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) today.getParent();
        refresh.setRefreshing(true);
        page(main, TodayFragment.class).onRefresh();
        HttpTestSupport.await(() -> "55.0".equals(text(main, R.id.tv_sell_count)) && !refresh.isRefreshing());
        HttpTestSupport.await(() -> today.getAdapter().getItemCount() == 4);
    }

    @Test
    public void anExpiredSessionOnTheFirstPageLogsOut() throws Exception {
        MainActivity main = login("13800000000", "secret12");
        // Clearing the server's tokens ends the session, so the next request is refused and the
        // app returns to login with the user cleared.
        server.tokens.clear();
        page(main, TodayFragment.class).onRefresh();
        follow(LoginActivity.class);
        assertNull(UserManager.getInstance(app()).getUser().getData());
    }

    @Test
    public void linesArePagedSearchedAndTheirCodeShared() throws Exception {
        // Adds 22 copies of the first line with ids 100 to 121 and names ending -0 to -21.
        for (int i = 0; i < 22; i++) {
            JSONObject line = (JSONObject) server.lines.getJSONObject(0).clone();
            line.put("id", 100 + i);
            line.put("lineName", "郊区-" + i);
            server.lines.add(line);
        }
        MainActivity main = login("13800000000", "secret12");
        tap(main, R.id.tv_line);
        RecyclerView lines = page(main, LineFragment.class).getView().findViewById(R.id.ry_Layout);
        // The adapter counts a footer row, so 21 means the first page of 20 lines plus the footer.
        HttpTestSupport.await(() -> lines.getAdapter() != null && lines.getAdapter().getItemCount() == 21);
        // Scrolling toward the end loads the next page, bringing the count to 26.
        lines.smoothScrollToPosition(20);
        idle(1000);
        HttpTestSupport.await(() -> lines.getAdapter().getItemCount() == 26);

        EditText search = page(main, LineFragment.class).getView().findViewById(R.id.dt_line_name);
        // The search matches -1 and -10 to -19, 11 lines, plus the footer, giving 12.
        search.setText("郊区-1");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        HttpTestSupport.await(() -> lines.getAdapter().getItemCount() == 12);

        // The first search hit is the copy made with i = 1, id 100 + 1 = 101, which is why the
        // downloaded image below is named 101.png.
        RecyclerView.ViewHolder row = lines.findViewHolderForAdapterPosition(0);
        row.itemView.findViewById(R.id.rl_code).performClick();
        // The dialog's URL arrives asynchronously, so the wait requires a non-empty text.
        HttpTestSupport.await(() -> {
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.findViewById(R.id.tv_url) != null && ((TextView) d.findViewById(R.id.tv_url)).getText().length() > 0;
        });
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Copy puts the URL on the clipboard; it must point at the server and be the end of the
        // text shown in the dialog.
        dialog.findViewById(R.id.tv_copy).performClick();
        String url = ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
        assertTrue(url.startsWith(server.baseUrl()));
        assertTrue(((TextView) dialog.findViewById(R.id.tv_url)).getText().toString().endsWith(url));
        HttpTestSupport.await(() -> ((android.widget.ImageView) dialog.findViewById(R.id.iv_code)).getDrawable() != null);
        dialog.findViewById(R.id.tv_download).performClick();
        assertTrue(new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_PICTURES), "101.png").exists());
        // Tapping the URL pushes a DownloadFragment whose WebView loads that same URL.
        dialog.findViewById(R.id.tv_url).performClick();
        idle(10);
        DownloadFragment page = (DownloadFragment) top(main);
        assertEquals(url, shadowOf((android.webkit.WebView) page.getView().findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void theOrderRowsOpenTheirCrnPages() throws Exception {
        MainActivity main = login("13800000000", "secret12");
        tap(main, R.id.ll_order);
        RecyclerView menu = main.findViewById(R.id.ry_menu_list);
        // Measuring and laying out by hand makes the RecyclerView create its view holders; without
        // it findViewHolderForAdapterPosition would find none.
        menu.measure(0, 0);
        menu.layout(0, 0, 1000, 2000);
        assertEquals(3, menu.getAdapter().getItemCount());
        // The second of the three order rows opens the React Native page whose URL asks for the
        // WaitForCar initial page.
        menu.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_container).performClick();
        Intent crn = shadowOf(app()).getNextStartedActivity();
        assertEquals(CRNBaseActivity.class.getName(), crn.getComponent().getClassName());
        assertTrue(((CRNURL) crn.getSerializableExtra("ComponentName")).getUrl().contains("initialPage=WaitForCar"));
    }

    @Test
    public void mineShowsTheDriverOpensPagesCallsAndLogsOut() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        MainActivity main = login("13800000000", "secret12");
        // Kept before logging out so the test can check afterwards that the server dropped it.
        String token = UserManager.getInstance(app()).getUser().getData().getToken();
        tap(main, R.id.ll_mine);
        assertEquals("13800000000", text(main, R.id.tv_current_user));
        assertEquals("示例客运", text(main, R.id.tv_company_name));

        // The company row shows a dialog listing the driver's company; its cancel icon closes it.
        tap(main, R.id.ll_company);
        AlertDialog companies = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("示例客运", ((TextView) companies.findViewById(R.id.tv_companyName)).getText().toString());
        companies.findViewById(R.id.iv_cancel).performClick();

        // The introduction row pushes a DownloadFragment titled with the guide and loading
        // PAGE_FOR_INTRODUCE; its left button pops it, leaving the stack empty.
        tap(main, R.id.rl_introduce);
        DownloadFragment guide = (DownloadFragment) top(main);
        assertEquals("使用说明", ((TextView) guide.getView().findViewById(R.id.tv_title)).getText().toString());
        assertEquals(DTransferConstants.PAGE_FOR_INTRODUCE,
                shadowOf((android.webkit.WebView) guide.getView().findViewById(R.id.web_view)).getLastLoadedUrl());
        guide.getView().findViewById(R.id.ll_left).performClick();
        assertNull(top(main));

        // The service number is stored under the key constact once loaded, so the test waits for
        // it before tapping the phone row, whose dial intent carries that number.
        HttpTestSupport.await(() -> "4000000000".equals(com.weltarex.bus.business.framework.util.SpUtil.getInstance(app()).getString("constact")));
        tap(main, R.id.rl_tel);
        Intent dial = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        // Logging out returns to login, clears the stored user and makes the server drop the
        // token.
        tap(main, R.id.tv_login_out);
        follow(LoginActivity.class);
        assertNull(UserManager.getInstance(app()).getUser().getData());
        HttpTestSupport.await(() -> !server.tokens.containsKey(token));
    }
}
