/*
 * Keeps one page view as an immutable Wire message with nine fields: pvid, ts, page, duration,
 * prevpvid, prevpage, extra_data, sequence and sid. Only extra_data is a list; the constructor
 * copies it immutably and the copying Builder copies it mutably, so a built view can be rebuilt
 * with changes while the original stays as it was.
 */
package com.ctrip.ubt.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REPEATED;

/**
 * A page view: its id, time, page, time on the page, the page before, extra data, sequence and session id.
 */
public final class PageView extends Message {
    private static final long serialVersionUID = 0L;

    @ProtoField(tag = 1, type = INT64)
    public final Long pvid;

    @ProtoField(tag = 2, type = INT64)
    public final Long ts;

    @ProtoField(tag = 3, type = STRING)
    public final String page;

    /**
     * duration is a plain INT64 with no unit fixed here; the builder accepts any value, including
     * a negative one or null.
     */
    @ProtoField(tag = 4, type = INT64)
    public final Long duration;

    @ProtoField(tag = 5, type = INT64)
    public final Long prevpvid;

    @ProtoField(tag = 6, type = STRING)
    public final String prevpage;

    /**
     * extra_data holds the view's extra map as MapFieldEntry items; keys may repeat, since a list,
     * unlike a map, does not merge duplicates.
     */
    @ProtoField(tag = 7, label = REPEATED, messageType = MapFieldEntry.class)
    public final List<MapFieldEntry> extra_data;

    @ProtoField(tag = 8, type = INT64)
    public final Long sequence;

    @ProtoField(tag = 9, type = INT64)
    public final Long sid;

    private PageView(Builder builder) {
        this.pvid = builder.pvid;
        this.ts = builder.ts;
        this.page = builder.page;
        this.duration = builder.duration;
        this.prevpvid = builder.prevpvid;
        this.prevpage = builder.prevpage;
        this.extra_data = immutableCopyOf(builder.extra_data);
        this.sequence = builder.sequence;
        this.sid = builder.sid;
        setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<PageView> {
        public Long pvid;
        public Long ts;
        public String page;
        public Long duration;
        public Long prevpvid;
        public String prevpage;
        public List<MapFieldEntry> extra_data;
        public Long sequence;
        public Long sid;

        public Builder() {
        }

        /**
         * Copies all nine fields, extra_data through copyOf, so replacing or editing the builder's
         * extra_data list leaves the source view unchanged. A null message gives an empty builder.
         */
        public Builder(PageView message) {
            super(message);
            if (message == null) return;
            this.pvid = message.pvid;
            this.ts = message.ts;
            this.page = message.page;
            this.duration = message.duration;
            this.prevpvid = message.prevpvid;
            this.prevpage = message.prevpage;
            this.extra_data = copyOf(message.extra_data);
            this.sequence = message.sequence;
            this.sid = message.sid;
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

        public Builder duration(Long duration) {
            this.duration = duration;
            return this;
        }

        public Builder prevpvid(Long prevpvid) {
            this.prevpvid = prevpvid;
            return this;
        }

        public Builder prevpage(String prevpage) {
            this.prevpage = prevpage;
            return this;
        }

        /**
         * A list with a null element throws from checkForNulls; passing null clears the field.
         */
        public Builder extra_data(List<MapFieldEntry> extra_data) {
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

        /**
         * build copies the builder's current values, so the same builder can be changed and built
         * again for the next view without altering the first.
         */
        @Override
        public PageView build() {
            return new PageView(this);
        }
    }
}
