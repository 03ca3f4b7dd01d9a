// Stand-in for the Crosswalk (org.xwalk.core) web runtime, which is not served: receives the load
// events of an XWalkView and may answer its resource requests itself.
package org.xwalk.core;

import android.webkit.WebResourceResponse;

public class XWalkResourceClient {

    public XWalkResourceClient(XWalkView view) {
    }

    public void onLoadFinished(XWalkView view, String url) {
    }

    /**
     * Returns the response for url, or null to let the view fetch it.
     */
    public WebResourceResponse shouldInterceptLoadRequest(XWalkView view, String url) {
        return null;
    }
}
