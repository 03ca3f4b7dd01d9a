// Stand-in for the Crosswalk (org.xwalk.core) web runtime, which is not served: an
// android.webkit.WebView that applies XWalkPreferences, reports loads to an XWalkResourceClient and
// exposes the methods marked with org.xwalk.core.JavascriptInterface to the page.
package org.xwalk.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * In this stub the page can reach only public methods that take exactly two String arguments and
 * are marked with org.xwalk.core.JavascriptInterface, and each call passes an (option, callbackId)
 * pair built from the page's arguments, unlike Crosswalk, which also exposes marked methods with
 * other signatures.
 */
public class XWalkView extends WebView {
    private static final String BRIDGE_PREFIX = "__xwalk_";

    private XWalkResourceClient mResourceClient;
    private final Map<String, Object> mInterfaces = new LinkedHashMap<>();

    public XWalkView(Context context) {
        super(context);
        init();
    }

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * This stub never reads ANIMATABLE_XWALK_VIEW, so setting it changes nothing here, while
     * Crosswalk uses it to render through a TextureView instead of a SurfaceView.
     */
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(
                XWalkPreferences.getBooleanValue(XWalkPreferences.JAVASCRIPT_CAN_OPEN_WINDOW));
        settings.setSupportMultipleWindows(
                XWalkPreferences.getBooleanValue(XWalkPreferences.SUPPORT_MULTIPLE_WINDOWS));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(
                    XWalkPreferences.getBooleanValue(XWalkPreferences.REMOTE_DEBUGGING));
        }
        super.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                injectInterfaces();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                injectInterfaces();
                if (mResourceClient != null) {
                    mResourceClient.onLoadFinished(XWalkView.this, url);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return mResourceClient == null ? null
                        : mResourceClient.shouldInterceptLoadRequest(XWalkView.this, url);
            }
        });
    }

    public void setResourceClient(XWalkResourceClient client) {
        mResourceClient = client;
    }

    /**
     * Loads url when content is null, else shows content as the page at url.
     */
    public void load(String url, String content) {
        if (content == null) {
            loadUrl(url);
        } else {
            loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
        }
    }

    /**
     * The object is registered under name as it is; a second object under a prefixed name carries
     * the calls of the functions that injectInterfaces defines on window[name].
     */
    @Override
    public void addJavascriptInterface(Object object, String name) {
        mInterfaces.put(name, object);
        super.addJavascriptInterface(object, name);
        super.addJavascriptInterface(new Bridge(object), BRIDGE_PREFIX + name);
    }

    private void injectInterfaces() {
        for (Map.Entry<String, Object> entry : mInterfaces.entrySet()) {
            JSONArray names = new JSONArray();
            for (Method method : entry.getValue().getClass().getMethods()) {
                if (method.isAnnotationPresent(JavascriptInterface.class)) {
                    names.put(method.getName());
                }
            }
            String script = "(function(){var b=window[" + JSONObject.quote(BRIDGE_PREFIX + entry.getKey()) + "];"
                    + "if(!b)return;var o={};" + names + ".forEach(function(m){o[m]=function(a,c){"
                    + "return b.invoke(m,a==null?'':(typeof a==='string'?a:JSON.stringify(a)),c==null?'':String(c));};});"
                    + "try{window[" + JSONObject.quote(entry.getKey()) + "]=o;}catch(e){}})();";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                evaluateJavascript(script, null);
            } else {
                loadUrl("javascript:" + script);
            }
        }
    }

    /**
     * Calls the marked method of the given name with the page's (option, callbackId) pair and
     * hands its return value (if any) back to the page.
     */
    private static class Bridge {
        private final Object mTarget;

        Bridge(Object target) {
            mTarget = target;
        }

        @android.webkit.JavascriptInterface
        public String invoke(String method, String option, String callbackId) {
            try {
                Method m = mTarget.getClass().getMethod(method, String.class, String.class);
                if (m.isAnnotationPresent(JavascriptInterface.class)) {
                    Object result = m.invoke(mTarget, option, callbackId);
                    return result == null ? null : String.valueOf(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
