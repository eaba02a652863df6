/*
 * Stamps queued messages with sequence and sid numbers before they are sent. fillSeqAndSid sorts
 * the caller's list in place using Message.compareTo and skips null entries. It passes each
 * remaining message's SubPack, with its type string, to fillSeqSidInSubPack, which rebuilds the
 * pack using numbers taken from WriteSequence. Because the numbers are drawn while walking the
 * sorted list, they are handed out in sort order.
 */
package com.ctrip.ubt.mobile.common;

import com.ctrip.ubt.protobuf.Hybrid;
import com.ctrip.ubt.protobuf.Malfunction;
import com.ctrip.ubt.protobuf.Package.SubPack;
import com.ctrip.ubt.protobuf.PageView;
import com.ctrip.ubt.protobuf.UserAction;
import com.ctrip.ubt.protobuf.UserMetric;
import com.ctrip.ubt.protobuf.UserTrace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FillSequenceSid {

    /**
     * Returns null when the list is null or empty. Otherwise it returns a new list of the non-null
     * messages in sorted order. The input list itself is reordered by the sort, and each kept
     * message is the same object, possibly with its SubPack replaced.
     */
    public static List<Message> fillSeqAndSid(List<Message> list) {
        List<Message> newList = null;
        if (list != null && list.size() >= 1) {
            newList = new ArrayList<>(list.size());
            Collections.sort(list, new Comparator<Message>() {
                @Override
                public int compare(Message a, Message b) {
                    // Null entries compare lower than any message, so they gather at the front,
                    // and two nulls compare equal. Without this guard compareTo would be invoked
                    // on or with null.
                    if (a == null || b == null) {
                        return a == null ? (b == null ? 0 : -1) : 1;
                    }
                    return a.compareTo(b);
                }
            });
            for (int i = 0; i < list.size(); i++) {
                Message message = list.get(i);
                if (message != null) {
                    String type = message.getType();
                    SubPack subPack = fillSeqSidInSubPack(message.getSubPack(), type);
                    // A null result means the type matched no branch or its list was empty, so the
                    // message keeps its original SubPack.
                    if (subPack != null) {
                        message.setSubPack(subPack);
                    }
                    newList.add(message);
                }
            }

        }
        return newList;
    }

    /**
     * Returns null when subPack is null, the type matches no branch, or the matching list is
     * empty. A stamped pack carries the original common block and only the first entry of the
     * matching list, copied with a new sequence and sid. Further entries in that list are not
     * carried over.
     */
    private static SubPack fillSeqSidInSubPack(SubPack subPack, String type) {
        SubPack newSubPck = null;
        if (subPack != null) {
            if ("m_pv".equals(type)) {
                List<PageView> list = subPack.pv;
                // Page views and actions have no realtime check and return at once, so the first
                // entry of these types is always stamped.
                if (list.size() >= 1) {
                    PageView pageView = list.get(0);
                    PageView.Builder builder = new PageView.Builder(pageView);
                    builder.sequence(WriteSequence.createMsgSequenceNum());
                    // Page views draw their sid from createSidNumForPV, while the other stamped
                    // types read getSidSequenceNum.
                    builder.sid(WriteSequence.createSidNumForPV());
                    List<PageView> pageViews = new ArrayList<>(2);
                    pageViews.add(builder.build());
                    return new SubPack.Builder().common(subPack.common).pv(pageViews).build();
                }
            } else if ("m_action".equals(type)) {
                List<UserAction> list = subPack.action;
                if (list.size() >= 1) {
                    UserAction action = list.get(0);
                    UserAction.Builder builder = new UserAction.Builder(action);
                    builder.sequence(WriteSequence.createMsgSequenceNum());
                    builder.sid(WriteSequence.getSidSequenceNum());
                    List<UserAction> actions = new ArrayList<>(2);
                    actions.add(builder.build());
                    return new SubPack.Builder().common(subPack.common).action(actions).build();
                }
            } else if ("m_trace".equals(type)) {
                List<UserTrace> list = subPack.trace;
                if (list.size() >= 1) {
                    UserTrace trace = list.get(0);
                    // An entry whose realtime is 1 is not stamped, and the whole pack, further
                    // entries included, is copied as it is. For example, realtime 0 gets new
                    // numbers while realtime 1 keeps its own.
                    if (trace.realtime.intValue() != 1) {
                        UserTrace.Builder builder = new UserTrace.Builder(trace);
                        builder.sequence(WriteSequence.createMsgSequenceNum());
                        builder.sid(WriteSequence.getSidSequenceNum());
                        List<UserTrace> traces = new ArrayList<>(2);
                        traces.add(builder.build());
                        newSubPck = new SubPack.Builder().common(subPack.common).trace(traces).build();
                    } else {
                        newSubPck = new SubPack.Builder(subPack).build();
                    }

                }
            } else if ("m_metric".equals(type)) {
                List<UserMetric> list = subPack.metric;
                if (list.size() >= 1) {
                    UserMetric metric = list.get(0);
                    if (metric.realtime.intValue() != 1) {
                        UserMetric.Builder builder = new UserMetric.Builder(metric);
                        builder.sequence(WriteSequence.createMsgSequenceNum());
                        builder.sid(WriteSequence.getSidSequenceNum());
                        List<UserMetric> metrics = new ArrayList<>(2);
                        metrics.add(builder.build());
                        newSubPck = new SubPack.Builder().common(subPack.common).metric(metrics).build();
                    } else {
                        newSubPck = new SubPack.Builder(subPack).build();
                    }

                }
            } else if ("m_hybrid".equals(type)) {
                List<Hybrid> list = subPack.hybrid;
                if (list.size() >= 1) {
                    Hybrid hybrid = list.get(0);
                    if (hybrid.realtime.intValue() != 1) {
                        Hybrid.Builder builder = new Hybrid.Builder(hybrid);
                        // Hybrid entries take their sequence from createHybridSequenceNum rather
                        // than createMsgSequenceNum.
                        builder.sequence(WriteSequence.createHybridSequenceNum());
                        builder.sid(WriteSequence.getSidSequenceNum());
                        List<Hybrid> hybrids = new ArrayList<>(2);
                        hybrids.add(builder.build());
                        newSubPck = new SubPack.Builder().common(subPack.common).hybrid(hybrids).build();
                    } else {
                        newSubPck = new SubPack.Builder(subPack).build();
                    }

                }
            } else if ("m_monitor".equals(type)) {
                // Monitor packs are copied whole whatever their lists hold, and no numbers are
                // drawn for them.
                newSubPck = new SubPack.Builder(subPack).build();
            } else if ("m_malfunction".equals(type)) {
                List<Malfunction> list = subPack.malfunction;
                if (list.size() >= 1) {
                    Malfunction malfunction = list.get(0);
                    Malfunction.Builder builder = new Malfunction.Builder(malfunction);
                    builder.sequence(WriteSequence.createMsgSequenceNum());
                    builder.sid(WriteSequence.getSidSequenceNum());
                    List<Malfunction> malfunctions = new ArrayList<>(2);
                    malfunctions.add(builder.build());
                    newSubPck = new SubPack.Builder().common(subPack.common).malfunction(malfunctions).build();
                }
            }
        }
        return newSubPck;
    }

}
