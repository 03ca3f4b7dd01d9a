/*
 * Maps Agent objects to rows of the agent table through greenDAO's AbstractDao, keyed by a
 * nullable Long held in the _id column. The Properties table fixes each field's ordinal, and the
 * other members follow that order: createTable lays out the columns, both bindValues overloads
 * bind parameter ordinal + 1, and both readEntity methods read cursor column offset + ordinal.
 * Writes go through bindValues, after which updateKeyAfterInsert stores the new row id back on the
 * entity; reads build or refill an Agent from a cursor row. Adding, removing or reordering a field
 * means changing Properties, createTable, both bindValues and both readEntity methods together.
 */
package com.ctrip.implus.lib.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ctrip.implus.lib.database.model.Agent;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class AgentDao extends AbstractDao<Agent, Long> {

    /**
     * Table name used in queries; createTable and dropTable spell the same name literally in their
     * SQL, so a rename must touch all three places.
     */
    public static final String TABLENAME = "agent";

    /**
     * Properties of entity Agent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property holds the field's ordinal, Java type, field name, whether it is the
         * primary key, and its column name. The ordinal is the cursor column offset used by
         * readEntity and one less than the bind position used by bindValues. For example,
         * Skill_groups is ordinal 7, bound at parameter 8 and read at offset + 7. Only Id is
         * marked as the key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * agent_id uses primitive long, so unlike the boxed fields it cannot hold null, and it
         * maps to a NOT NULL column.
         */
        public final static Property Agent_id = new Property(1, long.class, "agent_id", false, "AGENT_ID");
        public final static Property Agent_ref_id = new Property(2, String.class, "agent_ref_id", false, "AGENT_REF_ID");
        public final static Property Agent_uid = new Property(3, String.class, "agent_uid", false, "AGENT_UID");
        public final static Property Login_name = new Property(4, String.class, "login_name", false, "LOGIN_NAME");
        public final static Property Nick_name = new Property(5, String.class, "nick_name", false, "NICK_NAME");
        public final static Property Avatar = new Property(6, String.class, "avatar", false, "AVATAR");
        public final static Property Skill_groups = new Property(7, String.class, "skill_groups", false, "SKILL_GROUPS");
        public final static Property Bu_id = new Property(8, Long.class, "bu_id", false, "BU_ID");
        public final static Property Service_limit = new Property(9, Long.class, "service_limit", false, "SERVICE_LIMIT");
        /**
         * Boolean properties are stored in INTEGER columns holding 1 or 0, or NULL when unset.
         */
        public final static Property Im_user_message_show = new Property(10, Boolean.class, "im_user_message_show", false, "IM_USER_MESSAGE_SHOW");
        public final static Property Im_enter_send_message = new Property(11, Boolean.class, "im_enter_send_message", false, "IM_ENTER_SEND_MESSAGE");
        public final static Property Im_auto_match_knowledge_base = new Property(12, Boolean.class, "im_auto_match_knowledge_base", false, "IM_AUTO_MATCH_KNOWLEDGE_BASE");
        public final static Property C2b_close_transfer_master_biz_types = new Property(13, String.class, "c2b_close_transfer_master_biz_types", false, "C2B_CLOSE_TRANSFER_MASTER_BIZ_TYPES");
        public final static Property O2b_not_allow_close_biz_types = new Property(14, String.class, "o2b_not_allow_close_biz_types", false, "O2B_NOT_ALLOW_CLOSE_BIZ_TYPES");
        public final static Property Disable_setting = new Property(15, Boolean.class, "disable_setting", false, "DISABLE_SETTING");
        public final static Property Biz_type_allow_active_when_close = new Property(16, String.class, "biz_type_allow_active_when_close", false, "BIZ_TYPE_ALLOW_ACTIVE_WHEN_CLOSE");
        public final static Property Show_single_chat_tab = new Property(17, Boolean.class, "show_single_chat_tab", false, "SHOW_SINGLE_CHAT_TAB");
        public final static Property Show_system_notice_tab = new Property(18, Boolean.class, "show_system_notice_tab", false, "SHOW_SYSTEM_NOTICE_TAB");
        public final static Property Disable_comment_biz_type = new Property(19, String.class, "disable_comment_biz_type", false, "DISABLE_COMMENT_BIZ_TYPE");
        public final static Property System_notify_biz_types = new Property(20, String.class, "system_notify_biz_types", false, "SYSTEM_NOTIFY_BIZ_TYPES");
        public final static Property Url_to_card_domains = new Property(21, String.class, "url_to_card_domains", false, "URL_TO_CARD_DOMAINS");
        public final static Property Departments = new Property(22, String.class, "departments", false, "DEPARTMENTS");
        public final static Property Option_config = new Property(23, String.class, "option_config", false, "OPTION_CONFIG");
        /**
         * Extra_int is a boxed Integer read back with getInt, so it carries 32-bit values even
         * though the column is INTEGER.
         */
        public final static Property Extra_int = new Property(24, Integer.class, "extra_int", false, "EXTRA_INT");
        public final static Property Extra_str = new Property(25, String.class, "extra_str", false, "EXTRA_STR");
    }


    public AgentDao(DaoConfig config) {
        super(config);
    }
    
    public AgentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "agent" (...), so
        // running it against a database that already has the table does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so a row inserted with a NULL id gets a fresh
        // row id from SQLite. Only AGENT_ID and AGENT_REF_ID are NOT NULL; every other column
        // accepts NULL, which matches the null checks in bindValues. Booleans have no SQLite type
        // of their own and use INTEGER.
        db.execSQL("CREATE TABLE " + constraint + "\"agent\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"AGENT_ID\" INTEGER NOT NULL ," + // 1: agent_id
                "\"AGENT_REF_ID\" TEXT NOT NULL ," + // 2: agent_ref_id
                "\"AGENT_UID\" TEXT," + // 3: agent_uid
                "\"LOGIN_NAME\" TEXT," + // 4: login_name
                "\"NICK_NAME\" TEXT," + // 5: nick_name
                "\"AVATAR\" TEXT," + // 6: avatar
                "\"SKILL_GROUPS\" TEXT," + // 7: skill_groups
                "\"BU_ID\" INTEGER," + // 8: bu_id
                "\"SERVICE_LIMIT\" INTEGER," + // 9: service_limit
                "\"IM_USER_MESSAGE_SHOW\" INTEGER," + // 10: im_user_message_show
                "\"IM_ENTER_SEND_MESSAGE\" INTEGER," + // 11: im_enter_send_message
                "\"IM_AUTO_MATCH_KNOWLEDGE_BASE\" INTEGER," + // 12: im_auto_match_knowledge_base
                "\"C2B_CLOSE_TRANSFER_MASTER_BIZ_TYPES\" TEXT," + // 13: c2b_close_transfer_master_biz_types
                "\"O2B_NOT_ALLOW_CLOSE_BIZ_TYPES\" TEXT," + // 14: o2b_not_allow_close_biz_types
                "\"DISABLE_SETTING\" INTEGER," + // 15: disable_setting
                "\"BIZ_TYPE_ALLOW_ACTIVE_WHEN_CLOSE\" TEXT," + // 16: biz_type_allow_active_when_close
                "\"SHOW_SINGLE_CHAT_TAB\" INTEGER," + // 17: show_single_chat_tab
                "\"SHOW_SYSTEM_NOTICE_TAB\" INTEGER," + // 18: show_system_notice_tab
                "\"DISABLE_COMMENT_BIZ_TYPE\" TEXT," + // 19: disable_comment_biz_type
                "\"SYSTEM_NOTIFY_BIZ_TYPES\" TEXT," + // 20: system_notify_biz_types
                "\"URL_TO_CARD_DOMAINS\" TEXT," + // 21: url_to_card_domains
                "\"DEPARTMENTS\" TEXT," + // 22: departments
                "\"OPTION_CONFIG\" TEXT," + // 23: option_config
                "\"EXTRA_INT\" INTEGER," + // 24: extra_int
                "\"EXTRA_STR\" TEXT);"); // 25: extra_str
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true this is DROP TABLE IF EXISTS "agent", which does nothing when the
        // table is absent; with false, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"agent\"";
        db.execSQL(sql);
    }

    /**
     * Copies an Agent into a statement through greenDAO's Database abstraction. The
     * SQLiteStatement overload below does the same for a raw Android statement and must stay
     * identical to this one. Parameter n carries the field whose Property ordinal is n - 1.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Agent entity) {
        // Clearing first resets every parameter to NULL. A null field is skipped rather than
        // bound, so without this step a reused statement would keep the previous entity's value in
        // that slot.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, which lets the AUTOINCREMENT column choose the row
        // id on insert; a set id writes that exact key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // agent_id comes from a primitive getter and is bound without a null check.
        stmt.bindLong(2, entity.getAgent_id());
        // agent_ref_id is bound without a null check to match its NOT NULL column, so callers must
        // set it before writing an Agent.
        stmt.bindString(3, entity.getAgent_ref_id());
 
        String agent_uid = entity.getAgent_uid();
        // Optional text columns follow one pattern: bind the value when present, otherwise leave
        // the cleared NULL in place.
        if (agent_uid != null) {
            stmt.bindString(4, agent_uid);
        }
 
        String login_name = entity.getLogin_name();
        if (login_name != null) {
            stmt.bindString(5, login_name);
        }
 
        String nick_name = entity.getNick_name();
        if (nick_name != null) {
            stmt.bindString(6, nick_name);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(7, avatar);
        }
 
        String skill_groups = entity.getSkill_groups();
        if (skill_groups != null) {
            stmt.bindString(8, skill_groups);
        }
 
        // Long fields bind as SQLite integers; a null leaves the column NULL.
        Long bu_id = entity.getBu_id();
        if (bu_id != null) {
            stmt.bindLong(9, bu_id);
        }
 
        Long service_limit = entity.getService_limit();
        if (service_limit != null) {
            stmt.bindLong(10, service_limit);
        }
 
        Boolean im_user_message_show = entity.getIm_user_message_show();
        // Booleans are written as 1L for true and 0L for false, so Boolean.TRUE stores 1 in
        // IM_USER_MESSAGE_SHOW. readEntity turns any non-zero value back into true.
        if (im_user_message_show != null) {
            stmt.bindLong(11, im_user_message_show ? 1L: 0L);
        }
 
        Boolean im_enter_send_message = entity.getIm_enter_send_message();
        if (im_enter_send_message != null) {
            stmt.bindLong(12, im_enter_send_message ? 1L: 0L);
        }
 
        Boolean im_auto_match_knowledge_base = entity.getIm_auto_match_knowledge_base();
        if (im_auto_match_knowledge_base != null) {
            stmt.bindLong(13, im_auto_match_knowledge_base ? 1L: 0L);
        }
 
        // Text columns from here down to EXTRA_STR use the same present-or-NULL rule, and their
        // strings are stored exactly as given, with no parsing.
        String c2b_close_transfer_master_biz_types = entity.getC2b_close_transfer_master_biz_types();
        if (c2b_close_transfer_master_biz_types != null) {
            stmt.bindString(14, c2b_close_transfer_master_biz_types);
        }
 
        String o2b_not_allow_close_biz_types = entity.getO2b_not_allow_close_biz_types();
        if (o2b_not_allow_close_biz_types != null) {
            stmt.bindString(15, o2b_not_allow_close_biz_types);
        }
 
        Boolean disable_setting = entity.getDisable_setting();
        if (disable_setting != null) {
            stmt.bindLong(16, disable_setting ? 1L: 0L);
        }
 
        String biz_type_allow_active_when_close = entity.getBiz_type_allow_active_when_close();
        if (biz_type_allow_active_when_close != null) {
            stmt.bindString(17, biz_type_allow_active_when_close);
        }
 
        Boolean show_single_chat_tab = entity.getShow_single_chat_tab();
        if (show_single_chat_tab != null) {
            stmt.bindLong(18, show_single_chat_tab ? 1L: 0L);
        }
 
        Boolean show_system_notice_tab = entity.getShow_system_notice_tab();
        if (show_system_notice_tab != null) {
            stmt.bindLong(19, show_system_notice_tab ? 1L: 0L);
        }
 
        String disable_comment_biz_type = entity.getDisable_comment_biz_type();
        if (disable_comment_biz_type != null) {
            stmt.bindString(20, disable_comment_biz_type);
        }
 
        String system_notify_biz_types = entity.getSystem_notify_biz_types();
        if (system_notify_biz_types != null) {
            stmt.bindString(21, system_notify_biz_types);
        }
 
        String url_to_card_domains = entity.getUrl_to_card_domains();
        if (url_to_card_domains != null) {
            stmt.bindString(22, url_to_card_domains);
        }
 
        String departments = entity.getDepartments();
        if (departments != null) {
            stmt.bindString(23, departments);
        }
 
        String option_config = entity.getOption_config();
        if (option_config != null) {
            stmt.bindString(24, option_config);
        }
 
        Integer extra_int = entity.getExtra_int();
        // extra_int is widened from Integer to long for bindLong; readEntity narrows it back with
        // getInt.
        if (extra_int != null) {
            stmt.bindLong(25, extra_int);
        }
 
        String extra_str = entity.getExtra_str();
        if (extra_str != null) {
            // Parameter 26, which is ordinal 25, is the highest position bound, one for each of
            // the 26 columns.
            stmt.bindString(26, extra_str);
        }
    }

    /**
     * Same bindings as the DatabaseStatement overload, but for a plain Android SQLiteStatement.
     * The two must match field by field and position by position, or a row written through one
     * path would put values in different columns from the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Agent entity) {
        // Resets all parameters to NULL for the same reason as in the other overload, since null
        // fields below are skipped rather than bound.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getAgent_id());
        // Must be non-null here, because Android's SQLiteStatement.bindString throws
        // IllegalArgumentException when given null.
        stmt.bindString(3, entity.getAgent_ref_id());
 
        String agent_uid = entity.getAgent_uid();
        if (agent_uid != null) {
            stmt.bindString(4, agent_uid);
        }
 
        String login_name = entity.getLogin_name();
        if (login_name != null) {
            stmt.bindString(5, login_name);
        }
 
        String nick_name = entity.getNick_name();
        if (nick_name != null) {
            stmt.bindString(6, nick_name);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(7, avatar);
        }
 
        String skill_groups = entity.getSkill_groups();
        if (skill_groups != null) {
            stmt.bindString(8, skill_groups);
        }
 
        Long bu_id = entity.getBu_id();
        if (bu_id != null) {
            stmt.bindLong(9, bu_id);
        }
 
        Long service_limit = entity.getService_limit();
        if (service_limit != null) {
            stmt.bindLong(10, service_limit);
        }
 
        Boolean im_user_message_show = entity.getIm_user_message_show();
        if (im_user_message_show != null) {
            // true stores 1 and false stores 0, the encoding that readEntity decodes with a
            // non-zero test.
            stmt.bindLong(11, im_user_message_show ? 1L: 0L);
        }
 
        Boolean im_enter_send_message = entity.getIm_enter_send_message();
        if (im_enter_send_message != null) {
            stmt.bindLong(12, im_enter_send_message ? 1L: 0L);
        }
 
        Boolean im_auto_match_knowledge_base = entity.getIm_auto_match_knowledge_base();
        if (im_auto_match_knowledge_base != null) {
            stmt.bindLong(13, im_auto_match_knowledge_base ? 1L: 0L);
        }
 
        String c2b_close_transfer_master_biz_types = entity.getC2b_close_transfer_master_biz_types();
        if (c2b_close_transfer_master_biz_types != null) {
            stmt.bindString(14, c2b_close_transfer_master_biz_types);
        }
 
        String o2b_not_allow_close_biz_types = entity.getO2b_not_allow_close_biz_types();
        if (o2b_not_allow_close_biz_types != null) {
            stmt.bindString(15, o2b_not_allow_close_biz_types);
        }
 
        Boolean disable_setting = entity.getDisable_setting();
        if (disable_setting != null) {
            stmt.bindLong(16, disable_setting ? 1L: 0L);
        }
 
        String biz_type_allow_active_when_close = entity.getBiz_type_allow_active_when_close();
        if (biz_type_allow_active_when_close != null) {
            stmt.bindString(17, biz_type_allow_active_when_close);
        }
 
        Boolean show_single_chat_tab = entity.getShow_single_chat_tab();
        if (show_single_chat_tab != null) {
            stmt.bindLong(18, show_single_chat_tab ? 1L: 0L);
        }
 
        Boolean show_system_notice_tab = entity.getShow_system_notice_tab();
        if (show_system_notice_tab != null) {
            stmt.bindLong(19, show_system_notice_tab ? 1L: 0L);
        }
 
        String disable_comment_biz_type = entity.getDisable_comment_biz_type();
        if (disable_comment_biz_type != null) {
            stmt.bindString(20, disable_comment_biz_type);
        }
 
        String system_notify_biz_types = entity.getSystem_notify_biz_types();
        if (system_notify_biz_types != null) {
            stmt.bindString(21, system_notify_biz_types);
        }
 
        String url_to_card_domains = entity.getUrl_to_card_domains();
        if (url_to_card_domains != null) {
            stmt.bindString(22, url_to_card_domains);
        }
 
        String departments = entity.getDepartments();
        if (departments != null) {
            stmt.bindString(23, departments);
        }
 
        String option_config = entity.getOption_config();
        if (option_config != null) {
            stmt.bindString(24, option_config);
        }
 
        Integer extra_int = entity.getExtra_int();
        if (extra_int != null) {
            stmt.bindLong(25, extra_int);
        }
 
        String extra_str = entity.getExtra_str();
        if (extra_str != null) {
            stmt.bindString(26, extra_str);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is cursor column offset + 0, the _id column. Checking isNull first keeps a NULL
        // _id from being read as 0, so an absent key comes back as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Agent readEntity(Cursor cursor, int offset) {
        // Builds a new Agent from the row that starts at cursor column offset, passing the 26
        // values in constructor order, which must match the Property ordinals. offset shifts every
        // index, so with offset 3 nick_name comes from column 8. agent_id and agent_ref_id skip
        // the isNull check because their columns are NOT NULL. Each nullable column maps NULL to
        // null, and booleans are true when the stored short is non-zero, so 1 reads as true and 0
        // as false.
        Agent entity = new Agent(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // agent_id
            cursor.getString(offset + 2), // agent_ref_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // agent_uid
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // login_name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // nick_name
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // avatar
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // skill_groups
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // bu_id
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // service_limit
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // im_user_message_show
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // im_enter_send_message
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // im_auto_match_knowledge_base
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // c2b_close_transfer_master_biz_types
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // o2b_not_allow_close_biz_types
            cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0, // disable_setting
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // biz_type_allow_active_when_close
            cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0, // show_single_chat_tab
            cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0, // show_system_notice_tab
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // disable_comment_biz_type
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // system_notify_biz_types
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // url_to_card_domains
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // departments
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // option_config
            cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24), // extra_int
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25) // extra_str
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Agent entity, int offset) {
        // Refills an existing Agent in place from the same column layout instead of creating a new
        // one. Every setter is called, so a NULL column overwrites any earlier value with null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // No isNull check here, because the NOT NULL column always holds a value.
        entity.setAgent_id(cursor.getLong(offset + 1));
        entity.setAgent_ref_id(cursor.getString(offset + 2));
        entity.setAgent_uid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLogin_name(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setNick_name(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAvatar(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSkill_groups(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setBu_id(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setService_limit(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        // Same boolean decoding as the readEntity method above: a stored 1 becomes true, 0 becomes
        // false, and NULL becomes null.
        entity.setIm_user_message_show(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setIm_enter_send_message(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setIm_auto_match_knowledge_base(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setC2b_close_transfer_master_biz_types(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setO2b_not_allow_close_biz_types(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setDisable_setting(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
        entity.setBiz_type_allow_active_when_close(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setShow_single_chat_tab(cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0);
        entity.setShow_system_notice_tab(cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0);
        entity.setDisable_comment_biz_type(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setSystem_notify_biz_types(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setUrl_to_card_domains(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setDepartments(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setOption_config(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        // getInt reads the INTEGER column as 32 bits, matching the Integer field.
        entity.setExtra_int(cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24));
        entity.setExtra_str(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Agent entity, long rowId) {
        // Receives SQLite's new row id after an insert and stores it on the entity, so the object
        // now carries its database key. For example, an Agent inserted with a null id that lands
        // in row 7 then reports getId() equal to 7.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Agent entity) {
        // A null entity gives a null key, and so does an unsaved entity whose id was never set.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Agent entity) {
        // Unlike getKey, this reads the id directly, so the entity must be non-null. A false
        // result marks an Agent that has no row id yet.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run update calls on Agent rows, with the _id key selecting
        // which row to change.
        return true;
    }
    
}
