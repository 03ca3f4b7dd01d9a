/*
 * An IOException that keeps the okhttp Response it was raised for in a public field.
 */
package ctrip.android.http;

import java.io.IOException;

import okhttp3.Response;

public class SOAIOExceptionV2 extends IOException {
    public SOAIOExceptionV2(String detailMessage, Response response) {
        super(detailMessage);
        this.response = response;
    }

    public Response response;
}
