/*
 * An immutable holder of the fields shared by every record in a sub-package, built through its
 * Builder; UBTMobileAgent fills in the app id, both client ids and the meta tags. A missing agent
 * list becomes an empty list, while the three ids may stay null.
 */
package com.ctrip.ubt.protobuf;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields every UBT sub-package carries: app, visitor, client and the agent meta tags.
 */
public class Common {
    public final String appid;
    public final String vid;
    public final String cid;
    public final List<MapFieldEntry> agent;

    private Common(Builder builder) {
        this.appid = builder.appid;
        this.vid = builder.vid;
        this.cid = builder.cid;
        // The list given to the builder is kept as it is, not copied, so later changes made by its
        // owner show through.
        this.agent = builder.agent == null ? new ArrayList<MapFieldEntry>() : builder.agent;
    }

    @Override
    public String toString() {
        return "Common{appid=" + appid + ", vid=" + vid + ", cid=" + cid + ", agent=" + agent + "}";
    }

    /**
     * Each setter returns the builder for chaining; build may be called more than once, and each
     * call makes a new Common from the current values.
     */
    public static final class Builder {
        private String appid;
        private String vid;
        private String cid;
        private List<MapFieldEntry> agent;

        public Builder appid(String appid) {
            this.appid = appid;
            return this;
        }

        public Builder vid(String vid) {
            this.vid = vid;
            return this;
        }

        public Builder cid(String cid) {
            this.cid = cid;
            return this;
        }

        public Builder agent(List<MapFieldEntry> agent) {
            this.agent = agent;
            return this;
        }

        public Common build() {
            return new Common(this);
        }
    }
}
