/*
 * Chooses the XMPP host and domain from the environment type in the SDK options, with a fixed port
 * of 5222. getXmppHost and getXmppDomain each read IMSDK.getSDKOptions() on every call. They
 * therefore follow whatever environment is set at that moment, and the options must be present
 * first. Any environment without its own case ends on production.
 */
package ctrip.android.imlib.sdk.config;

import ctrip.android.imlib.sdk.IMSDK;
import ctrip.android.imlib.sdk.db.util.IMLogger;

public class IMXmppConfig {
    private static IMLogger logger = IMLogger.getLogger(IMXmppConfig.class);

    private static final String ENV_DOMAIN_FAT = "im.fat.example";

    private static final String ENV_DOMAIN_UAT = "im.uat.example";

    private static final String ENV_DOMAIN_PRD = "im.prd.example";

    private static final int XMPP_PORT = 5222;

    public IMXmppConfig() {
    }

    public static int getXmppPort() {
        return XMPP_PORT;
    }

    /**
     * LPT is the one case that takes a literal host instead of an IMSDKConfig getter. Both the
     * starting value and the default branch make production the fallback.
     */
    public static String getXmppHost() {
        String host = IMSDKConfig.getEnvHostPrdForOpenim();

        IMSDKOptions options = IMSDK.getSDKOptions();
        switch (options.envType) {
            case FAT:
                host = IMSDKConfig.getEnvHostFatForOpenim();
                break;
            case LPT:
                host = "10.8.153.86";
                break;
            case UAT:
                host = IMSDKConfig.getEnvHostUatForOpenim();
                break;
            case PRD:
                host = IMSDKConfig.getEnvHostPrdForOpenim();
                break;
            default:
                host = IMSDKConfig.getEnvHostPrdForOpenim();
        }

        logger.d("xmpp host is : " + host);
        return host;
    }

    /**
     * Unlike getXmppHost, LPT gets no value of its own here, so an LPT connection pairs its
     * literal host with ENV_DOMAIN_PRD.
     */
    public static String getXmppDomain() {
        String domain = ENV_DOMAIN_PRD;

        IMSDKOptions options = IMSDK.getSDKOptions();
        switch (options.envType) {
            case FAT:
                domain = ENV_DOMAIN_FAT;
                break;
            case LPT:
                // LPT keeps the production domain
                break;
            case UAT:
                domain = ENV_DOMAIN_UAT;
                break;
            case PRD:
                domain = ENV_DOMAIN_PRD;
                break;
            default:
                domain = ENV_DOMAIN_PRD;
        }

        logger.d("xmpp domain is : " + domain);
        return domain;
    }

}
