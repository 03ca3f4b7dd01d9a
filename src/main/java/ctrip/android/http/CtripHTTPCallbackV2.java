package ctrip.android.http;

import java.io.IOException;

/**
 * Result of one HTTP call made through CtripHTTPClientV2: either a failure or a successful
 * response.
 */
public interface CtripHTTPCallbackV2 {

    void onFailure(CtripHttpFailure failure);

    void onResponse(CtripHttpResponse response) throws IOException;
}
