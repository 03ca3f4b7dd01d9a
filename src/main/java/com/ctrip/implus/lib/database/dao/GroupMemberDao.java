/*
 * Maps GroupMember objects to rows of the group_member table for greenDAO. Properties lists the
 * fifteen columns with ordinals 0 to 14, and createTable and dropTable issue the DDL. The two
 * bindValues overloads copy an entity into a statement's parameters, and the readEntity methods
 * copy a cursor row back. A property's ordinal, its position in CREATE TABLE, its bind index minus
 * one and its cursor offset all line up, so a column that is added or moved must change in every
 * one of these places together. The key is the autoincremented _id, written back into the entity
 * after each insert.
 */
package com.ctrip.implus.lib.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ctrip.implus.lib.database.model.GroupMember;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "group_member". */
public class GroupMemberDao extends AbstractDao<GroupMember, Long> {

    /**
     * Table name greenDAO uses when it builds its own SELECT, INSERT, UPDATE and DELETE
     * statements.
     */
    public static final String TABLENAME = "group_member";

    /**
     * Properties of entity GroupMember.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the ordinal that fixes the column's place in generated SQL, and
         * the fourth marks Id as the primary key. The last is the SQL column name, so a
         * QueryBuilder condition such as Group_id.eq(x) produces a clause on GROUP_ID.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Group_id = new Property(1, String.class, "group_id", false, "GROUP_ID");
        public final static Property User_id = new Property(2, String.class, "user_id", false, "USER_ID");
        public final static Property User_nick_name = new Property(3, String.class, "user_nick_name", false, "USER_NICK_NAME");
        public final static Property User_role = new Property(4, Integer.class, "user_role", false, "USER_ROLE");
        public final static Property User_roles = new Property(5, String.class, "user_roles", false, "USER_ROLES");
        public final static Property User_join_time = new Property(6, Long.class, "user_join_time", false, "USER_JOIN_TIME");
        public final static Property User_avatar = new Property(7, String.class, "user_avatar", false, "USER_AVATAR");
        public final static Property User_name = new Property(8, String.class, "user_name", false, "USER_NAME");
        public final static Property Is_top = new Property(9, Integer.class, "is_top", false, "IS_TOP");
        public final static Property Kick_state = new Property(10, Integer.class, "kick_state", false, "KICK_STATE");
        public final static Property User_remark = new Property(11, String.class, "user_remark", false, "USER_REMARK");
        public final static Property User_roles_v2 = new Property(12, String.class, "user_roles_v2", false, "USER_ROLES_V2");
        public final static Property Extra_int = new Property(13, Integer.class, "extra_int", false, "EXTRA_INT");
        public final static Property Extra_str = new Property(14, String.class, "extra_str", false, "EXTRA_STR");
    }


    /**
     * Session-less form; DaoSession uses the two-argument constructor.
     */
    public GroupMemberDao(DaoConfig config) {
        super(config);
    }
    
