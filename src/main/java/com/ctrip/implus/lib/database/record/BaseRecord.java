/*
 * Gives record classes their greenDAO sessions, fetching a readable or writable one from the
 * DatabaseManager singleton on each call.
 */
package com.ctrip.implus.lib.database.record;

import com.ctrip.implus.lib.database.DatabaseManager;
import com.ctrip.implus.lib.database.dao.DaoSession;

public class BaseRecord {

    protected DaoSession getReadableDB() {
        return DatabaseManager.getInstance().openReadableDB();
    }

    protected DaoSession getWriteableDB() {
        return DatabaseManager.getInstance().openWriteableDB();
    }

}
