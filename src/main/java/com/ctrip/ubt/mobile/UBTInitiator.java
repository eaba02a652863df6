package com.ctrip.ubt.mobile;

import android.content.Context;

import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.WriteSequence;
import com.ctrip.ubt.mobile.service.RealTimeSendService;

/**
 * Starts the engine: the sequence files, the config, the store and the dispatcher, and the
 * real-time sender. It also keeps when a failed connect was last traced.
 */
public class UBTInitiator {
    private static final UBTInitiator INSTANCE = new UBTInitiator();
    private long connectErrTime;

    public static UBTInitiator getInstance() {
        return INSTANCE;
    }

    void init(Context context) {
        WriteSequence.sequenceFileInit(context);
        DispatcherContext.getInstance().init(context);
        Thread realTimeSender = new Thread(new RealTimeSendService(), "UBT-realtime");
        realTimeSender.setDaemon(true);
        realTimeSender.start();
    }

    public long getConnectErrTime() {
        return connectErrTime;
    }

    public void setConnectErrTime(long connectErrTime) {
        this.connectErrTime = connectErrTime;
    }
}
