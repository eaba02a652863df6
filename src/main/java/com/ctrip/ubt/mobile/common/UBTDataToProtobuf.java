/*
 * Turns one queued tracking message into a protobuf SubPack that holds a single record. toSubPack
 * picks a converter by the message type string. Each of the five record converters reads the
 * body's positional data list and the header's common list, fills the matching record builder, and
 * wraps the record with a Common built by toCommon. Hybrid messages instead take one map from the
 * body and get an empty Common. A failed conversion is logged and gives null, never a partial
 * pack.
 */
package com.ctrip.ubt.mobile.common;

import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.TypeConvertUtil;
import com.ctrip.ubt.protobuf.Common;
import com.ctrip.ubt.protobuf.Hybrid;
import com.ctrip.ubt.protobuf.Monitor;
import com.ctrip.ubt.protobuf.Package.SubPack;
import com.ctrip.ubt.protobuf.Package.SubPack.Builder;
import com.ctrip.ubt.protobuf.PageView;
import com.ctrip.ubt.protobuf.UserAction;
import com.ctrip.ubt.protobuf.UserMetric;
import com.ctrip.ubt.protobuf.UserTrace;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UBTDataToProtobuf {
    private static final String LOG_TAG = "UBTMobileAgent-UBTDataToProtobuf";
    /**
     * Only instance; the private constructor blocks others, and the class keeps no fields besides
     * these constants.
     */
    public static final UBTDataToProtobuf INSTANCE = new UBTDataToProtobuf();

    private UBTDataToProtobuf() {
    }

    /**
     * Returns null when the message has no UBT data, when its type matches none of the six codes
     * (for example "m_log"), or when a converter throws; matching is case-sensitive, and a null
     * type falls through every branch to null.
     */
    public SubPack toSubPack(Message msg) {
        if (null == msg.getUbtData()) return null;

        Builder sPBuilder = null;
        try {
            if ("m_pv".equals(msg.getType())) sPBuilder = toPV(msg.getUbtData());
            else if ("m_trace".equals(msg.getType())) sPBuilder = toUserTrace(msg.getUbtData());
            else if ("m_action".equals(msg.getType())) sPBuilder = toUserAction(msg.getUbtData());
            else if ("m_metric".equals(msg.getType())) sPBuilder = toUserMetric(msg.getUbtData());
            else if ("m_monitor".equals(msg.getType())) sPBuilder = toMonitor(msg.getUbtData());
            else if ("m_hybrid".equals(msg.getType())) sPBuilder = toHybrid(msg.getUbtData());

            return sPBuilder != null ? sPBuilder.build() : null;
        } catch (Exception e) {
            LogCatUtil.e(LOG_TAG, e.getMessage(), e);
            return null;
        }
    }

    /**
     * Reads the header's common list by position: 0 agent map, 1 appid, 2 cid, 3 vid, 5 custom
     * variables; index 4 holds the session id, which the record converters read themselves. Text
     * comes from "" + value, so a null element becomes the string "null".
     */
    private Common toCommon(List<Object> common) {
        Common.Builder builder = new Common.Builder();
        builder.agent(TypeConvertUtil.mapToMapFieldEntry((Map<String, String>) common.get(0)));
        builder.appid("" + common.get(1));
        builder.cid("" + common.get(2));
        builder.vid("" + common.get(3));

        // Custom variables are optional: a five-element list, or a non-map at index 5, throws here
        // and leaves custvars unset instead of failing the pack.
        try {
            builder.custvars(TypeConvertUtil.mapToMapFieldEntry((Map<String, String>) common.get(5)));
        } catch (Exception e) {
        }

        return builder.build();
    }

    /**
     * Page view layout: 0 pvid, 1 ts, 2 page, 3 duration, 4 prevpvid, 5 prevpage, 6 extra map, 7
     * optional sequence. Numbers go through Long.valueOf on their text, so 350 or "350" both give
     * 350, but "3.5" or null throws and toSubPack returns null.
     */
    private Builder toPV(UBTData ubtData) {
        List<Object> data = ubtData.getBody().getData();
        List<Object> common = ubtData.getHeader().getCommon();

        PageView.Builder pvBuilder = new PageView.Builder();
        pvBuilder.pvid(Long.valueOf("" + data.get(0)));
        pvBuilder.ts(Long.valueOf("" + data.get(1)));
        pvBuilder.page("" + data.get(2));
        pvBuilder.duration(Long.valueOf("" + data.get(3)));
        pvBuilder.prevpvid(Long.valueOf("" + data.get(4)));
        pvBuilder.prevpage("" + data.get(5));
        pvBuilder.extra_data(TypeConvertUtil.mapToMapFieldEntry((Map<String, String>) data.get(6)));
        // Sequence is the one optional field: if index 7 is absent or not an integer, the record
        // is built without it.
        try {
            pvBuilder.sequence(Long.valueOf("" + data.get(7)));
        } catch (Exception e) {
        }
        pvBuilder.sid(Long.valueOf("" + common.get(4)));

        List<PageView> pageViews = new ArrayList<>(1);
        pageViews.add(pvBuilder.build());

        Builder sPBuilder = new Builder();
        sPBuilder.common(toCommon(common));
        sPBuilder.pv(pageViews);

        return sPBuilder;
    }

    /**
     * Trace layout: 0 pvid, 1 ts, 2 page, 3 trace code, 4 extra map, 5 optional sequence; realtime
     * is fixed to 0.
     */
    private Builder toUserTrace(UBTData ubtData) {
        List<Object> data = ubtData.getBody().getData();
        List<Object> common = ubtData.getHeader().getCommon();

        UserTrace.Builder traceBuilder = new UserTrace.Builder();
        traceBuilder.pvid(Long.valueOf("" + data.get(0)));
        traceBuilder.ts(Long.valueOf("" + data.get(1)));
        traceBuilder.page("" + data.get(2));
        traceBuilder.trace_code("" + data.get(3));
        traceBuilder.extra_data(TypeConvertUtil.mapToMapFieldEntry((Map<String, String>) data.get(4)));
        try {
            traceBuilder.sequence(Long.valueOf("" + data.get(5)));
        } catch (Exception e) {
        }
        traceBuilder.sid(Long.valueOf("" + common.get(4)));
        traceBuilder.realtime(0);

        List<UserTrace> traces = new ArrayList<>(1);
        traces.add(traceBuilder.build());

        Builder sPBuilder = new Builder();
        sPBuilder.common(toCommon(common));
        sPBuilder.trace(traces);

        return sPBuilder;
    }

    /**
     * Action layout: 0 pvid, 1 ts, 2 page, 3 action code, 4 target, 5 category, 6 extra map, 7
     * optional sequence.
     */
    private Builder toUserAction(UBTData ubtData) {
        List<Object> data = ubtData.getBody().getData();
        List<Object> common = ubtData.getHeader().getCommon();

        UserAction.Builder actionBuilder = new UserAction.Builder();
        actionBuilder.pvid(Long.valueOf("" + data.get(0)));
        actionBuilder.ts(Long.valueOf("" + data.get(1)));
        actionBuilder.page("" + data.get(2));
        actionBuilder.action_code("" + data.get(3));
        actionBuilder.target("" + data.get(4));
        actionBuilder.category("" + data.get(5));
        actionBuilder.extra_data(TypeConvertUtil.mapToMapFieldEntry((Map<String, String>) data.get(6)));
        try {
            actionBuilder.sequence(Long.valueOf("" + data.get(7)));
        } catch (Exception e) {
        }
        actionBuilder.sid(Long.valueOf("" + common.get(4)));

        List<UserAction> actions = new ArrayList<>(1);
        actions.add(actionBuilder.build());

        Builder sPBuilder = new Builder();
        sPBuilder.common(toCommon(common));
        sPBuilder.action(actions);

        return sPBuilder;
    }

    /**
     * Metric layout: 0 pvid, 1 ts, 2 page, 3 name, 4 value, 5 tags map, 6 optional sequence; the
     * value is parsed as a Double, so 12 becomes 12.0, and realtime is fixed to 0.
     */
    private Builder toUserMetric(UBTData ubtData) {
        List<Object> data = ubtData.getBody().getData();
        List<Object> common = ubtData.getHeader().getCommon();

        UserMetric.Builder metricBuilder = new UserMetric.Builder();
        metricBuilder.pvid(Long.valueOf("" + data.get(0)));
        metricBuilder.ts(Long.valueOf("" + data.get(1)));
        metricBuilder.page("" + data.get(2));
        metricBuilder.metric_name("" + data.get(3));
        metricBuilder.metric_value(Double.valueOf("" + data.get(4)));
        metricBuilder.tags(TypeConvertUtil.mapToMapFieldEntry((Map<String, String>) data.get(5)));
        try {
            metricBuilder.sequence(Long.valueOf("" + data.get(6)));
        } catch (Exception e) {
        }
        metricBuilder.sid(Long.valueOf("" + common.get(4)));
        metricBuilder.realtime(0);

        List<UserMetric> metrics = new ArrayList<>(1);
        metrics.add(metricBuilder.build());

        Builder sbBuilder = new Builder();
        sbBuilder.common(toCommon(common));
        sbBuilder.metric(metrics);

        return sbBuilder;
    }

    /**
     * Same layout as toUserMetric, but the Monitor record gets no realtime value and goes into the
     * sub pack's monitor list.
     */
    private Builder toMonitor(UBTData ubtData) {
        List<Object> data = ubtData.getBody().getData();
        List<Object> common = ubtData.getHeader().getCommon();

        Monitor.Builder monitorBuilder = new Monitor.Builder();
        monitorBuilder.pvid(Long.valueOf("" + data.get(0)));
        monitorBuilder.ts(Long.valueOf("" + data.get(1)));
        monitorBuilder.page("" + data.get(2));
        monitorBuilder.metric_name("" + data.get(3));
        monitorBuilder.metric_value(Double.valueOf("" + data.get(4)));
        monitorBuilder.tags(TypeConvertUtil.mapToMapFieldEntry((Map<String, String>) data.get(5)));
        try {
            monitorBuilder.sequence(Long.valueOf("" + data.get(6)));
        } catch (Exception e) {
        }
        monitorBuilder.sid(Long.valueOf("" + common.get(4)));

        List<Monitor> monitors = new ArrayList<>(1);
        monitors.add(monitorBuilder.build());

        Builder sPBuilder = new Builder();
        sPBuilder.common(toCommon(common));
        sPBuilder.monitor(monitors);

        return sPBuilder;
    }

    /**
     * Hybrid data is one map at body position 0 with keys type, common, data and seq; no header is
     * read and no session id is set. Here sequence is required: a missing or non-numeric "seq"
     * makes parseLong throw and the whole pack null.
     */
    private Builder toHybrid(UBTData ubtData) {
        Map<String, String> data = (Map<String, String>) ubtData.getBody().getData().get(0);

        Hybrid.Builder hybridBuilder = new Hybrid.Builder();
        hybridBuilder.type(data.get("type"));
        hybridBuilder.common(data.get("common"));
        hybridBuilder.data(data.get("data"));
        hybridBuilder.sequence(Long.parseLong(data.get("seq")));
        hybridBuilder.realtime(0);

        List<Hybrid> hybrids = new ArrayList<>(1);
        hybrids.add(hybridBuilder.build());

        Builder sPBuilder = new Builder();
        sPBuilder.hybrid(hybrids);
        // Hybrid records carry their own common data; the sub pack gets an empty Common, so that
        // they group under one key.
        sPBuilder.common(new Common.Builder().build());

        return sPBuilder;
    }
}
