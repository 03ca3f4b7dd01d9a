/*
 * Immutable record of a single metric reading, put together with the nested Builder. Each Builder
 * setter stores one value and returns the same Builder so calls chain, and build copies the values
 * held at that moment into a new UserMetric. Every field may be left unset and then stays null,
 * except tags, which the constructor replaces with an empty list when none was given. toString
 * prints all fields in one line for logging.
 */
package com.ctrip.ubt.protobuf;

import java.util.ArrayList;
import java.util.List;

/**
 * One metric value of a page view (name, value, tags and the page it belongs to).
 */
public class UserMetric {
    public final Long ts;
    public final Long sid;
    public final Long pvid;
    public final String page;
    public final String metric_name;
    public final Double metric_value;
    public final Integer realtime;
    public final List<MapFieldEntry> tags;

    private UserMetric(Builder builder) {
        this.ts = builder.ts;
        this.sid = builder.sid;
        this.pvid = builder.pvid;
        this.page = builder.page;
        this.metric_name = builder.metric_name;
        this.metric_value = builder.metric_value;
        this.realtime = builder.realtime;
        // The list given to Builder.tags is kept as the same object, so later changes to it show
        // in the built metric, and metrics built from one Builder share that list.
        this.tags = builder.tags == null ? new ArrayList<MapFieldEntry>() : builder.tags;
    }

    @Override
    public String toString() {
        return "UserMetric{name=" + metric_name + ", value=" + metric_value + ", page=" + page + ", pvid=" + pvid
                + ", sid=" + sid + ", ts=" + ts + ", realtime=" + realtime + ", tags=" + tags + "}";
    }

    public static final class Builder {
        private Long ts;
        private Long sid;
        private Long pvid;
        private String page;
        private String metric_name;
        private Double metric_value;
        private Integer realtime;
        private List<MapFieldEntry> tags;

        public Builder ts(Long ts) {
            this.ts = ts;
            return this;
        }

        public Builder sid(Long sid) {
            this.sid = sid;
            return this;
        }

        public Builder pvid(Long pvid) {
            this.pvid = pvid;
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

        public Builder realtime(Integer realtime) {
            this.realtime = realtime;
            return this;
        }

        public Builder tags(List<MapFieldEntry> tags) {
            this.tags = tags;
            return this;
        }

        /**
         * Can be called any number of times; each call reads the Builder's values at that moment.
         */
        public UserMetric build() {
            return new UserMetric(this);
        }
    }
}
