package com.ctrip.ubt.mobile;

import android.app.Activity;
import android.app.Application;

import com.ctrip.ubt.protobuf.Common;
import com.ctrip.ubt.protobuf.MapFieldEntry;
import com.ctrip.ubt.protobuf.UserMetric;
import com.ctrip.ubt.protobuf.UserTrace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashMap;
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
@Config(application = Application.class)
public class UBTMobileAgentTest {

    @Test
    public void traceAndMetricReachTheCollectorWithTheirPage() throws Exception {
        final UbtCollector collector = UbtTestSupport.start();
        Robolectric.buildActivity(Activity.class).setup();
        Map<String, Object> data = new HashMap<>();
        data.put("seat", 12);
        LogUtil.logTrace("o_bus_ticket_check", data);
        CommLogUtil.logMetrics("o_bus_trip_load", 250, Collections.singletonMap("line", "K1"));
        // Monitors go out at once on the real-time connection, grouped by their common fields:
        // new global vars make a second group, and both groups are sent.
        LogUtil.logMonitor("o_bus_gps_delay", 3, null);
        UBTMobileAgent.getInstance().setGlobalVars(Collections.singletonMap("driver", "d1"));
        LogUtil.logMonitor("o_bus_gps_delay", 4, null);

        await(new Callable<Boolean>() {
            public Boolean call() {
                return traces(collector).size() == 1 && metrics(collector).size() == 1 && monitors(collector).size() == 2;
            }
        });
        UserTrace trace = traces(collector).get(0);
        assertEquals("o_bus_ticket_check", trace.trace_code);
        assertEquals("Activity", trace.page);
        assertEquals(Collections.singletonList(new MapFieldEntry.Builder().key("seat").value("12").build()), trace.extra_data);
        assertNotNull(trace.sequence);
        UserMetric metric = metrics(collector).get(0);
        assertEquals("o_bus_trip_load", metric.metric_name);
        assertEquals(250.0, metric.metric_value, 0);
        assertEquals("Activity", metric.page);
        Common common = collector.packages.get(0).part.get(0).common;
        assertEquals("5133", common.appid);
        assertEquals("client-1", common.cid);
        assertEquals(UBTMobileAgent.vid, common.vid);
        assertEquals("Activity", UBTMobileAgent.getInstance().getCurrentPage().get("page"));
        assertEquals(7.0, monitors(collector).get(0).metric_value + monitors(collector).get(1).metric_value, 0);
    }
}
