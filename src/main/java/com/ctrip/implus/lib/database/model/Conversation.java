/*
 * Holds one conversation record as a plain mutable object: identifiers, participant ids, display
 * text, numeric codes, timestamps, counters, Boolean flags and spare fields, each with a getter
 * and a setter. Every field is a boxed or reference type, so any of them can be null, and nothing
 * is validated or derived. The no-arg constructor leaves all fields null, the id-only constructor
 * fills just id, and the full constructor fills every field in declaration order.
 */
package com.ctrip.implus.lib.database.model;

public class Conversation {

    /**
     * A nullable Long. It is separate from the String conversation_id and conversation_key, and
     * the class never links them.
     */
    private Long id;

    /**
     * Several of these identifiers are free-form Strings; no format, uniqueness or non-emptiness
     * is checked here.
     */
    private String conversation_id;

    private String conversation_key;

    private String thread_id;

    private String session_id;

    private String skill_group_code;

    private String ref_id;

    private String target_id;

    private String customer_uid;

    private String ven_agent_id;

    private String ctrip_agent_id;

    /**
     * type, direction, channel, status and last_status are bare Integer codes. No constants or
     * allowed ranges are defined in this class, so any value, including null, is stored.
     */
    private Integer type;

    private Integer direction;

    private String title;

    private String avatar;

    private Integer channel;

    /**
     * All the time fields are nullable Longs. No ordering is enforced among them, so create_time,
     * first_msg_time and last_msg_time may be set in any relation to one another.
     */
    private Long create_time;

    private Long first_msg_time;

    private Long last_msg_time;

    private Long last_active_time;

    /**
     * This is stored independently of last_msg_time; setting one never updates the other.
     */
    private String last_msg;

    /**
     * No lower bound is kept, so a negative count is accepted. Unboxing a null value, as in
     * getUnread_count() + 1, throws NullPointerException.
     */
    private Integer unread_count;

    /**
     * The Boolean flags have three states, with null meaning never set; callers must check for
     * null before unboxing.
     */
    private Boolean is_block;

    /**
     * Like the other fields, this is a nullable Long stored exactly as given.
     */
    private Long top_time;

    private Boolean is_star;

    private Integer status;

    /**
     * This is kept apart from status; setStatus does not copy the old value here, so any tracking
     * of the previous status is left to callers.
     */
    private Integer last_status;

    private String biz_type;

    private Boolean is_owner;

    /**
     * Held as one String; any list structure inside it is not parsed here.
     */
    private String sensitive_words;

    private Boolean customer_in_group;

    private Boolean in_group;

    /**
     * An opaque String stored verbatim; no structure is enforced.
     */
    private String ext;

    /**
     * The six extra fields are spare Integer and String slots with no meaning assigned in this
     * class.
     */
    private Integer extra_int_1;

    private Integer extra_int_2;

    private Integer extra_int_3;

    private String extra_str_1;

    private String extra_str_2;

    private String extra_str_3;

    /**
     * Every field starts as null.
     */
    public Conversation() {
    }

    public Conversation(Long id) {
        this.id = id;
    }

