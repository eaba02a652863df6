package com.ctrip.ubt.mobile.queue;

import com.ctrip.ubt.protobuf.Package.SubPack;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The sub packs waiting for the real-time sender (RealTimeSendService).
 */
public class RealTimeSendQueueProtobuf {
    private static final int QUEUE_MAX_SIZE = 500;
    private static final long GATHER_MILLIS = 1000;
    private static final RealTimeSendQueueProtobuf INSTANCE = new RealTimeSendQueueProtobuf();
    private final BlockingQueue<SubPack> queue = new LinkedBlockingQueue<>(QUEUE_MAX_SIZE);

    public static RealTimeSendQueueProtobuf getInstance() {
        return INSTANCE;
    }

    public int getQueueMaxSize() {
        return QUEUE_MAX_SIZE;
    }

    /**
     * False when the queue is full.
     */
    public boolean offer(SubPack subPack) {
        return queue.offer(subPack);
    }

    /**
     * Waits for a sub pack, gathers for a second more, then takes all that are queued. The
     * second also paces the resends of a batch that failed.
     */
    public List<SubPack> takeAllSubPackData() throws InterruptedException {
        List<SubPack> subPacks = new ArrayList<>();
        subPacks.add(queue.take());
        Thread.sleep(GATHER_MILLIS);
        queue.drainTo(subPacks);
        return subPacks;
    }
}
