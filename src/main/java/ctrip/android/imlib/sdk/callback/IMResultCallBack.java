package ctrip.android.imlib.sdk.callback;

/**
 * Outcome of an asynchronous SDK call: a code, the result (may be null) and the exception, if any.
 */
public interface IMResultCallBack<T> {

    enum ErrorCode {
        SUCCESS,
        FAILED,
        EXCEPTION,
        FINISHED
    }

    void onResult(ErrorCode errorCode, T result, Exception exception);
}
