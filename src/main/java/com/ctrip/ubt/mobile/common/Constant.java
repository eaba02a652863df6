package com.ctrip.ubt.mobile.common;

public class Constant {
    /** The largest package (before gzip) sent in one frame; a larger batch is split. */
    public static final int PROTOBUF_PACK_MAX_SIZE = 64 * 1024;

    /** The dispatcher's states: load the queue, send what was loaded. */
    public static final int Load_Queue = 0;
    public static final int Send_Data = 1;
}
