/*
 * Checks that traces too large for one package are split across packages. Three traces, each
 * carrying a 25 KiB string, are logged, and the test waits for all three. It then expects two
 * packages, the first holding two traces in logging order, with every package no larger than
 * Constant.PROTOBUF_PACK_MAX_SIZE.
 */
package com.ctrip.ubt.mobile;

import android.app.Application;

import com.ctrip.ubt.mobile.common.Constant;
import com.ctrip.ubt.protobuf.Package;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import ctrip.foundation.util.LogUtil;
import replacement.UbtCollector;

import static com.ctrip.ubt.mobile.UbtTestSupport.await;
import static com.ctrip.ubt.mobile.UbtTestSupport.traces;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UbtPackageSplitTest {

    @Test
    public void aBatchPastTheSizeLimitIsSentInHalves() throws Exception {
        final UbtCollector collector = UbtTestSupport.start();
        // 25 × 1024 'x' characters make each trace about 25 KiB; the test expects three such
        // traces to pass the limit and two to fit.
        char[] blob = new char[25 * 1024];
        Arrays.fill(blob, 'x');
        for (int i = 0; i < 3; i++) {
            LogUtil.logTrace("o_bus_blob_" + i, Collections.singletonMap("blob", new String(blob)));
        }

        await(new Callable<Boolean>() {
            public Boolean call() {
                return traces(collector).size() == 3;
            }
        });
        assertEquals(2, collector.packages.size());
        assertEquals("o_bus_blob_0", traces(collector).get(0).trace_code);
        assertEquals("o_bus_blob_1", traces(collector).get(1).trace_code);
        // Two traces in the first package and two packages in all leave the third trace alone in
        // the second package.
        assertEquals(2, collector.packages.get(0).part.get(0).trace.size());
        for (Package pack : collector.packages) {
            assertTrue(pack.toByteArray().length <= Constant.PROTOBUF_PACK_MAX_SIZE);
        }
    }
}
