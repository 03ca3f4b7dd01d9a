/*
 * greenDAO mapping between CommonFastReply objects and the common_fast_reply SQLite table, keyed
 * by a Long held in the _id column. Column order is fixed by the Properties ordinals: createTable
 * declares the six columns in that order, bindValues binds them as statement parameters 1 to 6,
 * and readEntity reads them at cursor offset plus 0 to 5, so a change to one column must be made
 * in all of these places. Null fields are left unbound on write and read back as null, not as
 * zero.
 */
package com.ctrip.implus.lib.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ctrip.implus.lib.database.model.CommonFastReply;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "common_fast_reply". */
public class CommonFastReplyDao extends AbstractDao<CommonFastReply, Long> {

    /**
     * Matches the literal used in createTable and dropTable; the two must agree.
     */
    public static final String TABLENAME = "common_fast_reply";

    /**
     * Properties of entity CommonFastReply.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the flag true marks id as the primary key, stored in column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Reply_id = new Property(1, Long.class, "reply_id", false, "REPLY_ID");
        public final static Property Reply_content = new Property(2, String.class, "reply_content", false, "REPLY_CONTENT");
        public final static Property Reply_send_time = new Property(3, Long.class, "reply_send_time", false, "REPLY_SEND_TIME");
        public final static Property Extra_int = new Property(4, Integer.class, "extra_int", false, "EXTRA_INT");
        public final static Property Extra_str = new Property(5, String.class, "extra_str", false, "EXTRA_STR");
    }


    public CommonFastReplyDao(DaoConfig config) {
        super(config);
    }
    
    public CommonFastReplyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing when the table already exists instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"common_fast_reply\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"REPLY_ID\" INTEGER," + // 1: reply_id
                "\"REPLY_CONTENT\" TEXT," + // 2: reply_content
                "\"REPLY_SEND_TIME\" INTEGER," + // 3: reply_send_time
                "\"EXTRA_INT\" INTEGER," + // 4: extra_int
                "\"EXTRA_STR\" TEXT);"); // 5: extra_str
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists a missing table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"common_fast_reply\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CommonFastReply entity) {
        // Clearing first means a field that is null for this entity stays NULL rather than keeping
        // a value bound for an earlier entity on a reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so on insert SQLite assigns the AUTOINCREMENT key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long reply_id = entity.getReply_id();
        if (reply_id != null) {
            stmt.bindLong(2, reply_id);
        }
 
        String reply_content = entity.getReply_content();
        if (reply_content != null) {
            stmt.bindString(3, reply_content);
        }
 
        Long reply_send_time = entity.getReply_send_time();
        if (reply_send_time != null) {
            stmt.bindLong(4, reply_send_time);
        }
 
        Integer extra_int = entity.getExtra_int();
        if (extra_int != null) {
            // The Integer is widened to long, the only integer type the statement binds.
            stmt.bindLong(5, extra_int);
        }
 
        String extra_str = entity.getExtra_str();
        if (extra_str != null) {
            stmt.bindString(6, extra_str);
        }
    }

    /**
     * Same bindings as the DatabaseStatement version, for the platform SQLiteStatement type; the
     * two must stay in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CommonFastReply entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long reply_id = entity.getReply_id();
        if (reply_id != null) {
            stmt.bindLong(2, reply_id);
        }
 
        String reply_content = entity.getReply_content();
        if (reply_content != null) {
            stmt.bindString(3, reply_content);
        }
 
        Long reply_send_time = entity.getReply_send_time();
        if (reply_send_time != null) {
            stmt.bindLong(4, reply_send_time);
        }
 
        Integer extra_int = entity.getExtra_int();
        if (extra_int != null) {
            stmt.bindLong(5, extra_int);
        }
 
        String extra_str = entity.getExtra_str();
        if (extra_str != null) {
            stmt.bindString(6, extra_str);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, counted from offset, which is
        // non-zero when its columns follow others in a joined row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public CommonFastReply readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order, which must match the column
        // ordinals.
        CommonFastReply entity = new CommonFastReply( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // reply_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // reply_content
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // reply_send_time
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // extra_int
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // extra_str
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, CommonFastReply entity, int offset) {
        // Fills an existing object in place; every field is overwritten, nulls included.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setReply_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setReply_content(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setReply_send_time(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setExtra_int(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setExtra_str(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(CommonFastReply entity, long rowId) {
        // Copies the new row id into the entity so later updates and deletes find its row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(CommonFastReply entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CommonFastReply entity) {
        // Requires a non-null entity; a null id means the entity has no row yet.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        // true lets greenDAO update and refresh existing rows of this entity.
        return true;
    }
    
}
