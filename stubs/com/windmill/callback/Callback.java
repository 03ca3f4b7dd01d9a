// Stand-in for the Windmill HTTP helper (com.windmill), which is not served: parseResponse runs on
// OkHttp's worker thread; onStart on the caller's thread; onSuccess and onError on the main thread.
package com.windmill.callback;

import com.windmill.response.WindmillResponse;

public abstract class Callback<T> {

    public void onStart() {
    }

    public abstract T parseResponse(WindmillResponse response) throws Exception;

    public abstract void onSuccess(T result);

    public abstract void onError();
}
