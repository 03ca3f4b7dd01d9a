/*
 * Maps Message objects to rows of the message table for greenDAO, over twenty-seven columns with
 * ordinals 0 to 26. Properties gives each column's ordinal and SQL name, and createTable and
 * dropTable run the DDL. The two bindValues overloads copy an entity into statement parameters,
 * and the readEntity methods copy a cursor row back into an entity. Ordinal, position in CREATE
 * TABLE, bind index minus one and cursor offset agree for every column. Adding or moving a column
 * therefore means changing Properties, createTable, both bindValues, both readEntity methods and
 * the Message constructor call together. _id is the only key, filled from the SQLite rowid after
 * insert.
 */
package com.ctrip.implus.lib.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ctrip.implus.lib.database.model.Message;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "message". */
public class MessageDao extends AbstractDao<Message, Long> {

    /**
     * greenDAO builds its generated SQL against this name, which must match the name quoted in
     * createTable and dropTable.
     */
    public static final String TABLENAME = "message";

    /**
     * Properties of entity Message.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals run from 0 to 26 without gaps and give each column's place in generated INSERT
         * and SELECT lists. Only Id is flagged as primary key. The last argument is the column
         * name used in QueryBuilder clauses; for example, Conversation_id.eq(x) filters on
         * CONVERSATION_ID.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Local_id = new Property(1, String.class, "local_id", false, "LOCAL_ID");
        public final static Property Msg_id = new Property(2, String.class, "msg_id", false, "MSG_ID");
        public final static Property Conversation_id = new Property(3, String.class, "conversation_id", false, "CONVERSATION_ID");
        public final static Property Conversation_type = new Property(4, Integer.class, "conversation_type", false, "CONVERSATION_TYPE");
        public final static Property Msg_type = new Property(5, Integer.class, "msg_type", false, "MSG_TYPE");
        public final static Property Biz_type = new Property(6, String.class, "biz_type", false, "BIZ_TYPE");
        public final static Property Msg_from = new Property(7, String.class, "msg_from", false, "MSG_FROM");
        public final static Property Msg_to = new Property(8, String.class, "msg_to", false, "MSG_TO");
        /**
         * Time values such as msg_time and receipt_time are Long, while status and type codes are
         * Integer; that choice fixes whether getLong or getInt reads them back.
         */
        public final static Property Msg_time = new Property(9, Long.class, "msg_time", false, "MSG_TIME");
        public final static Property Direction = new Property(10, Integer.class, "direction", false, "DIRECTION");
        public final static Property Send_status = new Property(11, Integer.class, "send_status", false, "SEND_STATUS");
        public final static Property Read_status = new Property(12, Integer.class, "read_status", false, "READ_STATUS");
        public final static Property Play_status = new Property(13, Integer.class, "play_status", false, "PLAY_STATUS");
        public final static Property Receipt_status = new Property(14, Integer.class, "receipt_status", false, "RECEIPT_STATUS");
        public final static Property Receipt_time = new Property(15, Long.class, "receipt_time", false, "RECEIPT_TIME");
        /**
         * Content and the other text columns are stored as TEXT, with no length limit set here.
         */
        public final static Property Content = new Property(16, String.class, "content", false, "CONTENT");
        public final static Property Extra_content = new Property(17, String.class, "extra_content", false, "EXTRA_CONTENT");
        public final static Property Thread_id = new Property(18, String.class, "thread_id", false, "THREAD_ID");
        public final static Property Is_delete = new Property(19, Integer.class, "is_delete", false, "IS_DELETE");
        public final static Property Description = new Property(20, String.class, "description", false, "DESCRIPTION");
        public final static Property Extra_int_1 = new Property(21, Integer.class, "extra_int_1", false, "EXTRA_INT_1");
        public final static Property Extra_int_2 = new Property(22, Integer.class, "extra_int_2", false, "EXTRA_INT_2");
        public final static Property Extra_int_3 = new Property(23, Integer.class, "extra_int_3", false, "EXTRA_INT_3");
        public final static Property Extra_str_1 = new Property(24, String.class, "extra_str_1", false, "EXTRA_STR_1");
        public final static Property Extra_str_2 = new Property(25, String.class, "extra_str_2", false, "EXTRA_STR_2");
        public final static Property Extra_str_3 = new Property(26, String.class, "extra_str_3", false, "EXTRA_STR_3");
    }


    /**
     * Session-less form; DaoSession builds its MessageDao with the two-argument constructor.
     */
    public MessageDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The config passed in carries the session's identity scope, so messages loaded through this
     * DAO are cached per session.
     */
    public MessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS turns the CREATE into a no-op when the table is present, so calling this
        // during an upgrade keeps stored messages.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column other than _id has a constraint, so every field may be NULL and the same
        // local_id or msg_id may appear in many rows.
        db.execSQL("CREATE TABLE " + constraint + "\"message\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"LOCAL_ID\" TEXT," + // 1: local_id
                "\"MSG_ID\" TEXT," + // 2: msg_id
                "\"CONVERSATION_ID\" TEXT," + // 3: conversation_id
                "\"CONVERSATION_TYPE\" INTEGER," + // 4: conversation_type
                "\"MSG_TYPE\" INTEGER," + // 5: msg_type
                "\"BIZ_TYPE\" TEXT," + // 6: biz_type
                "\"MSG_FROM\" TEXT," + // 7: msg_from
                "\"MSG_TO\" TEXT," + // 8: msg_to
                "\"MSG_TIME\" INTEGER," + // 9: msg_time
                "\"DIRECTION\" INTEGER," + // 10: direction
                "\"SEND_STATUS\" INTEGER," + // 11: send_status
                "\"READ_STATUS\" INTEGER," + // 12: read_status
                "\"PLAY_STATUS\" INTEGER," + // 13: play_status
                "\"RECEIPT_STATUS\" INTEGER," + // 14: receipt_status
                "\"RECEIPT_TIME\" INTEGER," + // 15: receipt_time
                "\"CONTENT\" TEXT," + // 16: content
                "\"EXTRA_CONTENT\" TEXT," + // 17: extra_content
                "\"THREAD_ID\" TEXT," + // 18: thread_id
                "\"IS_DELETE\" INTEGER," + // 19: is_delete
                "\"DESCRIPTION\" TEXT," + // 20: description
                "\"EXTRA_INT_1\" INTEGER," + // 21: extra_int_1
                "\"EXTRA_INT_2\" INTEGER," + // 22: extra_int_2
                "\"EXTRA_INT_3\" INTEGER," + // 23: extra_int_3
                "\"EXTRA_STR_1\" TEXT," + // 24: extra_str_1
                "\"EXTRA_STR_2\" TEXT," + // 25: extra_str_2
                "\"EXTRA_STR_3\" TEXT);"); // 26: extra_str_3
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS the DROP fails when the table is missing, and execSQL then throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"message\"";
        db.execSQL(sql);
    }

    /**
     * Parameters are numbered from 1 and follow ordinal order, so ordinal n binds at n+1:
     * msg_time, ordinal 9, goes to 10; content, ordinal 16, to 17; and extra_str_3, ordinal 26, to
     * 27.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Message entity) {
        // The statement is reused between entities and null fields are skipped, so without this
        // clear a null field would carry the previous message's value instead of NULL.
        stmt.clearBindings();
 
        // Leaving parameter 1 unbound for a new message inserts NULL into _id, and SQLite then
        // picks an id above any used before because of AUTOINCREMENT.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // local_id binds at 2 and msg_id at 3; swapping two bind lines of the same type would
        // store the values in each other's columns without any error.
        String local_id = entity.getLocal_id();
        if (local_id != null) {
            stmt.bindString(2, local_id);
        }
 
        // A message can be inserted with msg_id null; the column then holds NULL, and readEntity
        // gives null back for it.
        String msg_id = entity.getMsg_id();
        if (msg_id != null) {
            stmt.bindString(3, msg_id);
        }
 
        String conversation_id = entity.getConversation_id();
        if (conversation_id != null) {
            stmt.bindString(4, conversation_id);
        }
 
        // bindLong widens the Integer; conversation_type and the other codes are read back through
        // getInt.
        Integer conversation_type = entity.getConversation_type();
        if (conversation_type != null) {
            stmt.bindLong(5, conversation_type);
        }
 
        Integer msg_type = entity.getMsg_type();
        if (msg_type != null) {
            stmt.bindLong(6, msg_type);
        }
 
        String biz_type = entity.getBiz_type();
        if (biz_type != null) {
            stmt.bindString(7, biz_type);
        }
 
        String msg_from = entity.getMsg_from();
        if (msg_from != null) {
            stmt.bindString(8, msg_from);
        }
 
        String msg_to = entity.getMsg_to();
        if (msg_to != null) {
            stmt.bindString(9, msg_to);
        }
 
        // The Long time fields bind without any narrowing, unlike the Integer fields, which are
        // read back as int.
        Long msg_time = entity.getMsg_time();
        if (msg_time != null) {
            stmt.bindLong(10, msg_time);
        }
 
        Integer direction = entity.getDirection();
        if (direction != null) {
            stmt.bindLong(11, direction);
        }
 
        // send_status, read_status, play_status and receipt_status bind at 12 to 15, each at its
        // ordinal plus one.
        Integer send_status = entity.getSend_status();
        if (send_status != null) {
            stmt.bindLong(12, send_status);
        }
 
        Integer read_status = entity.getRead_status();
        if (read_status != null) {
            stmt.bindLong(13, read_status);
        }
 
        Integer play_status = entity.getPlay_status();
        if (play_status != null) {
            stmt.bindLong(14, play_status);
        }
 
        Integer receipt_status = entity.getReceipt_status();
        if (receipt_status != null) {
            stmt.bindLong(15, receipt_status);
        }
 
        // receipt_time, ordinal 15, binds at 16 as a Long, while receipt_status just above binds
        // at 15.
        Long receipt_time = entity.getReceipt_time();
        if (receipt_time != null) {
            stmt.bindLong(16, receipt_time);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(17, content);
        }
 
        String extra_content = entity.getExtra_content();
        if (extra_content != null) {
            stmt.bindString(18, extra_content);
        }
 
        String thread_id = entity.getThread_id();
        if (thread_id != null) {
            stmt.bindString(19, thread_id);
        }
 
        // is_delete is bound and read like any other column; this DAO does not filter rows on it.
        Integer is_delete = entity.getIs_delete();
        if (is_delete != null) {
            stmt.bindLong(20, is_delete);
        }
 
        // description, ordinal 20, is a text column bound at 21, between is_delete and the extra
        // integers.
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(21, description);
        }
 
        Integer extra_int_1 = entity.getExtra_int_1();
        if (extra_int_1 != null) {
            stmt.bindLong(22, extra_int_1);
        }
 
        Integer extra_int_2 = entity.getExtra_int_2();
        if (extra_int_2 != null) {
            stmt.bindLong(23, extra_int_2);
        }
 
        Integer extra_int_3 = entity.getExtra_int_3();
        if (extra_int_3 != null) {
            stmt.bindLong(24, extra_int_3);
        }
 
        String extra_str_1 = entity.getExtra_str_1();
        if (extra_str_1 != null) {
            stmt.bindString(25, extra_str_1);
        }
 
        String extra_str_2 = entity.getExtra_str_2();
        if (extra_str_2 != null) {
            stmt.bindString(26, extra_str_2);
        }
 
        // extra_str_3 is the last column, so 27 is the highest parameter this method binds.
        String extra_str_3 = entity.getExtra_str_3();
        if (extra_str_3 != null) {
            stmt.bindString(27, extra_str_3);
        }
    }

    /**
     * Mirrors the DatabaseStatement overload for a raw Android SQLiteStatement; indices and null
     * handling must stay identical in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Message entity) {
        stmt.clearBindings();
 
        // Same null rule as the other overload: a null id leaves _id for SQLite to assign.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String local_id = entity.getLocal_id();
        if (local_id != null) {
            stmt.bindString(2, local_id);
        }
 
        String msg_id = entity.getMsg_id();
        if (msg_id != null) {
            stmt.bindString(3, msg_id);
        }
 
        String conversation_id = entity.getConversation_id();
        if (conversation_id != null) {
            stmt.bindString(4, conversation_id);
        }
 
        Integer conversation_type = entity.getConversation_type();
        if (conversation_type != null) {
            stmt.bindLong(5, conversation_type);
        }
 
        Integer msg_type = entity.getMsg_type();
        if (msg_type != null) {
            stmt.bindLong(6, msg_type);
        }
 
        String biz_type = entity.getBiz_type();
        if (biz_type != null) {
            stmt.bindString(7, biz_type);
        }
 
        String msg_from = entity.getMsg_from();
        if (msg_from != null) {
            stmt.bindString(8, msg_from);
        }
 
        String msg_to = entity.getMsg_to();
        if (msg_to != null) {
            stmt.bindString(9, msg_to);
        }
 
        Long msg_time = entity.getMsg_time();
        if (msg_time != null) {
            stmt.bindLong(10, msg_time);
        }
 
        Integer direction = entity.getDirection();
        if (direction != null) {
            stmt.bindLong(11, direction);
        }
 
        Integer send_status = entity.getSend_status();
        if (send_status != null) {
            stmt.bindLong(12, send_status);
        }
 
        Integer read_status = entity.getRead_status();
        if (read_status != null) {
            stmt.bindLong(13, read_status);
        }
 
        Integer play_status = entity.getPlay_status();
        if (play_status != null) {
            stmt.bindLong(14, play_status);
        }
 
        Integer receipt_status = entity.getReceipt_status();
        if (receipt_status != null) {
            stmt.bindLong(15, receipt_status);
        }
 
        Long receipt_time = entity.getReceipt_time();
        if (receipt_time != null) {
            stmt.bindLong(16, receipt_time);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(17, content);
        }
 
        String extra_content = entity.getExtra_content();
        if (extra_content != null) {
            stmt.bindString(18, extra_content);
        }
 
        String thread_id = entity.getThread_id();
        if (thread_id != null) {
            stmt.bindString(19, thread_id);
        }
 
        Integer is_delete = entity.getIs_delete();
        if (is_delete != null) {
            stmt.bindLong(20, is_delete);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(21, description);
        }
 
        Integer extra_int_1 = entity.getExtra_int_1();
        if (extra_int_1 != null) {
            stmt.bindLong(22, extra_int_1);
        }
 
        Integer extra_int_2 = entity.getExtra_int_2();
        if (extra_int_2 != null) {
            stmt.bindLong(23, extra_int_2);
        }
 
        Integer extra_int_3 = entity.getExtra_int_3();
        if (extra_int_3 != null) {
            stmt.bindLong(24, extra_int_3);
        }
 
        String extra_str_1 = entity.getExtra_str_1();
        if (extra_str_1 != null) {
            stmt.bindString(25, extra_str_1);
        }
 
        String extra_str_2 = entity.getExtra_str_2();
        if (extra_str_2 != null) {
            stmt.bindString(26, extra_str_2);
        }
 
        String extra_str_3 = entity.getExtra_str_3();
        if (extra_str_3 != null) {
            stmt.bindString(27, extra_str_3);
        }
    }

    /**
     * Reads just _id at offset so greenDAO can look for a cached Message in the identity scope
     * before building one from the whole row.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * offset is where this entity's columns begin in the cursor: 0 for a plain load, and more when
     * another entity's columns precede them. With offset 15, _id comes from column 15, content
     * from column 31 and extra_str_3 from column 41.
     */
    @Override
    public Message readEntity(Cursor cursor, int offset) {
        // Every column passes through isNull first, because getInt and getLong return primitives
        // and cannot give null. The arguments follow ordinal order, so the Message constructor's
        // parameters must keep that same order.
        Message entity = new Message( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // local_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // msg_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // conversation_id
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // conversation_type
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // msg_type
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // biz_type
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // msg_from
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // msg_to
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // msg_time
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // direction
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // send_status
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // read_status
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // play_status
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // receipt_status
            cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15), // receipt_time
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // content
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // extra_content
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // thread_id
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // is_delete
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // description
            cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21), // extra_int_1
            cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22), // extra_int_2
            cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23), // extra_int_3
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // extra_str_1
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // extra_str_2
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26) // extra_str_3
        );
        return entity;
    }
     
    /**
     * Overwrites all 27 fields of an existing Message from the row, which greenDAO uses to refresh
     * an instance in place; unlike the constructor path, no new object is made.
     */
    @Override
    public void readEntity(Cursor cursor, Message entity, int offset) {
        // Setter order follows the ordinals, but unlike the constructor call each setter names its
        // field, so only the offsets have to be right.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLocal_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMsg_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setConversation_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setConversation_type(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setMsg_type(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setBiz_type(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMsg_from(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMsg_to(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // msg_time is read with getLong so full 64-bit values survive; reading it with getInt
        // would cut them to 32 bits.
        entity.setMsg_time(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setDirection(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setSend_status(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setRead_status(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setPlay_status(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setReceipt_status(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        // receipt_time at offset+15 uses getLong, matching its Long binding at parameter 16.
        entity.setReceipt_time(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
        entity.setContent(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setExtra_content(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setThread_id(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setIs_delete(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        entity.setDescription(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setExtra_int_1(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
        entity.setExtra_int_2(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22));
        entity.setExtra_int_3(cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23));
        entity.setExtra_str_1(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setExtra_str_2(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        // extra_str_3 at offset+26 is the last column this entity reads; a joined entity after it
        // would start at offset+27.
        entity.setExtra_str_3(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
     }
    
    /**
     * rowId is what SQLite returns for the insert, and since _id aliases the rowid it is the new
     * key; setting it on the entity lets later updates and deletes find the row.
     */
    @Override
    protected final Long updateKeyAfterInsert(Message entity, long rowId) {
        // For example, an insert that SQLite numbers 100 sets id to 100 and returns 100 as the key
        // the identity scope files the message under.
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * A null entity and an unsaved message both give null; a loaded or inserted message gives its
     * _id.
     */
    @Override
    public Long getKey(Message entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Used by greenDAO's save(): a message with an id is updated, and one without is inserted.
     */
    @Override
    public boolean hasKey(Message entity) {
        return entity.getId() != null;
    }

    /**
     * True since Message has setters, which lets greenDAO write keys and refreshed values into an
     * existing instance.
     */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
