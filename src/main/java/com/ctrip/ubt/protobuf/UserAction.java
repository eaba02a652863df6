/*
 * Defines the protobuf message for one user action on a page target, encoded and decoded by Wire
 * through the ProtoField annotations on its final public fields. Values are collected in the
 * mutable nested Builder, either field by field or copied from an existing message, and build()
 * turns them into an immutable UserAction. The private constructor is the only way in, so every
 * instance comes from Builder.build().
 */
package com.ctrip.ubt.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REPEATED;

/**
 * A user action (a tap) on a target of a page.
 */
public final class UserAction extends Message {
    private static final long serialVersionUID = 0L;

    /**
     * Tag numbers, not field names, identify each value in the encoded bytes, so tags 1 to 9 must
     * keep their numbers for data that is already encoded. Boxed types let null mean the field was
     * never set.
     */
    @ProtoField(tag = 1, type = INT64)
    public final Long pvid;

    @ProtoField(tag = 2, type = INT64)
    public final Long ts;

    @ProtoField(tag = 3, type = STRING)
    public final String page;

    @ProtoField(tag = 4, type = STRING)
    public final String action_code;

    @ProtoField(tag = 5, type = STRING)
    public final String target;

    @ProtoField(tag = 6, type = STRING)
    public final String category;

    /**
     * REPEATED makes extra_data an ordered list of MapFieldEntry messages. Nothing here removes
     * entries that share a key.
     */
    @ProtoField(tag = 7, label = REPEATED, messageType = MapFieldEntry.class)
    public final List<MapFieldEntry> extra_data;

    @ProtoField(tag = 8, type = INT64)
    public final Long sequence;

    @ProtoField(tag = 9, type = INT64)
    public final Long sid;

    private UserAction(Builder builder) {
        this.pvid = builder.pvid;
        this.ts = builder.ts;
        this.page = builder.page;
        this.action_code = builder.action_code;
        this.target = builder.target;
        this.category = builder.category;
        // Unlike the scalar fields, the list is passed through immutableCopyOf rather than
        // assigned directly from the builder.
        this.extra_data = immutableCopyOf(builder.extra_data);
        this.sequence = builder.sequence;
        this.sid = builder.sid;
        // Hands the builder to the Message base class, which runs after all fields are assigned.
        setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<UserAction> {
        public Long pvid;
        public Long ts;
        public String page;
        public String action_code;
        public String target;
        public String category;
        public List<MapFieldEntry> extra_data;
        public Long sequence;
        public Long sid;

        public Builder() {
        }

        public Builder(UserAction message) {
            // super(message) runs before the null check, so the base builder also receives a null
            // message and must accept it. A null message yields an empty builder.
            super(message);
            if (message == null) return;
            this.pvid = message.pvid;
            this.ts = message.ts;
            this.page = message.page;
            this.action_code = message.action_code;
            this.target = message.target;
            this.category = message.category;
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

        public Builder action_code(String action_code) {
            this.action_code = action_code;
            return this;
        }

        public Builder target(String target) {
            this.target = target;
            return this;
        }

        public Builder category(String category) {
            this.category = category;
            return this;
        }

        public Builder extra_data(List<MapFieldEntry> extra_data) {
            // checkForNulls rejects lists that hold null elements, so a bad entry fails here
            // rather than at encode time.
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

        @Override
        public UserAction build() {
            // No field is required or validated, so a message with every field null can be built.
            return new UserAction(this);
        }
    }
}
