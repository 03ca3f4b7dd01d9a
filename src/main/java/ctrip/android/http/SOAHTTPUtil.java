package ctrip.android.http;

/**
 * Builds SOA URLs from a service path.
 */
public class SOAHTTPUtil {

    public static String generateUrl(String path, boolean https) {
        return HttpConfig.getHttpConfig().baseUrlFactory.getBaseUrl(path, https) + path;
    }
}
