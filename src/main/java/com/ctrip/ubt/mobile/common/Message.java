package com.ctrip.ubt.mobile.common;

import com.ctrip.ubt.protobuf.Package.SubPack;

/**
 * One record in the queue: its type (m_trace, m_metric, ...), level, priority, time and expiry,
 * the data it was logged with and the sub pack made of that. The id is its row in the message
 * store. Messages sort by time, so sequence numbers follow the order they were logged in.
 */
public class Message implements Comparable<Message> {
    private Integer id;
    private final String type;
    private final String level;
    private final short priority;
    private final long time;
    private long expireTime;
    private SubPack subPack;
    private UBTData ubtData;

    public Message(String type, String level, short priority, long time, SubPack subPack) {
        this.type = type;
        this.level = level;
        this.priority = priority;
        this.time = time;
        this.subPack = subPack;
    }

    @Override
    public int compareTo(Message other) {
        return Long.compare(time, other.time);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public String getLevel() {
        return level;
    }

    public short getPriority() {
        return priority;
    }

    public long getTime() {
        return time;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public SubPack getSubPack() {
        return subPack;
    }

    public void setSubPack(SubPack subPack) {
        this.subPack = subPack;
    }

    public UBTData getUbtData() {
        return ubtData;
    }

    public void setUbtData(UBTData ubtData) {
        this.ubtData = ubtData;
    }
}
