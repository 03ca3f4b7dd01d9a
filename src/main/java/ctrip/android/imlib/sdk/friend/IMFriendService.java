package ctrip.android.imlib.sdk.friend;

/**
 * Friend service. Registered with the SDK's service map; it declares no operations.
 */
public interface IMFriendService {
}
