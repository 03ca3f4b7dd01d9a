/*
 * Opens the chat database through greenDAO's DaoMaster helper. On a version upgrade it first
 * migrates the listed entity tables through CTChatMigrationHelper and then ensures a unique index
 * on MESSAGE over conversation ID, message ID and timestamp.
 */
package ctrip.android.imlib.sdk.db.store;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import ctrip.android.imlib.sdk.db.dao.ContactInfoDao;
import ctrip.android.imlib.sdk.db.dao.ConversationDao;
import ctrip.android.imlib.sdk.db.dao.DaoMaster;
import ctrip.android.imlib.sdk.db.dao.GroupInfoDao;
import ctrip.android.imlib.sdk.db.dao.GroupMemberDao;
import ctrip.android.imlib.sdk.db.dao.MessageDao;
import ctrip.android.imlib.sdk.db.dao.SyncFlagDao;
import ctrip.android.imlib.sdk.db.dao.ThreadDao;
import ctrip.android.imlib.sdk.db.dao.UserInfoDao;
import ctrip.android.imlib.sdk.db.util.IMLogger;

public class CTChatSQLiteOpenHelper extends DaoMaster.OpenHelper
{
    private static IMLogger logger = IMLogger.getLogger(CTChatSQLiteOpenHelper.class);

    public CTChatSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    /**
     * IF NOT EXISTS lets this run on every upgrade. A failure is logged and swallowed, so the
     * upgrade still completes without the index.
     */
    private void createDatabaseIndex(SQLiteDatabase db) {
        StringBuilder sqlStringBuilder = new StringBuilder();
        sqlStringBuilder.append("CREATE UNIQUE INDEX IF NOT EXISTS ")
                .append("message_index")
                .append(" on ")
                .append("MESSAGE")
                .append(" (")
                .append(MessageDao.Properties.ConversationID).append(",")
                .append(MessageDao.Properties.MessageID).append(",")
                .append(MessageDao.Properties.Timestamp)
                .append(")");

        String msgIndexSql = sqlStringBuilder.toString();
        logger.d("message index sql = " + msgIndexSql);

        try {
            db.execSQL(msgIndexSql);
        } catch (SQLException e) {
            e.printStackTrace();
            logger.d("create message index exception & msg = " + msgIndexSql);
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        CTChatMigrationHelper.migrate(db, ConversationDao.class, GroupInfoDao.class, GroupMemberDao.class,
                MessageDao.class, ThreadDao.class, UserInfoDao.class, SyncFlagDao.class, ContactInfoDao.class);

        // Runs after migration so the index is built on the migrated MESSAGE table.
        createDatabaseIndex(db);
    }

}
