/*
 * Maps SyncFlag objects to rows of the sync_flag SQLite table for greenDAO. createTable and
 * dropTable manage the schema. The two bindValues methods copy an entity's fields into a prepared
 * statement, and readKey and the two readEntity methods rebuild values from a cursor row that
 * starts at a given offset. After an insert, updateKeyAfterInsert writes the generated row id back
 * into the entity. Properties, the CREATE TABLE text, the 1-based bind indices and the 0-based
 * cursor offsets all share one column order (id, name, time, int, string), so a column change must
 * update all of them together.
 */
package com.ctrip.implus.lib.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ctrip.implus.lib.database.model.SyncFlag;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "sync_flag". */
public class SyncFlagDao extends AbstractDao<SyncFlag, Long> {

    public static final String TABLENAME = "sync_flag";

    /** Properties of entity SyncFlag.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is also the cursor offset, and the bind index is one higher: Id is offset 0
         * and bind 1, Extra_str is offset 4 and bind 5. The true flag marks the primary key, which
         * is stored in column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Sync_name = new Property(1, String.class, "sync_name", false, "SYNC_NAME");
        public final static Property Sync_time = new Property(2, Long.class, "sync_time", false, "SYNC_TIME");
        public final static Property Extra_int = new Property(3, Integer.class, "extra_int", false, "EXTRA_INT");
        public final static Property Extra_str = new Property(4, String.class, "extra_str", false, "EXTRA_STR");
    }


    public SyncFlagDao(DaoConfig config) {
        super(config);
    }
    
    public SyncFlagDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true the statement becomes CREATE TABLE IF NOT EXISTS, so repeating
        // it on an existing table is harmless. When it is false, a second call fails on the
        // existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // SYNC_NAME is the only column besides the key that carries a constraint; the other
        // columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"sync_flag\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SYNC_NAME\" TEXT NOT NULL ," + // 1: sync_name
                "\"SYNC_TIME\" INTEGER," + // 2: sync_time
                "\"EXTRA_INT\" INTEGER," + // 3: extra_int
                "\"EXTRA_STR\" TEXT);"); // 4: extra_str
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // When ifExists is false, dropping a table that is not there raises an error instead of
        // doing nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"sync_flag\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SyncFlag entity) {
        // Statements are reused, so the previous bindings are cleared first. Without this, a null
        // field that is skipped below would keep the previous entity's value instead of binding
        // NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id is left unbound, so it inserts as NULL and SQLite assigns the AUTOINCREMENT
        // key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The name is bound with no null check, so sync_name must be non-null, which matches the
        // NOT NULL column.
        stmt.bindString(2, entity.getSync_name());
 
        Long sync_time = entity.getSync_time();
        if (sync_time != null) {
            stmt.bindLong(3, sync_time);
        }
 
        Integer extra_int = entity.getExtra_int();
        if (extra_int != null) {
            // The Integer is widened to long because whole numbers are bound only through
            // bindLong.
            stmt.bindLong(4, extra_int);
        }
 
        String extra_str = entity.getExtra_str();
        if (extra_str != null) {
            stmt.bindString(5, extra_str);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SyncFlag entity) {
        // This overload binds exactly like the DatabaseStatement one but targets a raw Android
        // statement; the two must stay identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getSync_name());
 
        Long sync_time = entity.getSync_time();
        if (sync_time != null) {
            stmt.bindLong(3, sync_time);
        }
 
        Integer extra_int = entity.getExtra_int();
        if (extra_int != null) {
            stmt.bindLong(4, extra_int);
        }
 
        String extra_str = entity.getExtra_str();
        if (extra_str != null) {
            stmt.bindString(5, extra_str);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset 0, counted from the entity's first column, is _id; a NULL there comes back as a
        // null Long.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SyncFlag readEntity(Cursor cursor, int offset) {
        // The columns are read by position in the order the constructor takes them. The nullable
        // columns check isNull first, so NULL becomes null instead of 0.
        SyncFlag entity = new SyncFlag( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // sync_name
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // sync_time
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // extra_int
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // extra_str
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SyncFlag entity, int offset) {
        // This refreshes an existing object in place, using the same offsets as the
        // constructor-based read above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSync_name(cursor.getString(offset + 1));
        entity.setSync_time(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setExtra_int(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setExtra_str(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(SyncFlag entity, long rowId) {
        // The row id SQLite assigned is copied back into the entity. For example, an entity
        // inserted with a null id that lands as row 7 then returns 7 from getId().
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SyncFlag entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SyncFlag entity) {
        // This is false while the id is null, that is, for an entity that has no key yet.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true allows update operations on SyncFlag rows.
        return true;
    }
    
}
