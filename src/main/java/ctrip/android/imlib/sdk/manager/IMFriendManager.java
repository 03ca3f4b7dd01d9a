package ctrip.android.imlib.sdk.manager;

import ctrip.android.imlib.sdk.friend.IMFriendService;

/**
 * Implementation registered for IMFriendService; it keeps no state.
 */
public class IMFriendManager extends IMManager implements IMFriendService {

    @Override
    public void doOnStart() {
    }

    @Override
    public void reset() {
    }
}
