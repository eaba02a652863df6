/*
 * Carries one web-page record as an immutable Wire message whose common and data fields are plain
 * strings rather than nested messages, so their content is not checked here. All six fields are
 * boxed and stay null when unset. A Builder made from an existing Hybrid lets a copy be rebuilt
 * with some fields changed.
 */
package com.ctrip.ubt.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.STRING;

/**
 * A record logged by a web page: its type, its own common data and its data, as strings.
 */
public final class Hybrid extends Message {
    private static final long serialVersionUID = 0L;

    @ProtoField(tag = 1, type = STRING)
    public final String type;

    @ProtoField(tag = 2, type = STRING)
    public final String common;

    @ProtoField(tag = 3, type = STRING)
    public final String data;

    /**
     * Tags 4 to 6 follow the string fields; renumbering any tag changes how the collector decodes
     * the bytes.
     */
    @ProtoField(tag = 4, type = INT64)
    public final Long sequence;

    @ProtoField(tag = 5, type = INT64)
    public final Long sid;

    @ProtoField(tag = 6, type = INT32)
    public final Integer realtime;

    private Hybrid(Builder builder) {
        this.type = builder.type;
        this.common = builder.common;
        this.data = builder.data;
        this.sequence = builder.sequence;
        this.sid = builder.sid;
        this.realtime = builder.realtime;
        setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<Hybrid> {
        public String type;
        public String common;
        public String data;
        public Long sequence;
        public Long sid;
        public Integer realtime;

        public Builder() {
        }

        /**
         * Copies every field of message, so new Builder(h).sequence(7L).build() gives a Hybrid
         * that matches h in all but sequence; a null message leaves an empty builder.
         */
        public Builder(Hybrid message) {
            super(message);
            if (message == null) return;
            this.type = message.type;
            this.common = message.common;
            this.data = message.data;
            this.sequence = message.sequence;
            this.sid = message.sid;
            this.realtime = message.realtime;
        }

        public Builder type(String type) {
            this.type = type;
            return this;
        }

        public Builder common(String common) {
            this.common = common;
            return this;
        }

        public Builder data(String data) {
            this.data = data;
            return this;
        }

        public Builder sequence(Long sequence) {
            this.sequence = sequence;
            return this;
        }

        public Builder sid(Long sid) {
            this.sid = sid;
            return this;
        }

        public Builder realtime(Integer realtime) {
            this.realtime = realtime;
            return this;
        }

        /**
         * build does no validation; unset fields stay null in the message.
         */
        @Override
        public Hybrid build() {
            return new Hybrid(this);
        }
    }
}
