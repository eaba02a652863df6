/*
 * Defines the protobuf message for one trace code logged on a page, with extra data as
 * MapFieldEntry pairs, for Wire to encode and decode through ProtoField annotations. The nested
 * Builder is the only route to an instance: its public fields or fluent setters are filled, or
 * copied from an existing UserTrace, and build() passes the builder to the private constructor,
 * which stores the values in final fields.
 */
package com.ctrip.ubt.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REPEATED;

/**
 * A trace: a code with extra data, logged on a page.
 */
public final class UserTrace extends Message {
    private static final long serialVersionUID = 0L;

    /**
     * The tag numbers 1 to 8 identify each value on the wire and must stay fixed for data that is
     * already encoded. Boxed types allow null for an unset field.
     */
    @ProtoField(tag = 1, type = INT64)
    public final Long pvid;

    @ProtoField(tag = 2, type = INT64)
    public final Long ts;

    @ProtoField(tag = 3, type = STRING)
    public final String page;

    @ProtoField(tag = 4, type = STRING)
    public final String trace_code;

    /**
     * A repeated MapFieldEntry list holding the trace's extra data in insertion order, with no
     * merging of equal keys.
     */
    @ProtoField(tag = 5, label = REPEATED, messageType = MapFieldEntry.class)
    public final List<MapFieldEntry> extra_data;

    @ProtoField(tag = 6, type = INT64)
    public final Long sequence;

    @ProtoField(tag = 7, type = INT64)
    public final Long sid;

    @ProtoField(tag = 8, type = INT32)
    public final Integer realtime;

    private UserTrace(Builder builder) {
        this.pvid = builder.pvid;
        this.ts = builder.ts;
        this.page = builder.page;
        this.trace_code = builder.trace_code;
        // The list alone goes through immutableCopyOf, whereas the scalars are assigned as they
        // are.
        this.extra_data = immutableCopyOf(builder.extra_data);
        this.sequence = builder.sequence;
        this.sid = builder.sid;
        this.realtime = builder.realtime;
        // Runs after all fields are assigned, handing the builder to the Message base class.
        setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<UserTrace> {
        public Long pvid;
        public Long ts;
        public String page;
        public String trace_code;
        public List<MapFieldEntry> extra_data;
        public Long sequence;
        public Long sid;
        public Integer realtime;

        public Builder() {
        }

        public Builder(UserTrace message) {
            // super(message) also receives a null message, because it runs before the null check.
            // A null message gives a builder with all fields null.
            super(message);
            if (message == null) return;
            this.pvid = message.pvid;
            this.ts = message.ts;
            this.page = message.page;
            this.trace_code = message.trace_code;
            this.extra_data = copyOf(message.extra_data);
            this.sequence = message.sequence;
            this.sid = message.sid;
            this.realtime = message.realtime;
        }

        public Builder pvid(Long pvid) {
            this.pvid = pvid;
            return this;
        }

        public Builder ts(Long ts) {
            this.ts = ts;
            return this;
        }

        public Builder page(String page) {
            this.page = page;
            return this;
        }

        public Builder trace_code(String trace_code) {
            this.trace_code = trace_code;
            return this;
        }

        public Builder extra_data(List<MapFieldEntry> extra_data) {
            // checkForNulls rejects lists containing null entries.
            this.extra_data = checkForNulls(extra_data);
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

        @Override
        public UserTrace build() {
            // Builds without validation, so any field, trace_code included, may be null.
            return new UserTrace(this);
        }
    }
}