    public GroupMemberDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement skips an existing table instead of failing, which is
        // how CustomerOpenHelper's upgrade adds only the missing tables.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so it aliases SQLite's rowid and new ids are
        // never reused from deleted rows; every other column is nullable.
        db.execSQL("CREATE TABLE " + constraint + "\"group_member\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"GROUP_ID\" TEXT," + // 1: group_id
                "\"USER_ID\" TEXT," + // 2: user_id
                "\"USER_NICK_NAME\" TEXT," + // 3: user_nick_name
                "\"USER_ROLE\" INTEGER," + // 4: user_role
                "\"USER_ROLES\" TEXT," + // 5: user_roles
                "\"USER_JOIN_TIME\" INTEGER," + // 6: user_join_time
                "\"USER_AVATAR\" TEXT," + // 7: user_avatar
                "\"USER_NAME\" TEXT," + // 8: user_name
                "\"IS_TOP\" INTEGER," + // 9: is_top
                "\"KICK_STATE\" INTEGER," + // 10: kick_state
                "\"USER_REMARK\" TEXT," + // 11: user_remark
                "\"USER_ROLES_V2\" TEXT," + // 12: user_roles_v2
                "\"EXTRA_INT\" INTEGER," + // 13: extra_int
                "\"EXTRA_STR\" TEXT);"); // 14: extra_str
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"group_member\"";
        db.execSQL(sql);
    }

    /**
     * greenDAO prepares INSERT and UPDATE statements that list the columns in ordinal order, so a
     * property of ordinal n goes to parameter n+1: user_role, ordinal 4, binds at 5, and
     * extra_str, ordinal 14, binds at 15.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, GroupMember entity) {
        // Clearing first matters because the statement is reused across entities and a null field
        // is skipped; without the clear, that slot would keep the previous entity's value instead
        // of binding NULL.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 unbound, so the insert gets NULL for _id and SQLite assigns
        // the next id; a set id, say 42, is stored as 42.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String group_id = entity.getGroup_id();
        if (group_id != null) {
            stmt.bindString(2, group_id);
        }
 
        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(3, user_id);
        }
 
        String user_nick_name = entity.getUser_nick_name();
        if (user_nick_name != null) {
            stmt.bindString(4, user_nick_name);
        }
 
        Integer user_role = entity.getUser_role();
        if (user_role != null) {
            // Integer fields are bound with bindLong, which widens them; readEntity reads them
            // back with getInt.
            stmt.bindLong(5, user_role);
        }
 
        String user_roles = entity.getUser_roles();
        if (user_roles != null) {
            stmt.bindString(6, user_roles);
        }
 
        Long user_join_time = entity.getUser_join_time();
        if (user_join_time != null) {
            stmt.bindLong(7, user_join_time);
        }
 
        String user_avatar = entity.getUser_avatar();
        if (user_avatar != null) {
            stmt.bindString(8, user_avatar);
        }
 
        String user_name = entity.getUser_name();
        if (user_name != null) {
            stmt.bindString(9, user_name);
        }
 
        Integer is_top = entity.getIs_top();
        if (is_top != null) {
            stmt.bindLong(10, is_top);
        }
 
        Integer kick_state = entity.getKick_state();
        if (kick_state != null) {
            stmt.bindLong(11, kick_state);
        }
 
        String user_remark = entity.getUser_remark();
        if (user_remark != null) {
            stmt.bindString(12, user_remark);
        }
 
        String user_roles_v2 = entity.getUser_roles_v2();
        if (user_roles_v2 != null) {
            stmt.bindString(13, user_roles_v2);
        }
 
        Integer extra_int = entity.getExtra_int();
        if (extra_int != null) {
            stmt.bindLong(14, extra_int);
        }
 
        String extra_str = entity.getExtra_str();
        if (extra_str != null) {
            stmt.bindString(15, extra_str);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, but for a raw Android SQLiteStatement; both
     * overloads must be kept in step when a column changes.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GroupMember entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String group_id = entity.getGroup_id();
        if (group_id != null) {
            stmt.bindString(2, group_id);
        }
 
        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(3, user_id);
        }
 
        String user_nick_name = entity.getUser_nick_name();
        if (user_nick_name != null) {
            stmt.bindString(4, user_nick_name);
        }
 
        Integer user_role = entity.getUser_role();
        if (user_role != null) {
            stmt.bindLong(5, user_role);
        }
 
        String user_roles = entity.getUser_roles();
        if (user_roles != null) {
            stmt.bindString(6, user_roles);
        }
 
        Long user_join_time = entity.getUser_join_time();
        if (user_join_time != null) {
            stmt.bindLong(7, user_join_time);
        }
 
        String user_avatar = entity.getUser_avatar();
        if (user_avatar != null) {
            stmt.bindString(8, user_avatar);
        }
 
        String user_name = entity.getUser_name();
        if (user_name != null) {
            stmt.bindString(9, user_name);
        }
 
        Integer is_top = entity.getIs_top();
        if (is_top != null) {
            stmt.bindLong(10, is_top);
        }
 
        Integer kick_state = entity.getKick_state();
        if (kick_state != null) {
            stmt.bindLong(11, kick_state);
        }
 
        String user_remark = entity.getUser_remark();
        if (user_remark != null) {
            stmt.bindString(12, user_remark);
        }
 
        String user_roles_v2 = entity.getUser_roles_v2();
        if (user_roles_v2 != null) {
            stmt.bindString(13, user_roles_v2);
        }
 
        Integer extra_int = entity.getExtra_int();
        if (extra_int != null) {
            stmt.bindLong(14, extra_int);
        }
 
        String extra_str = entity.getExtra_str();
        if (extra_str != null) {
            stmt.bindString(15, extra_str);
        }
    }

    /**
     * Reads only the _id column at offset, which lets greenDAO check the identity scope for an
     * already loaded entity before building a new one.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * offset is the cursor column where this entity's columns start: 0 for a plain query, and
     * larger when another entity's columns come first in a joined row. With offset 15, _id is read
     * from column 15 and extra_str from column 29.
     */
    @Override
    public GroupMember readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull first because getLong and getInt return primitives and
        // cannot yield null for a missing value.
        GroupMember entity = new GroupMember( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // group_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // user_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // user_nick_name
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // user_role
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // user_roles
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // user_join_time
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // user_avatar
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // user_name
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // is_top
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // kick_state
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // user_remark
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // user_roles_v2
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // extra_int
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // extra_str
        );
        return entity;
    }
     
    /**
     * Overwrites every field of an existing instance from the row, which greenDAO uses to refresh
     * an entity in place so references to it stay valid.
     */
    @Override
    public void readEntity(Cursor cursor, GroupMember entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGroup_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUser_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUser_nick_name(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUser_role(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setUser_roles(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUser_join_time(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setUser_avatar(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUser_name(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIs_top(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setKick_state(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setUser_remark(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setUser_roles_v2(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setExtra_int(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setExtra_str(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
     }
    
    /**
     * rowId is the value SQLite returns for the insert. Since _id aliases the rowid, it is the new
     * key, and storing it on the entity lets later updates and deletes find the row.
     */
    @Override
    protected final Long updateKeyAfterInsert(GroupMember entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Returns null for a null entity, and also for an entity not yet inserted, since its id is
     * still null.
     */
    @Override
    public Long getKey(GroupMember entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * greenDAO's save() uses this to choose between update and insert: an entity with an id is
     * updated, and one without is inserted.
     */
    @Override
    public boolean hasKey(GroupMember entity) {
        return entity.getId() != null;
    }

    /**
     * True because GroupMember has setters, so greenDAO may write a new key or refreshed values
     * into an existing instance.
     */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
