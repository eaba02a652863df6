/*
 * Checks that the agent recovers from a connection the collector drops. With dropNext set to 1 the
 * first send is lost, yet the trace must still arrive once. A second trace must then arrive on its
 * own.
 */
package com.ctrip.ubt.mobile;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.Callable;

import ctrip.foundation.util.LogUtil;
import replacement.UbtCollector;

import static com.ctrip.ubt.mobile.UbtTestSupport.await;
import static com.ctrip.ubt.mobile.UbtTestSupport.traces;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UbtResendTest {

    @Test
    public void aDroppedConnectionIsFollowedByAResendOnANewOne() throws Exception {
        final UbtCollector collector = UbtTestSupport.start();
        // The collector counts this down as it drops a connection, so the zero asserted below
        // shows the drop really happened.
        collector.dropNext = 1;
        LogUtil.logTrace("o_bus_first", Collections.singletonMap("n", "1"));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return traces(collector).size() == 1;
            }
        });
        assertEquals(0, collector.dropNext);
        assertEquals("o_bus_first", traces(collector).get(0).trace_code);

        // The resent trace was acked: the next send holds only the next trace.
        LogUtil.logTrace("o_bus_second", Collections.singletonMap("n", "2"));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return traces(collector).size() == 2;
            }
        });
        // The second trace sits at index 1, so the first trace was not delivered twice.
        assertEquals("o_bus_second", traces(collector).get(1).trace_code);
    }
}
