/*
 * Wraps one payload as a Wire message with two fields: a nested Header message and the data bytes
 * as an okio ByteString. Header is built and encoded as its own message inside MobData, and both
 * are immutable once their Builders build them.
 */
package com.ctrip.ubt.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import okio.ByteString;

import static com.squareup.wire.Message.Datatype.BYTES;
import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.STRING;

/**
 * The payload of one frame to the collector: a header, then the package, gzipped and encrypted.
 */
public final class MobData extends Message {
    private static final long serialVersionUID = 0L;

    /**
     * The type is left at its default, so Wire treats the field as a nested message of the field's
     * own class.
     */
    @ProtoField(tag = 1)
    public final Header header;

    /**
     * Holds the bytes as given; the builder neither copies nor checks them, and a ByteString
     * cannot be changed after creation.
     */
    @ProtoField(tag = 2, type = BYTES)
    public final ByteString data;

    private MobData(Builder builder) {
        this.header = builder.header;
        this.data = builder.data;
        setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<MobData> {
        public Header header;
        public ByteString data;

        public Builder header(Header header) {
            this.header = header;
            return this;
        }

        public Builder data(ByteString data) {
            this.data = data;
            return this;
        }

        @Override
        public MobData build() {
            return new MobData(this);
        }
    }

    /**
     * Type, serial number, visitor id and send time of the payload.
     */
    public static final class Header extends Message {
        private static final long serialVersionUID = 0L;

        /**
         * Tags 1 to 4 here are numbered apart from MobData's own tags, since Header is a separate
         * message.
         */
        @ProtoField(tag = 1, type = INT32)
        public final Integer type;

        @ProtoField(tag = 2, type = INT64)
        public final Long serialno;

        @ProtoField(tag = 3, type = STRING)
        public final String vid;

        @ProtoField(tag = 4, type = INT64)
        public final Long sendts;

        private Header(Builder builder) {
            this.type = builder.type;
            this.serialno = builder.serialno;
            this.vid = builder.vid;
            this.sendts = builder.sendts;
            setBuilder(builder);
        }

        /**
         * This Builder has no copy constructor, so each header is built from scratch.
         */
        public static final class Builder extends Message.Builder<Header> {
            public Integer type;
            public Long serialno;
            public String vid;
            public Long sendts;

            public Builder type(Integer type) {
                this.type = type;
                return this;
            }

            public Builder serialno(Long serialno) {
                this.serialno = serialno;
                return this;
            }

            public Builder vid(String vid) {
                this.vid = vid;
                return this;
            }

            public Builder sendts(Long sendts) {
                this.sendts = sendts;
                return this;
            }

            @Override
            public Header build() {
                return new Header(this);
            }
        }
    }
}