    /**
     * There are 39 parameters, assigned in declaration order. Long runs of the same type, such as
     * first_msg_time, last_msg_time and last_active_time, or the six Strings from ref_id to
     * ctrip_agent_id, mean a misordered call still compiles and silently stores values in the
     * wrong fields.
     */
    public Conversation(Long id, String conversation_id, String conversation_key, String thread_id,
            String session_id, String skill_group_code, String ref_id, String target_id, String customer_uid,
            String ven_agent_id, String ctrip_agent_id, Integer type, Integer direction, String title, String avatar,
            Integer channel, Long create_time, Long first_msg_time, Long last_msg_time, Long last_active_time,
            String last_msg, Integer unread_count, Boolean is_block, Long top_time, Boolean is_star, Integer status,
            Integer last_status, String biz_type, Boolean is_owner, String sensitive_words, Boolean customer_in_group,
            Boolean in_group, String ext, Integer extra_int_1, Integer extra_int_2, Integer extra_int_3, String extra_str_1, String extra_str_2, String extra_str_3) {
        this.id = id;
        this.conversation_id = conversation_id;
        this.conversation_key = conversation_key;
        this.thread_id = thread_id;
        this.session_id = session_id;
        this.skill_group_code = skill_group_code;
        this.ref_id = ref_id;
        this.target_id = target_id;
        this.customer_uid = customer_uid;
        this.ven_agent_id = ven_agent_id;
        this.ctrip_agent_id = ctrip_agent_id;
        this.type = type;
        this.direction = direction;
        this.title = title;
        this.avatar = avatar;
        this.channel = channel;
        this.create_time = create_time;
        this.first_msg_time = first_msg_time;
        this.last_msg_time = last_msg_time;
        this.last_active_time = last_active_time;
        this.last_msg = last_msg;
        this.unread_count = unread_count;
        this.is_block = is_block;
        this.top_time = top_time;
        this.is_star = is_star;
        this.status = status;
        this.last_status = last_status;
        this.biz_type = biz_type;
        this.is_owner = is_owner;
        this.sensitive_words = sensitive_words;
        this.customer_in_group = customer_in_group;
        this.in_group = in_group;
        this.ext = ext;
        this.extra_int_1 = extra_int_1;
        this.extra_int_2 = extra_int_2;
        this.extra_int_3 = extra_int_3;
        this.extra_str_1 = extra_str_1;
        this.extra_str_2 = extra_str_2;
        this.extra_str_3 = extra_str_3;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getConversation_id() {
        return conversation_id;
    }

    public void setConversation_id(String conversation_id) {
        this.conversation_id = conversation_id;
    }

    public String getConversation_key() {
        return conversation_key;
    }

    public void setConversation_key(String conversation_key) {
        this.conversation_key = conversation_key;
    }

    public String getThread_id() {
        return thread_id;
    }

    public void setThread_id(String thread_id) {
        this.thread_id = thread_id;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getSkill_group_code() {
        return skill_group_code;
    }

    public void setSkill_group_code(String skill_group_code) {
        this.skill_group_code = skill_group_code;
    }

    public String getRef_id() {
        return ref_id;
    }

    public void setRef_id(String ref_id) {
        this.ref_id = ref_id;
    }

    public String getTarget_id() {
        return target_id;
    }

    public void setTarget_id(String target_id) {
        this.target_id = target_id;
    }

    public String getCustomer_uid() {
        return customer_uid;
    }

    public void setCustomer_uid(String customer_uid) {
        this.customer_uid = customer_uid;
    }

    public String getVen_agent_id() {
        return ven_agent_id;
    }

    public void setVen_agent_id(String ven_agent_id) {
        this.ven_agent_id = ven_agent_id;
    }

    public String getCtrip_agent_id() {
        return ctrip_agent_id;
    }

    public void setCtrip_agent_id(String ctrip_agent_id) {
        this.ctrip_agent_id = ctrip_agent_id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getDirection() {
        return direction;
    }

    public void setDirection(Integer direction) {
        this.direction = direction;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Integer getChannel() {
        return channel;
    }

    public void setChannel(Integer channel) {
        this.channel = channel;
    }

    public Long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(Long create_time) {
        this.create_time = create_time;
    }

    public Long getFirst_msg_time() {
        return first_msg_time;
    }

    public void setFirst_msg_time(Long first_msg_time) {
        this.first_msg_time = first_msg_time;
    }

    public Long getLast_msg_time() {
        return last_msg_time;
    }

    public void setLast_msg_time(Long last_msg_time) {
        this.last_msg_time = last_msg_time;
    }

    public Long getLast_active_time() {
        return last_active_time;
    }

    public void setLast_active_time(Long last_active_time) {
        this.last_active_time = last_active_time;
    }

    public String getLast_msg() {
        return last_msg;
    }

    public void setLast_msg(String last_msg) {
        this.last_msg = last_msg;
    }

    /**
     * The result may be null when the count was never set.
     */
    public Integer getUnread_count() {
        return unread_count;
    }

    public void setUnread_count(Integer unread_count) {
        this.unread_count = unread_count;
    }

    public Boolean getIs_block() {
        return is_block;
    }

    public void setIs_block(Boolean is_block) {
        this.is_block = is_block;
    }

    public Long getTop_time() {
        return top_time;
    }

    public void setTop_time(Long top_time) {
        this.top_time = top_time;
    }

    public Boolean getIs_star() {
        return is_star;
    }

    public void setIs_star(Boolean is_star) {
        this.is_star = is_star;
    }

    public Integer getStatus() {
        return status;
    }

    /**
     * Only status is replaced; last_status keeps whatever value it had.
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getLast_status() {
        return last_status;
    }

    public void setLast_status(Integer last_status) {
        this.last_status = last_status;
    }

    public String getBiz_type() {
        return biz_type;
    }

    public void setBiz_type(String biz_type) {
        this.biz_type = biz_type;
    }

    public Boolean getIs_owner() {
        return is_owner;
    }

    public void setIs_owner(Boolean is_owner) {
        this.is_owner = is_owner;
    }

    public String getSensitive_words() {
        return sensitive_words;
    }

    public void setSensitive_words(String sensitive_words) {
        this.sensitive_words = sensitive_words;
    }

    public Boolean getCustomer_in_group() {
        return customer_in_group;
    }

    public void setCustomer_in_group(Boolean customer_in_group) {
        this.customer_in_group = customer_in_group;
    }

    public Boolean getIn_group() {
        return in_group;
    }

    public void setIn_group(Boolean in_group) {
        this.in_group = in_group;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public Integer getExtra_int_1() {
        return extra_int_1;
    }

    public void setExtra_int_1(Integer extra_int_1) {
        this.extra_int_1 = extra_int_1;
    }

    public Integer getExtra_int_2() {
        return extra_int_2;
    }

    public void setExtra_int_2(Integer extra_int_2) {
        this.extra_int_2 = extra_int_2;
    }

    public Integer getExtra_int_3() {
        return extra_int_3;
    }

    public void setExtra_int_3(Integer extra_int_3) {
        this.extra_int_3 = extra_int_3;
    }

    public String getExtra_str_1() {
        return extra_str_1;
    }

    public void setExtra_str_1(String extra_str_1) {
        this.extra_str_1 = extra_str_1;
    }

    public String getExtra_str_2() {
        return extra_str_2;
    }

    public void setExtra_str_2(String extra_str_2) {
        this.extra_str_2 = extra_str_2;
    }

    public String getExtra_str_3() {
        return extra_str_3;
    }

    /**
     * This is the last of the spare fields and, like the rest, is assigned without any checks.
     */
    public void setExtra_str_3(String extra_str_3) {
        this.extra_str_3 = extra_str_3;
    }
}
