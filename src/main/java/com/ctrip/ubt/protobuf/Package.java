/*
 * Data classes for a batch and its sub-packages. Each SubPack carries one Common and two lists,
 * metric and monitor; UBTMobileAgent fills exactly one of them per sub-package. Null lists from
 * the builder or constructor become empty lists, so readers can iterate without null checks,
 * though common can still be null.
 */
package com.ctrip.ubt.protobuf;

import java.util.ArrayList;
import java.util.List;

/**
 * A batch of UBT sub-packages, each holding the common fields and its metrics and monitors.
 */
public class Package {
    public final List<SubPack> part;

    public Package(List<SubPack> part) {
        this.part = part == null ? new ArrayList<SubPack>() : part;
    }

    public static class SubPack {
        public final Common common;
        public final List<UserMetric> metric;
        public final List<UserMetric> monitor;

        private SubPack(Builder builder) {
            this.common = builder.common;
            // Lists given to the builder are kept without copying, so the SubPack shares them with
            // whoever built it.
            this.metric = builder.metric == null ? new ArrayList<UserMetric>() : builder.metric;
            this.monitor = builder.monitor == null ? new ArrayList<UserMetric>() : builder.monitor;
        }

        @Override
        public String toString() {
            return "SubPack{common=" + common + ", metric=" + metric + ", monitor=" + monitor + "}";
        }

        public static final class Builder {
            private Common common;
            private List<UserMetric> metric;
            private List<UserMetric> monitor;

            public Builder common(Common common) {
                this.common = common;
                return this;
            }

            public Builder metric(List<UserMetric> metric) {
                this.metric = metric;
                return this;
            }

            public Builder monitor(List<UserMetric> monitor) {
                this.monitor = monitor;
                return this;
            }

            public SubPack build() {
                return new SubPack(this);
            }
        }
    }
}
