/*
 * Nests a send's records two levels deep: Package holds a list of SubPack, and each SubPack pairs
 * one Common with seven record lists (pv, action, trace, metric, monitor, hybrid, malfunction).
 * Both are immutable Wire messages whose constructors copy every list through immutableCopyOf.
 * SubPack's copying Builder uses copyOf instead, so lists taken from a built SubPack can be edited
 * in the builder and rebuilt without touching the original.
 */
package com.ctrip.ubt.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Label.REPEATED;

/**
 * The records of one send, in sub packs that share their common fields.
 */
public final class Package extends Message {
    private static final long serialVersionUID = 0L;

    /**
     * Each SubPack goes out as one tag 1 entry, in list order; an empty list writes nothing for
     * this field.
     */
    @ProtoField(tag = 1, label = REPEATED, messageType = SubPack.class)
    public final List<SubPack> part;

    private Package(Builder builder) {
        this.part = immutableCopyOf(builder.part);
        setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<Package> {
        public List<SubPack> part;

        public Builder part(List<SubPack> part) {
            this.part = checkForNulls(part);
            return this;
        }

        @Override
        public Package build() {
            return new Package(this);
        }
    }

    /**
     * The common fields and the records that share them.
     */
    public static final class SubPack extends Message {
        private static final long serialVersionUID = 0L;

        /**
         * common is kept by reference, since a built Common has final fields and immutable lists;
         * one instance can back several SubPacks.
         */
        @ProtoField(tag = 1)
        public final Common common;

        /**
         * Tags 2 to 8 give each record type its own repeated field, so a SubPack with two page
         * views and one action encodes two tag 2 entries and one tag 3 entry, and the five unused
         * lists encode nothing.
         */
        @ProtoField(tag = 2, label = REPEATED, messageType = PageView.class)
        public final List<PageView> pv;

        @ProtoField(tag = 3, label = REPEATED, messageType = UserAction.class)
        public final List<UserAction> action;

        @ProtoField(tag = 4, label = REPEATED, messageType = UserTrace.class)
        public final List<UserTrace> trace;

        @ProtoField(tag = 5, label = REPEATED, messageType = UserMetric.class)
        public final List<UserMetric> metric;

        @ProtoField(tag = 6, label = REPEATED, messageType = Monitor.class)
        public final List<Monitor> monitor;

        @ProtoField(tag = 7, label = REPEATED, messageType = Hybrid.class)
        public final List<Hybrid> hybrid;

        @ProtoField(tag = 8, label = REPEATED, messageType = Malfunction.class)
        public final List<Malfunction> malfunction;

        private SubPack(Builder builder) {
            this.common = builder.common;
            this.pv = immutableCopyOf(builder.pv);
            this.action = immutableCopyOf(builder.action);
            this.trace = immutableCopyOf(builder.trace);
            this.metric = immutableCopyOf(builder.metric);
            this.monitor = immutableCopyOf(builder.monitor);
            this.hybrid = immutableCopyOf(builder.hybrid);
            this.malfunction = immutableCopyOf(builder.malfunction);
            setBuilder(builder);
        }

        public static final class Builder extends Message.Builder<SubPack> {
            public Common common;
            public List<PageView> pv;
            public List<UserAction> action;
            public List<UserTrace> trace;
            public List<UserMetric> metric;
            public List<Monitor> monitor;
            public List<Hybrid> hybrid;
            public List<Malfunction> malfunction;

            public Builder() {
            }

            /**
             * A null message returns an empty builder; otherwise common is shared and each list is
             * copied, so adding to builder.pv does not change message.pv.
             */
            public Builder(SubPack message) {
                super(message);
                if (message == null) return;
                this.common = message.common;
                this.pv = copyOf(message.pv);
                this.action = copyOf(message.action);
                this.trace = copyOf(message.trace);
                this.metric = copyOf(message.metric);
                this.monitor = copyOf(message.monitor);
                this.hybrid = copyOf(message.hybrid);
                this.malfunction = copyOf(message.malfunction);
            }

            public Builder common(Common common) {
                this.common = common;
                return this;
            }

            /**
             * Every list setter passes through checkForNulls, which throws on a null element; a
             * null list itself is accepted.
             */
            public Builder pv(List<PageView> pv) {
                this.pv = checkForNulls(pv);
                return this;
            }

            public Builder action(List<UserAction> action) {
                this.action = checkForNulls(action);
                return this;
            }

            public Builder trace(List<UserTrace> trace) {
                this.trace = checkForNulls(trace);
                return this;
            }

            public Builder metric(List<UserMetric> metric) {
                this.metric = checkForNulls(metric);
                return this;
            }

            public Builder monitor(List<Monitor> monitor) {
                this.monitor = checkForNulls(monitor);
                return this;
            }

            public Builder hybrid(List<Hybrid> hybrid) {
                this.hybrid = checkForNulls(hybrid);
                return this;
            }

            public Builder malfunction(List<Malfunction> malfunction) {
                this.malfunction = checkForNulls(malfunction);
                return this;
            }

            /**
             * build adds no check that common is set or that any list holds records.
             */
            @Override
            public SubPack build() {
                return new SubPack(this);
            }
        }
    }
}
