/*
 * Maps UserInfo entities to the USER_INFO table through greenDAO. Each row holds a long row key, a
 * required user id string, optional text columns and five int columns that are always present. The
 * base AbstractDao calls bindValues to fill insert and update statements and calls readKey and the
 * readEntity overloads to rebuild entities from cursor rows. Properties, the CREATE TABLE text,
 * the bind indexes 1 to 12 and the cursor offsets 0 to 11 share one column order. Any column
 * change must be repeated in each place, or values will land in the wrong fields.
 */
package ctrip.android.imlib.sdk.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import ctrip.android.imlib.sdk.db.entity.UserInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "USER_INFO".
 */
public class UserInfoDao extends AbstractDao<UserInfo, Long> {

    public static final String TABLENAME = "USER_INFO";

    /**
     * Properties of entity UserInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserID = new Property(1, String.class, "userID", false, "USER_ID");
        public final static Property NickName = new Property(2, String.class, "nickName", false, "NICK_NAME");
        public final static Property Avatar = new Property(3, String.class, "avatar", false, "AVATAR");
        /**
         * Age, Gender, BizID, BizType and UserType are typed as primitive int, so these fields can
         * never be null. Their columns are NOT NULL, and readEntity reads them with getInt and no
         * null check.
         */
        public final static Property Age = new Property(4, int.class, "age", false, "AGE");
        public final static Property Gender = new Property(5, int.class, "gender", false, "GENDER");
        public final static Property BizID = new Property(6, int.class, "bizID", false, "BIZ_ID");
        public final static Property BizType = new Property(7, int.class, "bizType", false, "BIZ_TYPE");
        public final static Property Lcoation = new Property(8, String.class, "lcoation", false, "LCOATION");
        public final static Property Home = new Property(9, String.class, "home", false, "HOME");
        public final static Property Extend = new Property(10, String.class, "extend", false, "EXTEND");
        public final static Property UserType = new Property(11, int.class, "userType", false, "USER_TYPE");
    }


    public UserInfoDao(DaoConfig config) {
        super(config);
    }

    public UserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here fixes the layout that readEntity assumes: the four int columns sit
        // between AVATAR and LCOATION, and USER_TYPE comes last.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_ID\" TEXT NOT NULL ," + // 1: userID
                "\"NICK_NAME\" TEXT," + // 2: nickName
                "\"AVATAR\" TEXT," + // 3: avatar
                "\"AGE\" INTEGER NOT NULL ," + // 4: age
                "\"GENDER\" INTEGER NOT NULL ," + // 5: gender
                "\"BIZ_ID\" INTEGER NOT NULL ," + // 6: bizID
                "\"BIZ_TYPE\" INTEGER NOT NULL ," + // 7: bizType
                "\"LCOATION\" TEXT," + // 8: lcoation
                "\"HOME\" TEXT," + // 9: home
                "\"EXTEND\" TEXT," + // 10: extend
                "\"USER_TYPE\" INTEGER NOT NULL );"); // 11: userType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserInfo entity) {
        // Resets all twelve parameters to NULL so that nullable text fields skipped below are
        // stored as NULL and not carried over from a previous bind on the same statement.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, and SQLite then assigns a new row id because _id is
        // an INTEGER PRIMARY KEY.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The user id is bound without a null check, matching its NOT NULL column, so it must be
        // set before the entity is written.
        stmt.bindString(2, entity.getUserID());

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(3, nickName);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }
        // The int fields are widened to long for bindLong and are bound on every call, so each row
        // stores a number even when the field is still 0 from construction.
        stmt.bindLong(5, entity.getAge());
        stmt.bindLong(6, entity.getGender());
        stmt.bindLong(7, entity.getBizID());
        stmt.bindLong(8, entity.getBizType());

        String lcoation = entity.getLcoation();
        if (lcoation != null) {
            stmt.bindString(9, lcoation);
        }

        String home = entity.getHome();
        if (home != null) {
            stmt.bindString(10, home);
        }

        String extend = entity.getExtend();
        if (extend != null) {
            stmt.bindString(11, extend);
        }
        // userType binds at index 12, one past its Property ordinal 11, like every other column.
        stmt.bindLong(12, entity.getUserType());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserInfo entity) {
        // This is the SQLiteStatement counterpart of the overload above, with the same indexes and
        // null handling; an edit to one must be mirrored in the other.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getUserID());

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(3, nickName);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(4, avatar);
        }
        stmt.bindLong(5, entity.getAge());
        stmt.bindLong(6, entity.getGender());
        stmt.bindLong(7, entity.getBizID());
        stmt.bindLong(8, entity.getBizType());

        String lcoation = entity.getLcoation();
        if (lcoation != null) {
            stmt.bindString(9, lcoation);
        }

        String home = entity.getHome();
        if (home != null) {
            stmt.bindString(10, home);
        }

        String extend = entity.getExtend();
        if (extend != null) {
            stmt.bindString(11, extend);
        }
        stmt.bindLong(12, entity.getUserType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public UserInfo readEntity(Cursor cursor, int offset) {
        // For a cursor whose USER_INFO columns start at offset 3, id is column 3, userID column 4,
        // age column 7 and userType column 14. Nullable text columns map a NULL cell to null.
        UserInfo entity = new UserInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // userID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nickName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // avatar
            cursor.getInt(offset + 4), // age
            cursor.getInt(offset + 5), // gender
            cursor.getInt(offset + 6), // bizID
            cursor.getInt(offset + 7), // bizType
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // lcoation
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // home
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // extend
            cursor.getInt(offset + 11) // userType
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserInfo entity, int offset) {
        // Overwrites every field of the given instance from the row, so values from a previously
        // loaded row do not survive.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserID(cursor.getString(offset + 1));
        entity.setNickName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAvatar(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAge(cursor.getInt(offset + 4));
        entity.setGender(cursor.getInt(offset + 5));
        entity.setBizID(cursor.getInt(offset + 6));
        entity.setBizType(cursor.getInt(offset + 7));
        entity.setLcoation(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setHome(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setExtend(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUserType(cursor.getInt(offset + 11));
     }

    @Override
    protected final Long updateKeyAfterInsert(UserInfo entity, long rowId) {
        // After insert, the SQLite row id is stored in the entity and returned as its key, so a
        // later update or delete can address the same row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserInfo entity) {
        // Dereferences the entity directly, so callers must pass a non-null instance; getKey is
        // the variant that tolerates null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
