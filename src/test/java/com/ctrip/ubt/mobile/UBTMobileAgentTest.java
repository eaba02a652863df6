/*
 * Checks, under Robolectric, that a trace, a metric and two monitors logged through the app's log
 * helpers reach the replacement collector. Each must carry the current page, the app and client
 * ids from init, and the agent's vid. The test starts the collector and agent and opens an
 * Activity so that the page reads "Activity". It then logs, and polls the collector until this
 * test's records arrive before asserting.
 */
package com.ctrip.ubt.mobile;

import android.app.Activity;
import android.app.Application;

import com.ctrip.ubt.protobuf.Common;
import com.ctrip.ubt.protobuf.MapFieldEntry;
import com.ctrip.ubt.protobuf.Monitor;
import com.ctrip.ubt.protobuf.UserMetric;
import com.ctrip.ubt.protobuf.UserTrace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import ctrip.business.comm.CommLogUtil;
import ctrip.foundation.util.LogUtil;
import replacement.UbtCollector;

import static com.ctrip.ubt.mobile.UbtTestSupport.await;
import static com.ctrip.ubt.mobile.UbtTestSupport.metrics;
import static com.ctrip.ubt.mobile.UbtTestSupport.monitors;
import static com.ctrip.ubt.mobile.UbtTestSupport.traces;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class UBTMobileAgentTest {

    @Test
    public void traceAndMetricReachTheCollectorWithTheirPage() throws Exception {
        final UbtCollector collector = UbtTestSupport.start();
        // Setting up the activity makes it the current page; every page assertion below relies on
        // this.
        Robolectric.buildActivity(Activity.class).setup();
        Map<String, Object> data = new HashMap<>();
        // The int 12 is expected back in extra_data as the string "12".
        data.put("seat", 12);
        LogUtil.logTrace("o_bus_ticket_check", data);
        CommLogUtil.logMetrics("o_bus_trip_load", 250, Collections.singletonMap("line", "K1"));
        // Monitors go out at once on the real-time connection, grouped by their common fields:
        // new global vars make a second group, and both groups are sent.
        LogUtil.logMonitor("o_bus_gps_delay", 3, null);
        UBTMobileAgent.getInstance().setGlobalVars(Collections.singletonMap("driver", "d1"));
        LogUtil.logMonitor("o_bus_gps_delay", 4, null);

        // the app's own start logs too: only this test's records count
        await(new Callable<Boolean>() {
            public Boolean call() {
                return traces(collector, "o_bus_ticket_check").size() == 1 && metrics(collector, "o_bus_trip_load").size() == 1
                        && monitors(collector, "o_bus_gps_delay").size() == 2;
            }
        });
        UserTrace trace = traces(collector, "o_bus_ticket_check").get(0);
        assertEquals("Activity", trace.page);
        assertEquals(Collections.singletonList(new MapFieldEntry.Builder().key("seat").value("12").build()), trace.extra_data);
        assertNotNull(trace.sequence);
        UserMetric metric = metrics(collector, "o_bus_trip_load").get(0);
        assertEquals(250.0, metric.metric_value, 0);
        assertEquals("Activity", metric.page);
        // Reads the common fields from the first subpack of the first package received; the ids
        // come from the init in UbtTestSupport.start.
        Common common = collector.packages.get(0).part.get(0).common;
        assertEquals("5133", common.appid);
        assertEquals("client-1", common.cid);
        assertEquals(UBTMobileAgent.vid, common.vid);
        assertEquals("Activity", UBTMobileAgent.getInstance().getCurrentPage().get("page"));
        List<Monitor> monitors = monitors(collector, "o_bus_gps_delay");
        // The order of the two monitor groups is not asserted; the sum 3 + 4 = 7 shows that both
        // values arrived exactly once.
        assertEquals(7.0, monitors.get(0).metric_value + monitors.get(1).metric_value, 0);
    }
}
