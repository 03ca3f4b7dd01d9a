package ctrip.android.imlib.sdk.db.store;

import ctrip.android.imlib.sdk.db.dao.DaoSession;

/**
 * Base of the table stores: opens sessions on the current user's chat database.
 */
public class CTChatDbStoreTool {

    protected DaoSession getOpenReadableDb() {
        return CTChatDbStore.instance().openReadableDb();
    }

    protected DaoSession getOpenWritableDb() {
        return CTChatDbStore.instance().openWritableDb();
    }
}
