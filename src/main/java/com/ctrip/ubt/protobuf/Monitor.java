/*
 * Holds one monitor record as an immutable Wire message: pvid, timestamp, page, a metric name with
 * a double value, a list of tag entries, and sequence and sid. Only the tags list is copied into
 * an immutable list; the other seven fields are boxed values taken as set, null when never set.
 */
package com.ctrip.ubt.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.DOUBLE;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REPEATED;

/**
 * A named monitor (performance) value with its tags, sent in real time.
 */
public final class Monitor extends Message {
    private static final long serialVersionUID = 0L;

    @ProtoField(tag = 1, type = INT64)
    public final Long pvid;

    @ProtoField(tag = 2, type = INT64)
    public final Long ts;

    @ProtoField(tag = 3, type = STRING)
    public final String page;

    /**
     * The underscored names are Java field names; the wire identifies these fields by tags 4 and 5
     * only.
     */
    @ProtoField(tag = 4, type = STRING)
    public final String metric_name;

    @ProtoField(tag = 5, type = DOUBLE)
    public final Double metric_value;

    /**
     * Tags are a repeated MapFieldEntry field, so a tag map becomes one entry per key, for example
     * through TypeConvertUtil.mapToMapFieldEntry.
     */
    @ProtoField(tag = 6, label = REPEATED, messageType = MapFieldEntry.class)
    public final List<MapFieldEntry> tags;

    @ProtoField(tag = 7, type = INT64)
    public final Long sequence;

    @ProtoField(tag = 8, type = INT64)
    public final Long sid;

    private Monitor(Builder builder) {
        this.pvid = builder.pvid;
        this.ts = builder.ts;
        this.page = builder.page;
        this.metric_name = builder.metric_name;
        this.metric_value = builder.metric_value;
        this.tags = immutableCopyOf(builder.tags);
        this.sequence = builder.sequence;
        this.sid = builder.sid;
        setBuilder(builder);
    }

    /**
     * This Builder has no copy constructor, so a changed Monitor must be rebuilt field by field.
     */
    public static final class Builder extends Message.Builder<Monitor> {
        public Long pvid;
        public Long ts;
        public String page;
        public String metric_name;
        public Double metric_value;
        public List<MapFieldEntry> tags;
        public Long sequence;
        public Long sid;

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

        public Builder metric_name(String metric_name) {
            this.metric_name = metric_name;
            return this;
        }

        public Builder metric_value(Double metric_value) {
            this.metric_value = metric_value;
            return this;
        }

        /**
         * A list with a null element fails here through checkForNulls, before build is reached.
         */
        public Builder tags(List<MapFieldEntry> tags) {
            this.tags = checkForNulls(tags);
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

        /**
         * build validates nothing; a Monitor without metric_name or metric_value still builds.
         */
        @Override
        public Monitor build() {
            return new Monitor(this);
        }
    }
}
