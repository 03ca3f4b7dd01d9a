// Stand-in for the Windmill HTTP helper (com.windmill), which is not served: the OkHttp response a
// callback parses.
package com.windmill.response;

import okhttp3.Response;

public class WindmillResponse {
    public final Response httpResponse;

    public WindmillResponse(Response httpResponse) {
        this.httpResponse = httpResponse;
    }
}
