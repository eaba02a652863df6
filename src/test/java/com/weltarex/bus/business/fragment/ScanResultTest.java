/*
 * Tests ticket checking from two entries. One is CheckTicketDialog shown on a MainActivity, where
 * a typed code, the passenger list and the scan button are tried. The other is ScaneResultActivity
 * started directly with a code and a schedule id, as a scan starts it. A server started once for
 * the class holds the seed orders, and each test logs in first. Assertions read both the views and
 * the tickets in server.orders, where checkStatusCode becomes 2 after a successful check; scanned
 * and ticket build the result screen and reach a stored ticket.
 */
package com.weltarex.bus.business.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.weltarex.bus.business.R;
import com.weltarex.bus.business.activity.MainActivity;
import com.weltarex.bus.business.activity.ScaneResultActivity;
import com.weltarex.bus.business.manager.CheckTicketDialog;
import com.skateboard.zxinglib.CaptureActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import ctrip.android.http.HttpTestSupport;
import replacement.BusServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Ticket check: confirm dead while the field is empty, a typed code, the passenger list, a scan joined to the scan result screen, which checks the code and shows the passenger. */
@RunWith(RobolectricTestRunner.class)
public class ScanResultTest {

    /**
     * Created once for the whole class and not reset here between tests.
     */
    static BusServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ScreenSupport.startServer();
    }

    /**
     * Logs the seed driver in before every test; ScreenSupport stores the user on UserManager.
     */
    @Before
    public void logIn() throws Exception {
        ScreenSupport.logIn();
    }

    /**
     * Runs the result screen through its full setup with the extras a scan passes on: the scanned
     * code under "result" and the schedule id, as a string, under "scheduleId".
     */
    static ScaneResultActivity scanned(String code) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScaneResultActivity.class)
                .putExtra("result", code).putExtra("scheduleId", "101");
        return Robolectric.buildActivity(ScaneResultActivity.class, intent).setup().get();
    }

    /**
     * Reads a stored ticket by order index and ticket index. For example, ticket(0, 1) is the
     * second ticket of the first order, the one that the typed code T50012 marks 2.
     */
    static JSONObject ticket(int order, int index) {
        return server.orders.getJSONObject(order).getJSONArray("tickets").getJSONObject(index);
    }

    @Test
    public void aTypedCodeIsCheckedThePassengersOpenAndAScanReachesTheResultScreen() throws Exception {
        // The permission is granted before the scan entry is tapped, which then has to start
        // CaptureActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final boolean[] checked = new boolean[1];
        // The callback sets the flag once the code passes the check. Confirm is unclickable while
        // the field is empty, and setting the full code alone is enough to trigger the check.
        CheckTicketDialog.getInstance(main).show2(101, () -> checked[0] = true);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(dialog.findViewById(R.id.tv_sure).isClickable());
        ((EditText) dialog.findViewById(R.id.et_input)).setText("T50012");
        HttpTestSupport.await(() -> checked[0]);
        assertEquals(2, ticket(0, 1).getIntValue("checkStatusCode"));

        // show2 is called again for each step; a null callback serves the steps that check no
        // code.
        CheckTicketDialog.getInstance(main).show2(101, null);
        // The passenger list opens on the main screen, and the first tv_checked_count view found
        // there must come to read 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_passage_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The views are collected once, right after the idle, so the count view must already be on
        // screen then; only its text is polled.
        List<View> counts = ScreenSupport.all(main, R.id.tv_checked_count);
        HttpTestSupport.await(() -> "2".equals(((TextView) counts.get(0)).getText().toString()));

        CheckTicketDialog.getInstance(main).show2(101, null);
        // The scan entry starts CaptureActivity for a result. Feeding that result back makes
        // MainActivity start ScaneResultActivity with the same code and schedule id.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_scan_code).performClick();
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "T50011").putExtra("scheduleId", "101"));
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ScaneResultActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("T50011", opened.getStringExtra("result"));
        assertEquals("101", opened.getStringExtra("scheduleId"));
    }

    @Test
    public void aScanFromTheDialogStartsOnTheActivityNowOnTop() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // getInstance is first called with an activity that is then destroyed. The dialog shown
        // for the second activity must still start the capture screen from that second activity.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        CheckTicketDialog.getInstance(first.get());
        first.pause().stop().destroy();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CheckTicketDialog.getInstance(main).showDialog(101, true);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_scan_code).performClick();
        assertEquals(CaptureActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void theScannedCodeIsCheckedAndThePassengerShown() throws Exception {
        // T50011 is the first ticket of the first order. Its check succeeds, the store marks it 2,
        // and the screen shows the code, the passenger's name and the boarding stop.
        ScaneResultActivity activity = scanned("T50011");
        TextView result = activity.findViewById(R.id.tv_check_result);
        HttpTestSupport.await(() -> "检票成功".equals(result.getText().toString()));
        assertEquals(2, ticket(0, 0).getIntValue("checkStatusCode"));
        assertEquals("T50011", ((TextView) activity.findViewById(R.id.tv_check_code)).getText().toString());
        assertEquals("张三", ((TextView) activity.findViewById(R.id.tv_pasager_name)).getText().toString());
        assertEquals("上车点：人民广场", ((TextView) activity.findViewById(R.id.tv_from_station_name)).getText().toString());
    }

    @Test
    public void aRecreatedResultScreenKeepsItsExtrasButNotItsFragments() {
        // Saves state right after setup, with no server wait. The bundle must hold the scanned
        // code under "result" and no support fragment state.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScaneResultActivity.class)
                .putExtra("result", "T50011").putExtra("scheduleId", "101");
        Bundle saved = new Bundle();
        Robolectric.buildActivity(ScaneResultActivity.class, intent).setup().saveInstanceState(saved);
        assertFalse(saved.containsKey("android:support:fragments"));
        assertEquals("T50011", saved.getString("result"));
    }

    @Test
    public void aTicketAlreadyCheckedFailsAndHidesThePassenger() throws Exception {
        // T50021 fails the check, and the passenger's name view is set to GONE.
        ScaneResultActivity activity = scanned("T50021");
        TextView result = activity.findViewById(R.id.tv_check_result);
        HttpTestSupport.await(() -> "检票失败".equals(result.getText().toString()));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_pasager_name).getVisibility());
    }
}
