package android.common.lib.permission;

import android.content.Context;

/**
 * Explains denied permissions to the user before asking; must end by calling request.execute() or
 * request.cancel().
 */
public interface IRationale<T> {
    void showRationale(Context context, T data, IRequest request);
}
