/*
 * Shared helpers for the agent tests. start readies the collector and agent: app id 5133, client
 * id client-1, DEV environment. await polls a condition until it holds or time runs out. The list
 * helpers flatten every package's subpacks into traces, metrics or monitors, optionally filtered
 * by code or name.
 */
package com.ctrip.ubt.mobile;

import com.ctrip.ubt.protobuf.Monitor;
import com.ctrip.ubt.protobuf.Package;
import com.ctrip.ubt.protobuf.UserMetric;
import com.ctrip.ubt.protobuf.UserTrace;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import replacement.UbtCollector;

import static org.junit.Assert.fail;

/**
 * Starts the replacement collector on the loopback address that the build's properties point the
 * agent's IP_LIST and TCP_HOST at, and inits the agent as AppInitializer.initUbt does.
 */
public class UbtTestSupport {

    public static UbtCollector start() throws Exception {
        // on the loopback address that the build's ubt.ip.list property points the agent at
        UbtCollector collector = new UbtCollector(Integer.parseInt(System.getProperty("ubt.ip.list").split(":")[1]));
        // The collector is created before init so that it can accept the agent's first connection.
        UBTMobileAgent.getInstance().init(RuntimeEnvironment.getApplication(), "5133", "client-1", true, Environment.DEV);
        return collector;
    }

    /**
     * Checks up to 300 times with 100 ms sleeps, about 30 s in all, and returns as soon as the
     * condition holds; an exception thrown by the condition propagates at once.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            if (condition.call()) {
                return;
            }
            Thread.sleep(100);
        }
        fail("condition not met in 30 s");
    }

    /**
     * The code must not be null, since equals is called on it; the result is a new list in
     * collector order.
     */
    public static List<UserTrace> traces(UbtCollector collector, String code) {
        List<UserTrace> traces = new ArrayList<>();
        for (UserTrace trace : traces(collector)) {
            if (code.equals(trace.trace_code)) {
                traces.add(trace);
            }
        }
        return traces;
    }

    public static List<UserMetric> metrics(UbtCollector collector, String name) {
        List<UserMetric> metrics = new ArrayList<>();
        for (UserMetric metric : metrics(collector)) {
            if (name.equals(metric.metric_name)) {
                metrics.add(metric);
            }
        }
        return metrics;
    }

    public static List<Monitor> monitors(UbtCollector collector, String name) {
        List<Monitor> monitors = new ArrayList<>();
        for (Monitor monitor : monitors(collector)) {
            if (name.equals(monitor.metric_name)) {
                monitors.add(monitor);
            }
        }
        return monitors;
    }

    /**
     * Walks packages, then subpacks, in the order collector.packages holds them, so list indices
     * follow that order.
     */
    public static List<UserTrace> traces(UbtCollector collector) {
        List<UserTrace> traces = new ArrayList<>();
        for (Package pack : collector.packages) {
            for (Package.SubPack part : pack.part) {
                traces.addAll(part.trace);
            }
        }
        return traces;
    }

    public static List<UserMetric> metrics(UbtCollector collector) {
        List<UserMetric> metrics = new ArrayList<>();
        for (Package pack : collector.packages) {
            for (Package.SubPack part : pack.part) {
                metrics.addAll(part.metric);
            }
        }
        return metrics;
    }

    public static List<Monitor> monitors(UbtCollector collector) {
        List<Monitor> monitors = new ArrayList<>();
        for (Package pack : collector.packages) {
            for (Package.SubPack part : pack.part) {
                monitors.addAll(part.monitor);
            }
        }
        return monitors;
    }
}
