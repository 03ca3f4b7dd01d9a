/*
 * Holds one connection's settings, fixed at construction and copied from a self-typed Builder. A
 * concrete subclass pairs its own Builder subclass with its own configuration and implements
 * build, and the builder's setters return that subclass type so calls chain. Defaults are port
 * 5222, SecurityMode.ifpossible and the debugger off; host, domain, credentials and resource stay
 * null unless set.
 */
package ctrip.android.jivesoftware.smack;

/**
 * Settings of a connection: server host and port, XMPP domain, credentials, resource and the
 * security mode. isDebug switches the file log of the debugger (smackx.debugger.android.Logger).
 */
public abstract class ConnectionConfiguration {

    /** Set from the last configuration built with the debugger enabled or disabled. */
    public static boolean isDebug = false;

    public enum SecurityMode {
        required,
        ifpossible,
        disabled
    }

    /**
     * Final fields make a built configuration read-only, and the getters expose them unchanged.
     */
    protected final String host;
    protected final int port;
    protected final String xmppDomain;
    protected final String username;
    protected final String password;
    protected final String resource;
    protected final SecurityMode securityMode;
    protected final boolean debuggerEnabled;

    /**
     * Copies the builder's values, so later changes to the builder do not alter this
     * configuration.
     */
    protected ConnectionConfiguration(Builder<?, ?> builder) {
        this.host = builder.host;
        this.port = builder.port;
        this.xmppDomain = builder.xmppDomain;
        this.username = builder.username;
        this.password = builder.password;
        this.resource = builder.resource;
        this.securityMode = builder.securityMode;
        this.debuggerEnabled = builder.debuggerEnabled;
        isDebug = builder.debuggerEnabled;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getXmppDomain() {
        return xmppDomain;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getResource() {
        return resource;
    }

    public SecurityMode getSecurityMode() {
        return securityMode;
    }

    public boolean isDebuggerEnabled() {
        return debuggerEnabled;
    }

    @SuppressWarnings("unchecked")
    public abstract static class Builder<B extends Builder<B, C>, C extends ConnectionConfiguration> {
        private String host;
        private int port = 5222;
        private String xmppDomain;
        private String username;
        private String password;
        private String resource;
        private SecurityMode securityMode = SecurityMode.ifpossible;
        private boolean debuggerEnabled;

        /**
         * Any CharSequence username is stored as a String; null stays null.
         */
        public B setUsernameAndPassword(CharSequence username, String password) {
            this.username = username == null ? null : username.toString();
            this.password = password;
            return (B) this;
        }

        public B setXmppDomain(String xmppDomain) {
            this.xmppDomain = xmppDomain;
            return (B) this;
        }

        public B setHost(String host) {
            this.host = host;
            return (B) this;
        }

        public B setPort(int port) {
            this.port = port;
            return (B) this;
        }

        public B setResource(String resource) {
            this.resource = resource;
            return (B) this;
        }

        public B setSecurityMode(SecurityMode securityMode) {
            this.securityMode = securityMode;
            return (B) this;
        }

        public B setDebuggerEnabled(boolean debuggerEnabled) {
            this.debuggerEnabled = debuggerEnabled;
            return (B) this;
        }

        /**
         * Each subclass returns its concrete configuration; the protected constructor above takes
         * this builder.
         */
        public abstract C build();
    }
}
