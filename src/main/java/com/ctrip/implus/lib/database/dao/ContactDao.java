/*
 * greenDAO mapping between Contact objects and the contact SQLite table, keyed by a Long in _id.
 * Eleven columns share one order, fixed by the Properties ordinals 0 to 10: createTable declares
 * them in it, both bindValues methods bind them as parameters 1 to 11, and readEntity reads them
 * at offset plus 0 to 10. Adding, removing or moving a field means changing all of these together,
 * as well as the table in databases already created. Null fields travel as SQL NULL in both
 * directions.
 */
package com.ctrip.implus.lib.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ctrip.implus.lib.database.model.Contact;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "contact". */
public class ContactDao extends AbstractDao<Contact, Long> {

    /**
     * Matches the literal in createTable and dropTable; the two must agree.
     */
    public static final String TABLENAME = "contact";

    /**
     * Properties of entity Contact.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only id is flagged as primary key; contact_id is a plain TEXT column with no uniqueness
         * rule in the table.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Contact_id = new Property(1, String.class, "contact_id", false, "CONTACT_ID");
        /**
         * Type and status are INTEGER columns, bound with bindLong and read back with getInt.
         */
        public final static Property Type = new Property(2, Integer.class, "type", false, "TYPE");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Nick = new Property(4, String.class, "nick", false, "NICK");
        public final static Property Avatar = new Property(5, String.class, "avatar", false, "AVATAR");
        /**
         * Birthday is held as text, not as a date or number.
         */
        public final static Property Birthday = new Property(6, String.class, "birthday", false, "BIRTHDAY");
        public final static Property Status = new Property(7, Integer.class, "status", false, "STATUS");
        public final static Property Remark = new Property(8, String.class, "remark", false, "REMARK");
        public final static Property Extra_int = new Property(9, Integer.class, "extra_int", false, "EXTRA_INT");
        public final static Property Extra_str = new Property(10, String.class, "extra_str", false, "EXTRA_STR");
    }


    public ContactDao(DaoConfig config) {
        super(config);
    }
    
    public ContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing when the table already exists instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"contact\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CONTACT_ID\" TEXT," + // 1: contact_id
                "\"TYPE\" INTEGER," + // 2: type
                "\"NAME\" TEXT," + // 3: name
                "\"NICK\" TEXT," + // 4: nick
                "\"AVATAR\" TEXT," + // 5: avatar
                "\"BIRTHDAY\" TEXT," + // 6: birthday
                "\"STATUS\" INTEGER," + // 7: status
                "\"REMARK\" TEXT," + // 8: remark
                "\"EXTRA_INT\" INTEGER," + // 9: extra_int
                "\"EXTRA_STR\" TEXT);"); // 10: extra_str
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists a missing table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"contact\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Contact entity) {
        // Clearing first means a field that is null for this entity stays NULL rather than keeping
        // a value bound for an earlier entity on a reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so on insert SQLite assigns the AUTOINCREMENT key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Parameter numbers are ordinal plus one: contact_id has ordinal 1 and binds as parameter
        // 2.
        String contact_id = entity.getContact_id();
        if (contact_id != null) {
            stmt.bindString(2, contact_id);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(3, type);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String nick = entity.getNick();
        if (nick != null) {
            stmt.bindString(5, nick);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(6, avatar);
        }
 
        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(7, birthday);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(8, status);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(9, remark);
        }
 
        Integer extra_int = entity.getExtra_int();
        if (extra_int != null) {
            // The Integer is widened to long, the only integer type the statement binds.
            stmt.bindLong(10, extra_int);
        }
 
        String extra_str = entity.getExtra_str();
        if (extra_str != null) {
            stmt.bindString(11, extra_str);
        }
    }

    /**
     * Same bindings as the DatabaseStatement version, for the platform SQLiteStatement type; the
     * two must stay in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Contact entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String contact_id = entity.getContact_id();
        if (contact_id != null) {
            stmt.bindString(2, contact_id);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(3, type);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String nick = entity.getNick();
        if (nick != null) {
            stmt.bindString(5, nick);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(6, avatar);
        }
 
        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(7, birthday);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(8, status);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(9, remark);
        }
 
        Integer extra_int = entity.getExtra_int();
        if (extra_int != null) {
            stmt.bindLong(10, extra_int);
        }
 
        String extra_str = entity.getExtra_str();
        if (extra_str != null) {
            stmt.bindString(11, extra_str);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, counted from offset, which is
        // non-zero when its columns follow others in a joined row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Contact readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order, which must match the ordinals:
        // column offset + 10, for example, must be extra_str.
        Contact entity = new Contact( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // contact_id
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // nick
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // avatar
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // birthday
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // status
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // remark
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // extra_int
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // extra_str
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Contact entity, int offset) {
        // Fills an existing object in place; every field is overwritten, nulls included.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContact_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNick(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAvatar(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBirthday(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setStatus(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setRemark(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setExtra_int(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setExtra_str(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Contact entity, long rowId) {
        // Copies the new row id into the entity so later updates and deletes find its row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Contact entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Contact entity) {
        // Requires a non-null entity; a null id means the entity has no row yet.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        // true lets greenDAO update and refresh existing rows of this entity.
        return true;
    }
    
}
