/*
 * Stores one key and value as an immutable Wire message. Common's list equality calls this class's
 * equals entry by entry, so these two methods decide when Commons match.
 */
package com.ctrip.ubt.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.STRING;

/**
 * One key and value of a string map (agent, custvars, extra data, tags).
 */
public final class MapFieldEntry extends Message {
    private static final long serialVersionUID = 0L;

    @ProtoField(tag = 1, type = STRING)
    public final String key;

    @ProtoField(tag = 2, type = STRING)
    public final String value;

    private MapFieldEntry(Builder builder) {
        this.key = builder.key;
        this.value = builder.value;
        setBuilder(builder);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof MapFieldEntry)) return false;
        MapFieldEntry o = (MapFieldEntry) other;
        return equals(key, o.key) && equals(value, o.value);
    }

    /**
     * Example: key "k" with a null value hashes to "k".hashCode()*37 + 0 = 107*37 = 3959. Equal
     * key and value always give equal hashes.
     */
    @Override
    public int hashCode() {
        return (key != null ? key.hashCode() : 0) * 37 + (value != null ? value.hashCode() : 0);
    }

    public static final class Builder extends Message.Builder<MapFieldEntry> {
        public String key;
        public String value;

        /**
         * Neither builder method checks for null, so an entry may carry a null key or value.
         */
        public Builder key(String key) {
            this.key = key;
            return this;
        }

        public Builder value(String value) {
            this.value = value;
            return this;
        }

        @Override
        public MapFieldEntry build() {
            return new MapFieldEntry(this);
        }
    }
}
