/*
 * Decides whether an image URL is on a recognised image host and, on newer Android versions, turns
 * it into a webp request by appending a suffix. isWebpUrl does the host and extension matching,
 * getWebpUrl adds the SDK check and builds the new URL, and getHostIpConnection copies the URL's
 * host into the Host request header.
 */
package android.common.lib.imageloader.utils;

import android.os.Build;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URL;

public class WebpSupportUtils {
    public static final String DIMG04_IP_HOST = "dimg04.imgcdn.example";
    public static final String IMAGES4_IP_HOST = "images4.imgcdn.example";
    public static final String YOUIMG1_IP_HOST = "youimg1.imgcdn.example";
    public static final String WEBP_SUPPORT_POSTFIX_PNG = "PNG";
    public static final String WEBP_SUPPORT_POSTFIX_JPEG = "JPEG";
    public static final String WEBP_SUPPORT_POSTFIX_JPG = "JPG";
    public static final String WEBP_URL_KEY1 = "images4.imgcdn.example";
    public static final String WEBP_URL_KEY2_HEAD = "dimg";
    public static final String WEBP_URL_KEY2_TAIL = ".imgcdn.example";
    public static final String WEBP_URL_KEY3 = "youimg1.imgcdn.example";

    public static final String WEBP_URL_SUFFIX = "_.webp";
    public static final String NEW_URL_SUPPORT = "?proc=aicp";


    /**
     * @param url
     * @return if is webp url return url+"_.webp", else return url
     */
    public static String getWebpUrl(String url) {
        // SDK_INT above 16 means API 17 or later; older devices and rejected hosts get the url
        // unchanged, otherwise a matching url becomes url followed by "_.webp".
        if (android.os.Build.VERSION.SDK_INT > 16 && isWebpUrl(url)) {
            return url + WEBP_URL_SUFFIX;
        }
        return url;
    }

    /**
     * Returns the same connection it was given; an empty host leaves the Host header unset.
     */
    public static HttpURLConnection getHostIpConnection(HttpURLConnection conn, URL url) {
        String host = url.getHost();
        if (!TextUtils.isEmpty(host)) {
            conn.setRequestProperty("Host", host);
        }
        return conn;
    }

    /**
     * Checks whether the url points to an image host that can serve a webp rendition:
     * the fixed hosts, or a numbered host (01 to 20) with a png/jpeg/jpg extension.
     */
    public static boolean isWebpUrl(String url) {
        boolean iswebpUrl = false;
        // The fixed hosts are accepted with any extension; a null url throws NullPointerException
        // here.
        if (url.contains(WEBP_URL_KEY1) || url.contains(WEBP_URL_KEY3)) {
            iswebpUrl = true;
        } else if (url.contains(WEBP_URL_KEY2_HEAD) && url.contains(WEBP_URL_KEY2_TAIL)) {
            // Only the text after the final dot counts as the extension, so a trailing query such
            // as "a.png?w=1" fails the check.
            String string[] = url.split("\\.");
            if (string == null || string.length < 1) {
                return false;
            }
            if (string[string.length - 1].equalsIgnoreCase(WEBP_SUPPORT_POSTFIX_PNG) || string[string.length - 1].equalsIgnoreCase(WEBP_SUPPORT_POSTFIX_JPEG) || string[string.length - 1].equalsIgnoreCase(WEBP_SUPPORT_POSTFIX_JPG)) {
                String[] splitString = url.split(WEBP_URL_KEY2_HEAD);
                if (splitString == null || splitString.length < 2) {
                    return false;
                }
                String num = splitString[1];
                int dimgNumber = 0;
                // A non-numeric or too-short suffix throws, is caught and leaves 0, which fails
                // the 1 to 20 range check.
                try {
                    dimgNumber = Integer.valueOf(num.substring(0, 2));
                } catch (Exception e) {
                }
                if (dimgNumber >= 1 && dimgNumber <= 20) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(WEBP_URL_KEY2_HEAD).append(num.substring(0, 2)).append(WEBP_URL_KEY2_TAIL);
                    // Rebuilding "dimg" + digits + tail makes sure the number is followed directly
                    // by the host tail, so "dimg04x.imgcdn.example" is rejected.
                    if (url.contains(sb.toString())) {
                        iswebpUrl = true;
                    }
                }
            }
        }
        return iswebpUrl;
    }
}
