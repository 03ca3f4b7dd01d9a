package ctrip.android.http;

/**
 * Gives the base URL a request path is appended to.
 */
public interface IBaseUrlFactory {

    String getBaseUrl(String pathUrl, boolean https);
}
