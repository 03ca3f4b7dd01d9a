package android.common.lib.permission;

/**
 * Receives the outcome of a PermissionRequest: the granted or the still-denied permissions.
 */
public interface PermissionResult<T> {
    void onResult(T data);
}
