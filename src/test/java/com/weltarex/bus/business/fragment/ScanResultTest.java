package com.weltarex.bus.business.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.weltarex.bus.business.R;
import com.weltarex.bus.business.activity.ScaneResultActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ctrip.android.http.HttpTestSupport;
import replacement.BusServer;

import static org.junit.Assert.assertEquals;

/** The scan result screen: the scanned code checked at the server, the passenger shown. */
@RunWith(RobolectricTestRunner.class)
public class ScanResultTest {

    static BusServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ScreenSupport.startServer();
    }

    @Before
    public void logIn() throws Exception {
        ScreenSupport.logIn();
    }

    static ScaneResultActivity scanned(String code) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScaneResultActivity.class)
                .putExtra("result", code).putExtra("scheduleId", "101");
        return Robolectric.buildActivity(ScaneResultActivity.class, intent).setup().get();
    }

    static JSONObject ticket(int order, int index) {
        return server.orders.getJSONObject(order).getJSONArray("tickets").getJSONObject(index);
    }

    @Test
    public void theScannedCodeIsCheckedAndThePassengerShown() throws Exception {
        ScaneResultActivity activity = scanned("T50011");
        TextView result = activity.findViewById(R.id.tv_check_result);
        HttpTestSupport.await(() -> "检票成功".equals(result.getText().toString()));
        assertEquals(2, ticket(0, 0).getIntValue("checkStatusCode"));
        assertEquals("T50011", ((TextView) activity.findViewById(R.id.tv_check_code)).getText().toString());
        assertEquals("张三", ((TextView) activity.findViewById(R.id.tv_pasager_name)).getText().toString());
        assertEquals("上车点：人民广场", ((TextView) activity.findViewById(R.id.tv_from_station_name)).getText().toString());
    }

    @Test
    public void aTicketAlreadyCheckedFailsAndHidesThePassenger() throws Exception {
        ScaneResultActivity activity = scanned("T50021");
        TextView result = activity.findViewById(R.id.tv_check_result);
        HttpTestSupport.await(() -> "检票失败".equals(result.getText().toString()));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_pasager_name).getVisibility());
    }
}
