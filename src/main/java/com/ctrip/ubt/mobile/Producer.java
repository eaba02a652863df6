package com.ctrip.ubt.mobile;

import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.Message;
import com.ctrip.ubt.mobile.common.UBTDataToProtobuf;
import com.ctrip.ubt.mobile.queue.RealTimeSendQueueProtobuf;
import com.ctrip.ubt.mobile.service.SendDataState;
import com.ctrip.ubt.protobuf.Package.SubPack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Takes the logged messages: monitors go to the real-time sender, the rest wait here for the
 * dispatcher, which numbers and stores them.
 */
public class Producer {
    private static final Producer INSTANCE = new Producer();
    private final BlockingQueue<Message> queue = new LinkedBlockingQueue<>();

    public static Producer getInstance() {
        return INSTANCE;
    }

    /**
     * A message whose data does not convert is dropped.
     */
    public void add(Message message) {
        SubPack subPack = UBTDataToProtobuf.INSTANCE.toSubPack(message);
        if (subPack == null) {
            return;
        }
        message.setSubPack(subPack);
        if ("m_monitor".equals(message.getType())) {
            realTimeSendQueueAdd(Collections.singletonList(subPack));
        } else {
            queue.offer(message);
        }
    }

    /**
     * Waits intervalMillis, then takes all that were queued; null when none were.
     */
    public List<Message> takeAll(long intervalMillis) throws InterruptedException {
        Thread.sleep(intervalMillis);
        List<Message> messages = new ArrayList<>();
        queue.drainTo(messages);
        return messages.isEmpty() ? null : messages;
    }

    /**
     * Sub packs that the full real-time queue can't take are stored for the batch send.
     */
    public void realTimeSendQueueAdd(List<SubPack> subPacks) {
        for (SubPack subPack : subPacks) {
            if (!RealTimeSendQueueProtobuf.getInstance().offer(subPack)) {
                new SendDataState().realTimeSubPackSaveToDB(subPack);
            }
        }
    }

    public void addToDB(Message message, List<SubPack> subPacks) {
        for (SubPack subPack : subPacks) {
            DispatcherContext.getInstance().getMessageStore().insert(message, subPack);
        }
    }
}
