/*
 * Runs a loop that takes each batch of sub-packs from the real-time send queue and sends it. On
 * the TCP path it groups monitors by their Common value into realTimeSendCache, builds one Package
 * from those groups, and passes it to SendDataState with the raw batch. When the dispatcher
 * switches to HTTP, the batch is converted and sent through HTTPSendData instead.
 * packageSubPackData must fill the cache before packageData reads it.
 */
package com.ctrip.ubt.mobile.service;

import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.ProtobufToUBTData;
import com.ctrip.ubt.mobile.queue.RealTimeSendQueueProtobuf;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.protobuf.Common;
import com.ctrip.ubt.protobuf.Monitor;
import com.ctrip.ubt.protobuf.Package;
import com.ctrip.ubt.protobuf.Package.SubPack;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RealTimeSendService implements Runnable {
    private static final String LOG_TAG = "UBTMobileAgent-RealTimeSendService";
    private Map<Common, List<Monitor>> realTimeSendCache = new ConcurrentHashMap<Common, List<Monitor>>();
    /**
     * The initial capacity comes from the queue's maximum size, but the first loop pass replaces
     * this list with the one the queue returns.
     */
    private List<SubPack> willSendQueue = new ArrayList<SubPack>(RealTimeSendQueueProtobuf.getInstance().getQueueMaxSize());

    @Override
    public void run() {
        try {
            while (true) {
                try {
                    willSendQueue.clear();
                    willSendQueue = RealTimeSendQueueProtobuf.getInstance().takeAllSubPackData();
                    // An empty batch skips sending and goes straight back to taking from the
                    // queue.
                    if (willSendQueue.isEmpty()) {
                        continue;
                    }
                    if (!DispatcherContext.getInstance().switchTcpToHttp()) {
                        packageSubPackData(willSendQueue);
                        new SendDataState().realTimeSendProtobufCachedata(this.packageData(realTimeSendCache), willSendQueue);
                    } else   {
                        new HTTPSendData().realTimeSendCacheData(ProtobufToUBTData.monitorSubPackListToUBTMonitorCache(willSendQueue), willSendQueue);
                    }
                } catch (RuntimeException e) {
                    LogCatUtil.e(LOG_TAG, e.getMessage(), e);
                }
            }
        } catch (Throwable e) {
            LogCatUtil.e(LOG_TAG, e.getMessage(), e);
        }
    }

    public void packageSubPackData(List<SubPack> subPackList) {
        // Clearing first keeps groups from the previous batch from being sent again.
        realTimeSendCache.clear();
        for (int i = 0; i < subPackList.size(); i++) {
            SubPack tempSubPack = subPackList.get(i);
            // Sub-packs A (common c1, 2 monitors), B (c1, 1) and C (c2, 1) give c1 three monitors
            // and c2 one.
            List<Monitor> monitorList = realTimeSendCache.get(tempSubPack.common);

            if (monitorList == null) {
                monitorList = new ArrayList<Monitor>();
                realTimeSendCache.put(tempSubPack.common, monitorList);
            }
            monitorList.addAll(tempSubPack.monitor);
        }
    }

    /**
     * Builds one SubPack per map key, in the map's iteration order. An empty map gives a Package
     * with an empty part list.
     */
    public Package packageData(Map<Common, List<Monitor>> realTimeSendCache) {
        Package.Builder buider = new Package.Builder();
        Common common = null;
        List<Monitor> monitorList = null;
        List<SubPack> subList = new ArrayList<SubPack>();
        for (Iterator<Common> iterator = realTimeSendCache.keySet().iterator(); iterator
                .hasNext(); ) {
            common = iterator.next();
            monitorList = realTimeSendCache.get(common);


            SubPack.Builder subBuilder = new SubPack.Builder();

            subBuilder.common(common);
            subBuilder.monitor(monitorList);
            subList.add(subBuilder.build());
        }
        buider.part(subList);
        return buider.build();
    }
}
