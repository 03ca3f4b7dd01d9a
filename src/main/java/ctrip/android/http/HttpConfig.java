/*
 * Holds the process-wide HTTP setup: URL, header and logger factories, an optional request
 * interceptor and a log switch. init builds a new instance on each call, replacing the previous
 * one. getHttpConfig throws NullPointerException until init has run. SOAHTTPHelperV2 reads the
 * package-private fields directly.
 */
package ctrip.android.http;

public class HttpConfig {

    private static HttpConfig httpConfig;
    IBaseUrlFactory baseUrlFactory;
    IHttpHeaderFactory httpHeaderFactory;
    ILoggerFactory iLoggerFactory;
    IHttpRequestInterceptor httpRequestInterceptor;
    boolean showLog;

    public static void init(IBaseUrlFactory urlFactory, IHttpHeaderFactory headerFactory, ILoggerFactory loggerFactory, IHttpRequestInterceptor httpRequestInterceptor, boolean showLog) {
        httpConfig = new HttpConfig(urlFactory, headerFactory, loggerFactory, httpRequestInterceptor, showLog);
    }

    private HttpConfig(IBaseUrlFactory urlFactory, IHttpHeaderFactory headerFactory, ILoggerFactory loggerFactory, IHttpRequestInterceptor httpRequestInterceptor, boolean canShowLog) {
        this.baseUrlFactory = urlFactory;
        this.httpHeaderFactory = headerFactory;
        this.showLog = canShowLog;
        this.iLoggerFactory = loggerFactory;
        this.httpRequestInterceptor = httpRequestInterceptor;
    }

    boolean canShowLog() {
        return showLog;
    }

    /**
     * Changes the switch on the current instance only; a later init call replaces it.
     */
    public void setShowLog(boolean showLog) {
        this.showLog = showLog;
    }

    public static HttpConfig getHttpConfig() {
        if(httpConfig == null) {
            throw new NullPointerException("Ctrip Http must be inited");
        }
        return httpConfig;
    }

    public IHttpRequestInterceptor getHttpRequestInterceptor() {
        return this.httpRequestInterceptor;
    }
}
