package ctrip.android.jivesoftware.smack.tcp;

import ctrip.android.jivesoftware.smack.ConnectionConfiguration;

/**
 * Configuration of an XMPPTCPConnection. CLIENT_RESOURCE is the resource the IM client binds
 * (set by the SDK before it builds a configuration).
 */
public class XMPPTCPConnectionConfiguration extends ConnectionConfiguration {

    public static String CLIENT_RESOURCE = "";

    private XMPPTCPConnectionConfiguration(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder extends ConnectionConfiguration.Builder<Builder, XMPPTCPConnectionConfiguration> {

        private Builder() {
        }

        @Override
        public XMPPTCPConnectionConfiguration build() {
            return new XMPPTCPConnectionConfiguration(this);
        }
    }
}
