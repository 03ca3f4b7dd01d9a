package ctrip.android.http;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * A successful call and its OkHttp response. The body can be read once, either from the response
 * or through getResponseString.
 */
public class CtripHttpResponse {

    private Call call;
    private Response response;
    private String responseString;

    public Call getCall() {
        return call;
    }

    public void setCall(Call call) {
        this.call = call;
    }

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    /** The body as text; read on first use and kept. */
    public synchronized String getResponseString() throws IOException {
        if (responseString == null && response != null && response.body() != null) {
            responseString = response.body().string();
        }
        return responseString;
    }
}
