/*
 * Opens the trip screen for the first stored schedule through TripSupport and checks two roles.
 * With driverId 14 and checkerId 12 in the store, the screen opens read-only: the complete area
 * shows without its tag, there is no seek bar, and only the check dialog with its passenger list
 * is offered. In the driver's test, the trip is slid to the arrived state and a typed code checks
 * a ticket once. The stored status of that ticket and the reloaded passenger list both change, and
 * a repeat of the code gets the already-checked message.
 */
package com.weltarex.bus.business.fragment;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.weltarex.bus.business.R;
import com.weltarex.bus.business.model.OrderModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ctrip.android.http.HttpTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Ticket checks on the trip screen: the checker's read-only screen, and the driver's check. */
@RunWith(RobolectricTestRunner.class)
public class TripCheckTest extends TripSupport {

    @Test
    public void aCheckerGetsTheReadOnlyScreenWithTheCheckDialogAndItsPassengerList() throws Exception {
        // The ids are changed in the store before openTrip, so the screen's first load already
        // sees them.
        server.schedules.getJSONObject(0).put("driverId", 14);
        server.schedules.getJSONObject(0).put("checkerId", 12);
        openTrip();
        assertEquals(View.VISIBLE, top(R.id.rl_complete).getVisibility());
        assertEquals(View.GONE, top(R.id.tv_complete_tag).getVisibility());
        assertEquals(View.GONE, top(R.id.seek_bar_shadow).getVisibility());
        View check = top(R.id.tv_check_ticket);
        assertEquals(View.VISIBLE, check.getVisibility());
        check.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View passengers = dialog.findViewById(R.id.ll_passage_list);
        assertEquals(View.VISIBLE, passengers.getVisibility());
        // Opening the passenger list closes the dialog. The await first checks that some
        // tv_checked_count view exists before reading the one top returns.
        passengers.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        HttpTestSupport.await(() -> !ScreenSupport.all(activity, R.id.tv_checked_count).isEmpty()
                && "1".equals(((TextView) top(R.id.tv_checked_count)).getText().toString()));
    }

    @Test
    public void theDriverChecksATicketFromTheTripScreenOnlyOnce() throws Exception {
        openTrip();
        // One slide brings the label to 我已到站. The first order's second ticket is then listed as
        // 未检票.
        slide();
        HttpTestSupport.await(() -> "我已到站".equals(seekText()));
        ListView passengers = top(R.id.lv_passager_list);
        OrderModel order = (OrderModel) passengers.getAdapter().getItem(0);
        assertEquals("未检票", order.getTicketList().get(1).getCheckStatus());
        top(R.id.tv_check).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.et_input);
        TextView result = dialog.findViewById(R.id.tv_check_ticket);
        // Setting the full code checks it without a confirm tap, and the store marks the first
        // order's second ticket 2.
        input.setText("T50012");
        HttpTestSupport.await(() -> "检票成功".equals(result.getText().toString()));
        assertEquals(2, server.orders.getJSONObject(0).getJSONArray("tickets").getJSONObject(1).getIntValue("checkStatusCode"));
        // the trip's passenger list is asked for again and shows the ticket checked
        HttpTestSupport.await(() -> "已检票".equals(((OrderModel) passengers.getAdapter().getItem(0)).getTicketList().get(1).getCheckStatus()));

        // The field is cleared and the code retyped, as a user would. The second check of T50012
        // gets 该票已检票 in place of success.
        input.setText("");
        input.setText("T50012");
        HttpTestSupport.await(() -> "该票已检票".equals(result.getText().toString()));
    }
}
