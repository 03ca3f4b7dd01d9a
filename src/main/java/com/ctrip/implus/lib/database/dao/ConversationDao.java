/*
 * Maps Conversation objects to and from the 39-column SQLite table "conversation" through
 * greenDAO's AbstractDao. Five places describe the same column order: the Properties ordinals, the
 * column list in createTable, the 1-based bind positions in both bindValues methods, and the
 * cursor offsets in readKey and both readEntity methods. So the column at ordinal n is bound at
 * position n+1 and read at offset+n. Writes fill a statement through bindValues, and after an
 * insert the base class hands the new row id to updateKeyAfterInsert; reads rebuild or refill an
 * entity from a cursor row. Null wrapper fields become SQL NULL and read back as null, and Boolean
 * fields are stored as integers 1 or 0.
 */
package com.ctrip.implus.lib.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ctrip.implus.lib.database.model.Conversation;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "conversation". */
public class ConversationDao extends AbstractDao<Conversation, Long> {

    /**
     * Same name as the quoted table literal in createTable and dropTable, which spell it out
     * rather than use this constant, so a rename has to touch all three places.
     */
    public static final String TABLENAME = "conversation";

    /**
     * Properties of entity Conversation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property takes its ordinal, Java type, entity property name, primary-key flag and
         * column name, and the ordinal must equal the column's position in createTable and its
         * cursor offset in readEntity. Id is the only Property flagged as primary key, and its
         * column is "_id" rather than an upper-case name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Conversation_id = new Property(1, String.class, "conversation_id", false, "CONVERSATION_ID");
        public final static Property Conversation_key = new Property(2, String.class, "conversation_key", false, "CONVERSATION_KEY");
        public final static Property Thread_id = new Property(3, String.class, "thread_id", false, "THREAD_ID");
        public final static Property Session_id = new Property(4, String.class, "session_id", false, "SESSION_ID");
        public final static Property Skill_group_code = new Property(5, String.class, "skill_group_code", false, "SKILL_GROUP_CODE");
        public final static Property Ref_id = new Property(6, String.class, "ref_id", false, "REF_ID");
        public final static Property Target_id = new Property(7, String.class, "target_id", false, "TARGET_ID");
        public final static Property Customer_uid = new Property(8, String.class, "customer_uid", false, "CUSTOMER_UID");
        public final static Property Ven_agent_id = new Property(9, String.class, "ven_agent_id", false, "VEN_AGENT_ID");
        public final static Property Ctrip_agent_id = new Property(10, String.class, "ctrip_agent_id", false, "CTRIP_AGENT_ID");
        /**
         * Integer properties map to INTEGER columns; bindValues widens them to long with bindLong,
         * and readEntity reads them back with getInt.
         */
        public final static Property Type = new Property(11, Integer.class, "type", false, "TYPE");
        public final static Property Direction = new Property(12, Integer.class, "direction", false, "DIRECTION");
        public final static Property Title = new Property(13, String.class, "title", false, "TITLE");
        public final static Property Avatar = new Property(14, String.class, "avatar", false, "AVATAR");
        public final static Property Channel = new Property(15, Integer.class, "channel", false, "CHANNEL");
        /**
         * Long time fields are stored as plain INTEGER values with no unit or conversion applied
         * here; whatever number the entity holds is written and read back unchanged.
         */
        public final static Property Create_time = new Property(16, Long.class, "create_time", false, "CREATE_TIME");
        public final static Property First_msg_time = new Property(17, Long.class, "first_msg_time", false, "FIRST_MSG_TIME");
        public final static Property Last_msg_time = new Property(18, Long.class, "last_msg_time", false, "LAST_MSG_TIME");
        public final static Property Last_active_time = new Property(19, Long.class, "last_active_time", false, "LAST_ACTIVE_TIME");
        public final static Property Last_msg = new Property(20, String.class, "last_msg", false, "LAST_MSG");
        public final static Property Unread_count = new Property(21, Integer.class, "unread_count", false, "UNREAD_COUNT");
        /**
         * Boolean properties such as this one have no SQL boolean type behind them: the column is
         * INTEGER, bindValues writes 1L or 0L, and readEntity treats any non-zero value as true.
         */
        public final static Property Is_block = new Property(22, Boolean.class, "is_block", false, "IS_BLOCK");
        public final static Property Top_time = new Property(23, Long.class, "top_time", false, "TOP_TIME");
        public final static Property Is_star = new Property(24, Boolean.class, "is_star", false, "IS_STAR");
        public final static Property Status = new Property(25, Integer.class, "status", false, "STATUS");
        public final static Property Last_status = new Property(26, Integer.class, "last_status", false, "LAST_STATUS");
        public final static Property Biz_type = new Property(27, String.class, "biz_type", false, "BIZ_TYPE");
        public final static Property Is_owner = new Property(28, Boolean.class, "is_owner", false, "IS_OWNER");
        public final static Property Sensitive_words = new Property(29, String.class, "sensitive_words", false, "SENSITIVE_WORDS");
        public final static Property Customer_in_group = new Property(30, Boolean.class, "customer_in_group", false, "CUSTOMER_IN_GROUP");
        public final static Property In_group = new Property(31, Boolean.class, "in_group", false, "IN_GROUP");
        /**
         * From ordinal 32 on, the properties are free-form TEXT and INTEGER slots whose meaning is
         * not defined in this class; they are still part of the fixed column order, so new columns
         * belong after ordinal 38.
         */
        public final static Property Ext = new Property(32, String.class, "ext", false, "EXT");
        public final static Property Extra_int_1 = new Property(33, Integer.class, "extra_int_1", false, "EXTRA_INT_1");
        public final static Property Extra_int_2 = new Property(34, Integer.class, "extra_int_2", false, "EXTRA_INT_2");
        public final static Property Extra_int_3 = new Property(35, Integer.class, "extra_int_3", false, "EXTRA_INT_3");
        public final static Property Extra_str_1 = new Property(36, String.class, "extra_str_1", false, "EXTRA_STR_1");
        public final static Property Extra_str_2 = new Property(37, String.class, "extra_str_2", false, "EXTRA_STR_2");
        public final static Property Extra_str_3 = new Property(38, String.class, "extra_str_3", false, "EXTRA_STR_3");
    }


    /**
     * Builds the DAO from a DaoConfig alone; the base class then runs without a session.
     */
    public ConversationDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes both the table configuration and the owning DaoSession to AbstractDao, so entities
     * loaded through this DAO can be tied to that session.
     */
    public ConversationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "conversation"
        // (...), so calling it on a database that already has the table is harmless; with false,
        // an existing table makes execSQL fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here defines the row layout that every bind position and cursor offset in
        // this class relies on. _id is INTEGER PRIMARY KEY AUTOINCREMENT, so inserting with a NULL
        // id lets SQLite assign a new, never-reused row id. All other columns are nullable and
        // have no defaults or indexes.
        db.execSQL("CREATE TABLE " + constraint + "\"conversation\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CONVERSATION_ID\" TEXT," + // 1: conversation_id
                "\"CONVERSATION_KEY\" TEXT," + // 2: conversation_key
                "\"THREAD_ID\" TEXT," + // 3: thread_id
                "\"SESSION_ID\" TEXT," + // 4: session_id
                "\"SKILL_GROUP_CODE\" TEXT," + // 5: skill_group_code
                "\"REF_ID\" TEXT," + // 6: ref_id
                "\"TARGET_ID\" TEXT," + // 7: target_id
                "\"CUSTOMER_UID\" TEXT," + // 8: customer_uid
                "\"VEN_AGENT_ID\" TEXT," + // 9: ven_agent_id
                "\"CTRIP_AGENT_ID\" TEXT," + // 10: ctrip_agent_id
                "\"TYPE\" INTEGER," + // 11: type
                "\"DIRECTION\" INTEGER," + // 12: direction
                "\"TITLE\" TEXT," + // 13: title
                "\"AVATAR\" TEXT," + // 14: avatar
                "\"CHANNEL\" INTEGER," + // 15: channel
                "\"CREATE_TIME\" INTEGER," + // 16: create_time
                "\"FIRST_MSG_TIME\" INTEGER," + // 17: first_msg_time
                "\"LAST_MSG_TIME\" INTEGER," + // 18: last_msg_time
                "\"LAST_ACTIVE_TIME\" INTEGER," + // 19: last_active_time
                "\"LAST_MSG\" TEXT," + // 20: last_msg
                "\"UNREAD_COUNT\" INTEGER," + // 21: unread_count
                "\"IS_BLOCK\" INTEGER," + // 22: is_block
                "\"TOP_TIME\" INTEGER," + // 23: top_time
                "\"IS_STAR\" INTEGER," + // 24: is_star
                "\"STATUS\" INTEGER," + // 25: status
                "\"LAST_STATUS\" INTEGER," + // 26: last_status
                "\"BIZ_TYPE\" TEXT," + // 27: biz_type
                "\"IS_OWNER\" INTEGER," + // 28: is_owner
                "\"SENSITIVE_WORDS\" TEXT," + // 29: sensitive_words
                "\"CUSTOMER_IN_GROUP\" INTEGER," + // 30: customer_in_group
                "\"IN_GROUP\" INTEGER," + // 31: in_group
                "\"EXT\" TEXT," + // 32: ext
                "\"EXTRA_INT_1\" INTEGER," + // 33: extra_int_1
                "\"EXTRA_INT_2\" INTEGER," + // 34: extra_int_2
                "\"EXTRA_INT_3\" INTEGER," + // 35: extra_int_3
                "\"EXTRA_STR_1\" TEXT," + // 36: extra_str_1
                "\"EXTRA_STR_2\" TEXT," + // 37: extra_str_2
                "\"EXTRA_STR_3\" TEXT);"); // 38: extra_str_3
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, the DROP becomes a no-op when the table is absent; with false,
        // dropping a missing table makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"conversation\"";
        db.execSQL(sql);
    }

    /**
     * Used with greenDAO's Database abstraction; the SQLiteStatement overload below must stay
     * identical field for field, or the two write paths would store different rows.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Conversation entity) {
        // Clearing first makes every parameter NULL again. A statement reused for several entities
        // would otherwise keep the previous entity's value wherever the current field is null and
        // its bind is skipped.
        stmt.clearBindings();
 
        // A null id is left unbound and so goes in as NULL, which lets SQLite assign the
        // AUTOINCREMENT key; a non-null id inserts or replaces the row with that exact key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String conversation_id = entity.getConversation_id();
        if (conversation_id != null) {
            // Bind positions are 1-based while Property ordinals start at 0, so conversation_id,
            // at ordinal 1, goes to position 2.
            stmt.bindString(2, conversation_id);
        }
 
        String conversation_key = entity.getConversation_key();
        if (conversation_key != null) {
            stmt.bindString(3, conversation_key);
        }
 
        String thread_id = entity.getThread_id();
        if (thread_id != null) {
            stmt.bindString(4, thread_id);
        }
 
        String session_id = entity.getSession_id();
        if (session_id != null) {
            stmt.bindString(5, session_id);
        }
 
        String skill_group_code = entity.getSkill_group_code();
        if (skill_group_code != null) {
            stmt.bindString(6, skill_group_code);
        }
 
        String ref_id = entity.getRef_id();
        if (ref_id != null) {
            stmt.bindString(7, ref_id);
        }
 
        String target_id = entity.getTarget_id();
        if (target_id != null) {
            stmt.bindString(8, target_id);
        }
 
        String customer_uid = entity.getCustomer_uid();
        if (customer_uid != null) {
            stmt.bindString(9, customer_uid);
        }
 
        String ven_agent_id = entity.getVen_agent_id();
        if (ven_agent_id != null) {
            stmt.bindString(10, ven_agent_id);
        }
 
        String ctrip_agent_id = entity.getCtrip_agent_id();
        if (ctrip_agent_id != null) {
            stmt.bindString(11, ctrip_agent_id);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            // Integer fields are bound with bindLong through auto-unboxing and widening; type, at
            // ordinal 11, lands at position 12.
            stmt.bindLong(12, type);
        }
 
        Integer direction = entity.getDirection();
        if (direction != null) {
            stmt.bindLong(13, direction);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(14, title);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(15, avatar);
        }
 
        Integer channel = entity.getChannel();
        if (channel != null) {
            stmt.bindLong(16, channel);
        }
 
        Long create_time = entity.getCreate_time();
        if (create_time != null) {
            stmt.bindLong(17, create_time);
        }
 
        Long first_msg_time = entity.getFirst_msg_time();
        if (first_msg_time != null) {
            stmt.bindLong(18, first_msg_time);
        }
 
        Long last_msg_time = entity.getLast_msg_time();
        if (last_msg_time != null) {
            stmt.bindLong(19, last_msg_time);
        }
 
        Long last_active_time = entity.getLast_active_time();
        if (last_active_time != null) {
            stmt.bindLong(20, last_active_time);
        }
 
        String last_msg = entity.getLast_msg();
        if (last_msg != null) {
            stmt.bindString(21, last_msg);
        }
 
        Integer unread_count = entity.getUnread_count();
        if (unread_count != null) {
            // unread_count, at ordinal 21, matches the UNREAD_COUNT column index 21 and is bound
            // at position 22, one past the ordinal like every other field.
            stmt.bindLong(22, unread_count);
        }
 
        Boolean is_block = entity.getIs_block();
        if (is_block != null) {
            // Booleans are encoded as 1L for true and 0L for false; for example an is_block of
            // true binds 1 at position 23, and readEntity later reads getShort(offset + 22) as 1,
            // which is non-zero, and so returns true.
            stmt.bindLong(23, is_block ? 1L: 0L);
        }
 
        Long top_time = entity.getTop_time();
        if (top_time != null) {
            stmt.bindLong(24, top_time);
        }
 
        Boolean is_star = entity.getIs_star();
        if (is_star != null) {
            stmt.bindLong(25, is_star ? 1L: 0L);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(26, status);
        }
 
        Integer last_status = entity.getLast_status();
        if (last_status != null) {
            stmt.bindLong(27, last_status);
        }
 
        String biz_type = entity.getBiz_type();
        if (biz_type != null) {
            stmt.bindString(28, biz_type);
        }
 
        Boolean is_owner = entity.getIs_owner();
        if (is_owner != null) {
            // Each Boolean field follows the same null check and 1L/0L encoding, so a null
            // is_owner stays NULL in the row instead of becoming false.
            stmt.bindLong(29, is_owner ? 1L: 0L);
        }
 
        String sensitive_words = entity.getSensitive_words();
        if (sensitive_words != null) {
            stmt.bindString(30, sensitive_words);
        }
 
        Boolean customer_in_group = entity.getCustomer_in_group();
        if (customer_in_group != null) {
            stmt.bindLong(31, customer_in_group ? 1L: 0L);
        }
 
        Boolean in_group = entity.getIn_group();
        if (in_group != null) {
            stmt.bindLong(32, in_group ? 1L: 0L);
        }
 
        String ext = entity.getExt();
        if (ext != null) {
            stmt.bindString(33, ext);
        }
 
        Integer extra_int_1 = entity.getExtra_int_1();
        if (extra_int_1 != null) {
            // The three spare integer columns bind at positions 34 to 36, again one past their
            // ordinals 33 to 35.
            stmt.bindLong(34, extra_int_1);
        }
 
        Integer extra_int_2 = entity.getExtra_int_2();
        if (extra_int_2 != null) {
            stmt.bindLong(35, extra_int_2);
        }
 
        Integer extra_int_3 = entity.getExtra_int_3();
        if (extra_int_3 != null) {
            stmt.bindLong(36, extra_int_3);
        }
 
        String extra_str_1 = entity.getExtra_str_1();
        if (extra_str_1 != null) {
            stmt.bindString(37, extra_str_1);
        }
 
        String extra_str_2 = entity.getExtra_str_2();
        if (extra_str_2 != null) {
            stmt.bindString(38, extra_str_2);
        }
 
        String extra_str_3 = entity.getExtra_str_3();
        if (extra_str_3 != null) {
            // Position 39 is the last parameter, matching the 39 columns; adding a column means
            // adding a bind here and in the other overload, a constructor argument and setter call
            // in readEntity, and a Property with the next ordinal.
            stmt.bindString(39, extra_str_3);
        }
    }

    /**
     * Same mapping as the DatabaseStatement overload but for Android's SQLiteStatement directly;
     * positions, null skipping and Boolean encoding must match the overload above exactly.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Conversation entity) {
        // Clears bindings for the same reason as the other overload: any field that is null is
        // then stored as NULL rather than an old value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // As in the other overload, leaving a null id unbound lets SQLite generate the key on
        // insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String conversation_id = entity.getConversation_id();
        if (conversation_id != null) {
            stmt.bindString(2, conversation_id);
        }
 
        String conversation_key = entity.getConversation_key();
        if (conversation_key != null) {
            stmt.bindString(3, conversation_key);
        }
 
        String thread_id = entity.getThread_id();
        if (thread_id != null) {
            stmt.bindString(4, thread_id);
        }
 
        String session_id = entity.getSession_id();
        if (session_id != null) {
            stmt.bindString(5, session_id);
        }
 
        String skill_group_code = entity.getSkill_group_code();
        if (skill_group_code != null) {
            stmt.bindString(6, skill_group_code);
        }
 
        String ref_id = entity.getRef_id();
        if (ref_id != null) {
            stmt.bindString(7, ref_id);
        }
 
        String target_id = entity.getTarget_id();
        if (target_id != null) {
            stmt.bindString(8, target_id);
        }
 
        String customer_uid = entity.getCustomer_uid();
        if (customer_uid != null) {
            stmt.bindString(9, customer_uid);
        }
 
        String ven_agent_id = entity.getVen_agent_id();
        if (ven_agent_id != null) {
            stmt.bindString(10, ven_agent_id);
        }
 
        String ctrip_agent_id = entity.getCtrip_agent_id();
        if (ctrip_agent_id != null) {
            stmt.bindString(11, ctrip_agent_id);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(12, type);
        }
 
        Integer direction = entity.getDirection();
        if (direction != null) {
            stmt.bindLong(13, direction);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(14, title);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(15, avatar);
        }
 
        Integer channel = entity.getChannel();
        if (channel != null) {
            stmt.bindLong(16, channel);
        }
 
        Long create_time = entity.getCreate_time();
        if (create_time != null) {
            stmt.bindLong(17, create_time);
        }
 
        Long first_msg_time = entity.getFirst_msg_time();
        if (first_msg_time != null) {
            stmt.bindLong(18, first_msg_time);
        }
 
        Long last_msg_time = entity.getLast_msg_time();
        if (last_msg_time != null) {
            stmt.bindLong(19, last_msg_time);
        }
 
        Long last_active_time = entity.getLast_active_time();
        if (last_active_time != null) {
            stmt.bindLong(20, last_active_time);
        }
 
        String last_msg = entity.getLast_msg();
        if (last_msg != null) {
            stmt.bindString(21, last_msg);
        }
 
        Integer unread_count = entity.getUnread_count();
        if (unread_count != null) {
            stmt.bindLong(22, unread_count);
        }
 
        Boolean is_block = entity.getIs_block();
        if (is_block != null) {
            // Same true-to-1L, false-to-0L encoding as the other overload, so rows written by
            // either path read back the same way.
            stmt.bindLong(23, is_block ? 1L: 0L);
        }
 
        Long top_time = entity.getTop_time();
        if (top_time != null) {
            stmt.bindLong(24, top_time);
        }
 
        Boolean is_star = entity.getIs_star();
        if (is_star != null) {
            stmt.bindLong(25, is_star ? 1L: 0L);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(26, status);
        }
 
        Integer last_status = entity.getLast_status();
        if (last_status != null) {
            stmt.bindLong(27, last_status);
        }
 
        String biz_type = entity.getBiz_type();
        if (biz_type != null) {
            stmt.bindString(28, biz_type);
        }
 
        Boolean is_owner = entity.getIs_owner();
        if (is_owner != null) {
            stmt.bindLong(29, is_owner ? 1L: 0L);
        }
 
        String sensitive_words = entity.getSensitive_words();
        if (sensitive_words != null) {
            stmt.bindString(30, sensitive_words);
        }
 
        Boolean customer_in_group = entity.getCustomer_in_group();
        if (customer_in_group != null) {
            stmt.bindLong(31, customer_in_group ? 1L: 0L);
        }
 
        Boolean in_group = entity.getIn_group();
        if (in_group != null) {
            stmt.bindLong(32, in_group ? 1L: 0L);
        }
 
        String ext = entity.getExt();
        if (ext != null) {
            stmt.bindString(33, ext);
        }
 
        Integer extra_int_1 = entity.getExtra_int_1();
        if (extra_int_1 != null) {
            stmt.bindLong(34, extra_int_1);
        }
 
        Integer extra_int_2 = entity.getExtra_int_2();
        if (extra_int_2 != null) {
            stmt.bindLong(35, extra_int_2);
        }
 
        Integer extra_int_3 = entity.getExtra_int_3();
        if (extra_int_3 != null) {
            stmt.bindLong(36, extra_int_3);
        }
 
        String extra_str_1 = entity.getExtra_str_1();
        if (extra_str_1 != null) {
            stmt.bindString(37, extra_str_1);
        }
 
        String extra_str_2 = entity.getExtra_str_2();
        if (extra_str_2 != null) {
            stmt.bindString(38, extra_str_2);
        }
 
        String extra_str_3 = entity.getExtra_str_3();
        if (extra_str_3 != null) {
            // Final parameter at position 39; this overload must end on the same column as the
            // DatabaseStatement one.
            stmt.bindString(39, extra_str_3);
        }
    }

    /**
     * Reads only the primary key from the first column of this entity's slice of the cursor; a
     * NULL _id returns null rather than 0, because getLong alone would turn NULL into 0.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor; with offset 0 the key is
        // column 0, and with offset 5, as in a wider cursor whose first five columns belong to
        // something else, it is column 5.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new Conversation from one cursor row by passing all 39 columns positionally to the
     * entity constructor. That constructor's parameter order must match the column order, since a
     * swap between two columns of the same type would go unnoticed at compile time.
     */
    @Override
    public Conversation readEntity(Cursor cursor, int offset) {
        // Each argument checks isNull first so that SQL NULL becomes a Java null; getInt, getLong
        // and getShort alone would turn NULL into 0 and lose the difference between absent and
        // zero. Boolean columns use getShort(...) != 0, so a stored 1 or any other non-zero value
        // gives true and 0 gives false.
        Conversation entity = new Conversation( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // conversation_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // conversation_key
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // thread_id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // session_id
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // skill_group_code
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // ref_id
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // target_id
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // customer_uid
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // ven_agent_id
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // ctrip_agent_id
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // type
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // direction
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // title
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // avatar
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // channel
            cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16), // create_time
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17), // first_msg_time
            cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18), // last_msg_time
            cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19), // last_active_time
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // last_msg
            cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21), // unread_count
            cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0, // is_block
            cursor.isNull(offset + 23) ? null : cursor.getLong(offset + 23), // top_time
            cursor.isNull(offset + 24) ? null : cursor.getShort(offset + 24) != 0, // is_star
            cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25), // status
            cursor.isNull(offset + 26) ? null : cursor.getInt(offset + 26), // last_status
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // biz_type
            cursor.isNull(offset + 28) ? null : cursor.getShort(offset + 28) != 0, // is_owner
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // sensitive_words
            cursor.isNull(offset + 30) ? null : cursor.getShort(offset + 30) != 0, // customer_in_group
            cursor.isNull(offset + 31) ? null : cursor.getShort(offset + 31) != 0, // in_group
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // ext
            cursor.isNull(offset + 33) ? null : cursor.getInt(offset + 33), // extra_int_1
            cursor.isNull(offset + 34) ? null : cursor.getInt(offset + 34), // extra_int_2
            cursor.isNull(offset + 35) ? null : cursor.getInt(offset + 35), // extra_int_3
            cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36), // extra_str_1
            cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37), // extra_str_2
            cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38) // extra_str_3
        );
        // The entity comes back detached from any identity tracking; attaching it to the session
        // is left to the base class.
        return entity;
    }
     
    /**
     * Refills an existing Conversation in place through its setters instead of allocating a new
     * one, with the same offsets and null handling as the constructor-based readEntity.
     */
    @Override
    public void readEntity(Cursor cursor, Conversation entity, int offset) {
        // Every field, the id included, is overwritten with the row's values, so a column that is
        // NULL in the row also sets the corresponding field to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setConversation_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setConversation_key(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setThread_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSession_id(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSkill_group_code(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRef_id(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTarget_id(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCustomer_uid(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setVen_agent_id(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCtrip_agent_id(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setType(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setDirection(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setTitle(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setAvatar(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setChannel(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setCreate_time(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
        entity.setFirst_msg_time(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
        entity.setLast_msg_time(cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18));
        entity.setLast_active_time(cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19));
        entity.setLast_msg(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setUnread_count(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
        // Same getShort(...) != 0 decoding as the constructor path; a stored 0 sets is_block to
        // false and a NULL sets it to null.
        entity.setIs_block(cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0);
        entity.setTop_time(cursor.isNull(offset + 23) ? null : cursor.getLong(offset + 23));
        entity.setIs_star(cursor.isNull(offset + 24) ? null : cursor.getShort(offset + 24) != 0);
        entity.setStatus(cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25));
        entity.setLast_status(cursor.isNull(offset + 26) ? null : cursor.getInt(offset + 26));
        entity.setBiz_type(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setIs_owner(cursor.isNull(offset + 28) ? null : cursor.getShort(offset + 28) != 0);
        entity.setSensitive_words(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setCustomer_in_group(cursor.isNull(offset + 30) ? null : cursor.getShort(offset + 30) != 0);
        entity.setIn_group(cursor.isNull(offset + 31) ? null : cursor.getShort(offset + 31) != 0);
        entity.setExt(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setExtra_int_1(cursor.isNull(offset + 33) ? null : cursor.getInt(offset + 33));
        entity.setExtra_int_2(cursor.isNull(offset + 34) ? null : cursor.getInt(offset + 34));
        entity.setExtra_int_3(cursor.isNull(offset + 35) ? null : cursor.getInt(offset + 35));
        entity.setExtra_str_1(cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36));
        entity.setExtra_str_2(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        // Last column, at offset + 38; a change to the column list must be mirrored here, in the
        // constructor-based readEntity and in both bindValues methods.
        entity.setExtra_str_3(cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38));
     }
    
    /**
     * Called by the base class after an insert with the row id SQLite returned; writing it into
     * the entity means a Conversation inserted with a null id afterwards carries its generated
     * key, for example 42 if SQLite assigned row 42.
     */
    @Override
    protected final Long updateKeyAfterInsert(Conversation entity, long rowId) {
        // rowId is a primitive long and is boxed into the Long id, so the entity's id is non-null
        // after this call.
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Returns the entity's id, or null when the entity itself is null; an entity not yet inserted
     * also yields null, since its id has not been assigned.
     */
    @Override
    public Long getKey(Conversation entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Reports whether the entity already has a primary key. Unlike getKey it reads the id without
     * a null check, so callers must pass a non-null entity.
     */
    @Override
    public boolean hasKey(Conversation entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true tells the base class that Conversation instances are mutable, which matches
     * the setter-based readEntity and the id write-back in updateKeyAfterInsert.
     */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
