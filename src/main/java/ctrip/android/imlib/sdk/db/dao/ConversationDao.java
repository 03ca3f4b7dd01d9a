/*
 * Maps Conversation entities to rows of the CONVERSATION table and back, on behalf of the greenDAO
 * base class. The ordinals in Properties, the column order in createTable, the parameter numbers
 * in bindValues and the cursor positions in both readEntity methods all describe the same fifteen
 * columns in the same order. Any added or moved field must therefore change all of these places
 * together. The key is the Long in _id: it may be null before the first insert, and
 * updateKeyAfterInsert fills it from the new row id.
 */
package ctrip.android.imlib.sdk.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import ctrip.android.imlib.sdk.db.entity.Conversation;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CONVERSATION".
 */
public class ConversationDao extends AbstractDao<Conversation, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "CONVERSATION";

    /**
     * Properties of entity Conversation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column position. readEntity reads a column at offset
         * plus this ordinal, and bindValues binds it at parameter ordinal plus one. For example,
         * Title has ordinal 4, so it is read at offset + 4 and bound as parameter 5.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ConversationID = new Property(1, String.class, "conversationID", false, "CONVERSATION_ID");
        public final static Property OwnerID = new Property(2, String.class, "ownerID", false, "OWNER_ID");
        /**
         * ChatType, IsBlock and BizType are primitive ints. Their columns are NOT NULL, bindValues
         * binds them with no null check, and readEntity reads them with getInt and no isNull test.
         */
        public final static Property ChatType = new Property(3, int.class, "chatType", false, "CHAT_TYPE");
        public final static Property Title = new Property(4, String.class, "title", false, "TITLE");
        public final static Property AvatarUrl = new Property(5, String.class, "avatarUrl", false, "AVATAR_URL");
        public final static Property IsBlock = new Property(6, int.class, "isBlock", false, "IS_BLOCK");
        public final static Property BizType = new Property(7, int.class, "bizType", false, "BIZ_TYPE");
        public final static Property CreateTime = new Property(8, String.class, "createTime", false, "CREATE_TIME");
        public final static Property LastActivityTime = new Property(9, String.class, "lastActivityTime", false, "LAST_ACTIVITY_TIME");
        public final static Property UpdateAt = new Property(10, String.class, "updateAt", false, "UPDATE_AT");
        public final static Property MsgSyncAt = new Property(11, String.class, "msgSyncAt", false, "MSG_SYNC_AT");
        public final static Property MsgIdSyncAt = new Property(12, String.class, "msgIdSyncAt", false, "MSG_ID_SYNC_AT");
        public final static Property LastServerMsgId = new Property(13, String.class, "lastServerMsgId", false, "LAST_SERVER_MSG_ID");
        public final static Property TopAtTime = new Property(14, String.class, "topAtTime", false, "TOP_AT_TIME");
    }


    public ConversationDao(DaoConfig config) {
        super(config);
    }

    /**
     * DaoSession uses this constructor and passes its own cloned config together with itself.
     */
    public ConversationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left alone. With false, SQLite rejects the
        // CREATE if the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order must match the Properties ordinals. _id is declared INTEGER PRIMARY KEY, so
        // when it is inserted as NULL SQLite assigns the row id.
        db.execSQL("CREATE TABLE " + constraint + "\"CONVERSATION\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CONVERSATION_ID\" TEXT NOT NULL ," + // 1: conversationID
                "\"OWNER_ID\" TEXT," + // 2: ownerID
                "\"CHAT_TYPE\" INTEGER NOT NULL ," + // 3: chatType
                "\"TITLE\" TEXT," + // 4: title
                "\"AVATAR_URL\" TEXT," + // 5: avatarUrl
                "\"IS_BLOCK\" INTEGER NOT NULL ," + // 6: isBlock
                "\"BIZ_TYPE\" INTEGER NOT NULL ," + // 7: bizType
                "\"CREATE_TIME\" TEXT," + // 8: createTime
                "\"LAST_ACTIVITY_TIME\" TEXT," + // 9: lastActivityTime
                "\"UPDATE_AT\" TEXT," + // 10: updateAt
                "\"MSG_SYNC_AT\" TEXT," + // 11: msgSyncAt
                "\"MSG_ID_SYNC_AT\" TEXT," + // 12: msgIdSyncAt
                "\"LAST_SERVER_MSG_ID\" TEXT," + // 13: lastServerMsgId
                "\"TOP_AT_TIME\" TEXT);"); // 14: topAtTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONVERSATION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Conversation entity) {
        // Clearing first stops a reused statement from keeping the previous entity's value in any
        // parameter that is skipped below. A skipped parameter stays NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound and so inserts as NULL, which lets SQLite pick the row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // conversationID is bound with no null check, unlike the optional text columns, to match
        // its NOT NULL column. The entity needs a value before it is written.
        stmt.bindString(2, entity.getConversationID());

        String ownerID = entity.getOwnerID();
        if (ownerID != null) {
            stmt.bindString(3, ownerID);
        }
        // An int is always bound, so the NOT NULL column always receives a value, 0 included.
        stmt.bindLong(4, entity.getChatType());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }

        String avatarUrl = entity.getAvatarUrl();
        if (avatarUrl != null) {
            stmt.bindString(6, avatarUrl);
        }
        stmt.bindLong(7, entity.getIsBlock());
        stmt.bindLong(8, entity.getBizType());

        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(9, createTime);
        }

        String lastActivityTime = entity.getLastActivityTime();
        if (lastActivityTime != null) {
            stmt.bindString(10, lastActivityTime);
        }

        String updateAt = entity.getUpdateAt();
        if (updateAt != null) {
            stmt.bindString(11, updateAt);
        }

        String msgSyncAt = entity.getMsgSyncAt();
        if (msgSyncAt != null) {
            stmt.bindString(12, msgSyncAt);
        }

        String msgIdSyncAt = entity.getMsgIdSyncAt();
        if (msgIdSyncAt != null) {
            stmt.bindString(13, msgIdSyncAt);
        }

        String lastServerMsgId = entity.getLastServerMsgId();
        if (lastServerMsgId != null) {
            stmt.bindString(14, lastServerMsgId);
        }

        String topAtTime = entity.getTopAtTime();
        if (topAtTime != null) {
            stmt.bindString(15, topAtTime);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Conversation entity) {
        // Same mapping as the DatabaseStatement overload, but for the Android SQLiteStatement. The
        // two must change together or the two write paths will store different columns.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getConversationID());

        String ownerID = entity.getOwnerID();
        if (ownerID != null) {
            stmt.bindString(3, ownerID);
        }
        stmt.bindLong(4, entity.getChatType());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }

        String avatarUrl = entity.getAvatarUrl();
        if (avatarUrl != null) {
            stmt.bindString(6, avatarUrl);
        }
        stmt.bindLong(7, entity.getIsBlock());
        stmt.bindLong(8, entity.getBizType());

        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(9, createTime);
        }

        String lastActivityTime = entity.getLastActivityTime();
        if (lastActivityTime != null) {
            stmt.bindString(10, lastActivityTime);
        }

        String updateAt = entity.getUpdateAt();
        if (updateAt != null) {
            stmt.bindString(11, updateAt);
        }

        String msgSyncAt = entity.getMsgSyncAt();
        if (msgSyncAt != null) {
            stmt.bindString(12, msgSyncAt);
        }

        String msgIdSyncAt = entity.getMsgIdSyncAt();
        if (msgIdSyncAt != null) {
            stmt.bindString(13, msgIdSyncAt);
        }

        String lastServerMsgId = entity.getLastServerMsgId();
        if (lastServerMsgId != null) {
            stmt.bindString(14, lastServerMsgId);
        }

        String topAtTime = entity.getTopAtTime();
        if (topAtTime != null) {
            stmt.bindString(15, topAtTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column at the given offset and returns null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Conversation readEntity(Cursor cursor, int offset) {
        // Builds a new entity, passing columns in constructor-argument order. Nullable text
        // columns go through isNull so that SQL NULL becomes null, while int columns are read
        // directly. For example, with offset 0 the title comes from column 4, and with offset 3 it
        // comes from column 7.
        Conversation entity = new Conversation( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // conversationID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // ownerID
            cursor.getInt(offset + 3), // chatType
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // title
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // avatarUrl
            cursor.getInt(offset + 6), // isBlock
            cursor.getInt(offset + 7), // bizType
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // createTime
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // lastActivityTime
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // updateAt
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // msgSyncAt
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // msgIdSyncAt
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // lastServerMsgId
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // topAtTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Conversation entity, int offset) {
        // Refills an existing object in place using the same column mapping as the constructor
        // path, so this method and the one above must stay in step.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setConversationID(cursor.getString(offset + 1));
        entity.setOwnerID(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setChatType(cursor.getInt(offset + 3));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAvatarUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIsBlock(cursor.getInt(offset + 6));
        entity.setBizType(cursor.getInt(offset + 7));
        entity.setCreateTime(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLastActivityTime(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUpdateAt(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setMsgSyncAt(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setMsgIdSyncAt(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setLastServerMsgId(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setTopAtTime(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
     }

    @Override
    protected final Long updateKeyAfterInsert(Conversation entity, long rowId) {
        // Stores the row id from the insert into the entity so it has a key from then on, and
        // returns the same value boxed.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Conversation entity) {
        // A null entity yields a null key rather than a dereference.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Conversation entity) {
        // Unlike getKey, this dereferences the entity directly, so it expects a non-null argument.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells the base class that stored entities of this type may be updated and
        // refreshed.
        return true;
    }

}
