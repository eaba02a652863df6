/*
 * Holds a malfunction record's sequence and sid as boxed longs, null when unset, in an immutable
 * Wire message made through its Builder.
 */
package com.ctrip.ubt.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT64;

/**
 * A malfunction record.
 */
public final class Malfunction extends Message {
    private static final long serialVersionUID = 0L;

    /**
     * Tag numbers 1 and 2 must match the collector's schema.
     */
    @ProtoField(tag = 1, type = INT64)
    public final Long sequence;

    @ProtoField(tag = 2, type = INT64)
    public final Long sid;

    private Malfunction(Builder builder) {
        this.sequence = builder.sequence;
        this.sid = builder.sid;
        setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<Malfunction> {
        public Long sequence;
        public Long sid;

        public Builder() {
        }

        /**
         * Copies both fields from message so a copy can be rebuilt with one changed, as in new
         * Builder(m).sid(2L).build(); a null message gives an empty builder.
         */
        public Builder(Malfunction message) {
            super(message);
            if (message == null) return;
            this.sequence = message.sequence;
            this.sid = message.sid;
        }

        public Builder sequence(Long sequence) {
            this.sequence = sequence;
            return this;
        }

        public Builder sid(Long sid) {
            this.sid = sid;
            return this;
        }

        @Override
        public Malfunction build() {
            return new Malfunction(this);
        }
    }
}
