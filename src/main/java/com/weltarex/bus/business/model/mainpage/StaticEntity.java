/*
 * Wraps today's charts in the BusinessResponse envelope, whose data is the chart list itself. Each
 * chart has a description and lines, each line a channel name and its time and count points.
 */
package com.weltarex.bus.business.model.mainpage;

import com.weltarex.bus.business.framework.model.BusinessResponse;

import java.util.List;

/**
 * The /chartDetail answer: today's charts, each a line per sales channel with a count per hour.
 */
public class StaticEntity extends BusinessResponse<List<StaticEntity.StaticEntityItem>> {

    /**
     * Implements BaseEntity, so a chart can stand as a row of the home feed.
     */
    public static class StaticEntityItem implements BaseEntity {
        private String chartDesc;
        private List<Channel> chart;

        public String getChartDesc() {
            return chartDesc;
        }

        public List<Channel> getChart() {
            return chart;
        }
    }

    public static class Channel {
        private String channelName;
        private List<TimeCount> channel;

        public String getChannelName() {
            return channelName;
        }

        public List<TimeCount> getChannel() {
            return channel;
        }
    }

    public static class TimeCount {
        /**
         * An int per point, so the hour is a whole number.
         */
        private int time;
        /**
         * A float, so counts are not limited to whole numbers.
         */
        private float count;

        public int getTime() {
            return time;
        }

        public float getCount() {
            return count;
        }
    }
}
