/*
 * Holds the shared fields of a sub pack as an immutable Wire message, made only through its
 * Builder, whose values build copies into the instance. The list fields are copied by
 * immutableCopyOf, and equals and hashCode cover all five fields, so two Commons built from the
 * same values match as map keys.
 */
package com.ctrip.ubt.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REPEATED;

/**
 * The fields that a sub pack's records share: the agent (device) map, the app id, the client id,
 * the visitor id and the custom variables. Equal values are one key when records are grouped.
 */
public final class Common extends Message {
    private static final long serialVersionUID = 0L;

    /**
     * Tag numbers, not field names, identify each field on the wire and must match the collector's
     * schema; agent and custvars go out as repeated key/value entries.
     */
    @ProtoField(tag = 1, label = REPEATED, messageType = MapFieldEntry.class)
    public final List<MapFieldEntry> agent;

    @ProtoField(tag = 2, type = STRING)
    public final String appid;

    @ProtoField(tag = 3, type = STRING)
    public final String cid;

    @ProtoField(tag = 4, type = STRING)
    public final String vid;

    @ProtoField(tag = 5, label = REPEATED, messageType = MapFieldEntry.class)
    public final List<MapFieldEntry> custvars;

    private Common(Builder builder) {
        this.agent = immutableCopyOf(builder.agent);
        this.appid = builder.appid;
        this.cid = builder.cid;
        this.vid = builder.vid;
        this.custvars = immutableCopyOf(builder.custvars);
        setBuilder(builder);
    }

    /**
     * Lists compare element by element, so the same entries in another order make two Commons
     * unequal.
     */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Common)) return false;
        Common o = (Common) other;
        return equals(agent, o.agent) && equals(appid, o.appid) && equals(cid, o.cid)
                && equals(vid, o.vid) && equals(custvars, o.custvars);
    }

    /**
     * Example: with a null appid, cid and vid the result is agentHash*37^4 + custvarsHash, since
     * each null string adds 0; overflow just wraps.
     */
    @Override
    public int hashCode() {
        int result = agent.hashCode();
        result = result * 37 + (appid != null ? appid.hashCode() : 0);
        result = result * 37 + (cid != null ? cid.hashCode() : 0);
        result = result * 37 + (vid != null ? vid.hashCode() : 0);
        return result * 37 + custvars.hashCode();
    }

    public static final class Builder extends Message.Builder<Common> {
        public List<MapFieldEntry> agent;
        public String appid;
        public String cid;
        public String vid;
        public List<MapFieldEntry> custvars;

        /**
         * checkForNulls rejects a list that holds a null element; a null list itself is accepted.
         */
        public Builder agent(List<MapFieldEntry> agent) {
            this.agent = checkForNulls(agent);
            return this;
        }

        public Builder appid(String appid) {
            this.appid = appid;
            return this;
        }

        public Builder cid(String cid) {
            this.cid = cid;
            return this;
        }

        public Builder vid(String vid) {
            this.vid = vid;
            return this;
        }

        public Builder custvars(List<MapFieldEntry> custvars) {
            this.custvars = checkForNulls(custvars);
            return this;
        }

        @Override
        public Common build() {
            return new Common(this);
        }
    }
}
