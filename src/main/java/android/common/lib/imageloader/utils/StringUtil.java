/*
 * Small string helpers, where isEmpty treats both null and the zero-length string as empty.
 */
package android.common.lib.imageloader.utils;

public class StringUtil {

    public static boolean isEmpty(String url) {
        if (url == null || url.equals("")) {
            return true;
        }
        return false;
    }

    public static boolean isCtripURL(String url) {
        return false;
    }

}
