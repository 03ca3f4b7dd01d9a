/*
 * Holds one agent record as a plain mutable object: a nullable Long id, a primitive long agent_id,
 * and many String, Long, Integer and Boolean settings, each with a getter and a setter. Values are
 * stored exactly as passed, with no validation, copying or parsing. Three constructors build an
 * empty object, an object with only an id, or a fully populated object.
 */
package com.ctrip.implus.lib.database.model;

/**
 * Every field except agent_id is a reference type, so it can be null and reads as null until it is
 * set.
 */
public class Agent {

    /**
     * This is separate from agent_id. It is nullable and is set only through the id-taking
     * constructors or setId.
     */
    private Long id;

    /**
     * Because this field is a primitive, it cannot express "unknown": it defaults to 0 when the
     * no-arg or id-only constructor is used.
     */
    private long agent_id;

    private String agent_ref_id;

    private String agent_uid;

    private String login_name;

    private String nick_name;

    private String avatar;

    /**
     * Although the name is plural, the value is a single String kept verbatim; this class never
     * splits or interprets it.
     */
    private String skill_groups;

    private Long bu_id;

    /**
     * A nullable Long. No range is enforced, so any value, including a negative one, is accepted.
     */
    private Long service_limit;

    /**
     * Each Boolean flag is nullable, which gives three states. Code that unboxes a flag directly,
     * as in if (agent.getIm_user_message_show()), throws NullPointerException when the flag was
     * never set.
     */
    private Boolean im_user_message_show;

    private Boolean im_enter_send_message;

    private Boolean im_auto_match_knowledge_base;

    /**
     * Like the other fields whose names end in biz_types or domains, this holds one opaque String;
     * any list format inside it is left to callers.
     */
    private String c2b_close_transfer_master_biz_types;

    private String o2b_not_allow_close_biz_types;

    private Boolean disable_setting;

    private String biz_type_allow_active_when_close;

    private Boolean show_single_chat_tab;

    private Boolean show_system_notice_tab;

    private String disable_comment_biz_type;

    private String system_notify_biz_types;

    private String url_to_card_domains;

    private String departments;

    private String option_config;

    /**
     * The two extra fields are a spare Integer and a spare String with no meaning assigned in this
     * class.
     */
    private Integer extra_int;

    private String extra_str;

    /**
     * Leaves every reference field null and agent_id at 0.
     */
    public Agent() {
    }

    /**
     * Only the id is set; agent_id stays 0 and everything else stays null.
     */
    public Agent(Long id) {
        this.id = id;
    }

    /**
     * Each parameter is assigned to the field of the same name in declaration order. Many
     * neighbouring parameters share a type, such as the run of Strings from agent_ref_id to
     * skill_groups, so two values passed in the wrong order still compile and are silently stored
     * in the wrong fields.
     */
    public Agent(Long id, long agent_id, String agent_ref_id, String agent_uid, String login_name, String nick_name,
            String avatar, String skill_groups, Long bu_id, Long service_limit, Boolean im_user_message_show,
            Boolean im_enter_send_message, Boolean im_auto_match_knowledge_base,
            String c2b_close_transfer_master_biz_types, String o2b_not_allow_close_biz_types,
            Boolean disable_setting, String biz_type_allow_active_when_close, Boolean show_single_chat_tab,
            Boolean show_system_notice_tab, String disable_comment_biz_type, String system_notify_biz_types,
            String url_to_card_domains, String departments, String option_config, Integer extra_int, String extra_str) {
        this.id = id;
        this.agent_id = agent_id;
        this.agent_ref_id = agent_ref_id;
        this.agent_uid = agent_uid;
        this.login_name = login_name;
        this.nick_name = nick_name;
        this.avatar = avatar;
        this.skill_groups = skill_groups;
        this.bu_id = bu_id;
        this.service_limit = service_limit;
        this.im_user_message_show = im_user_message_show;
        this.im_enter_send_message = im_enter_send_message;
        this.im_auto_match_knowledge_base = im_auto_match_knowledge_base;
        this.c2b_close_transfer_master_biz_types = c2b_close_transfer_master_biz_types;
        this.o2b_not_allow_close_biz_types = o2b_not_allow_close_biz_types;
        this.disable_setting = disable_setting;
        this.biz_type_allow_active_when_close = biz_type_allow_active_when_close;
        this.show_single_chat_tab = show_single_chat_tab;
        this.show_system_notice_tab = show_system_notice_tab;
        this.disable_comment_biz_type = disable_comment_biz_type;
        this.system_notify_biz_types = system_notify_biz_types;
        this.url_to_card_domains = url_to_card_domains;
        this.departments = departments;
        this.option_config = option_config;
        this.extra_int = extra_int;
        this.extra_str = extra_str;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * This returns 0, not null, when the value was never assigned.
     */
    public long getAgent_id() {
        return agent_id;
    }

    public void setAgent_id(long agent_id) {
        this.agent_id = agent_id;
    }

    public String getAgent_ref_id() {
        return agent_ref_id;
    }

    public void setAgent_ref_id(String agent_ref_id) {
        this.agent_ref_id = agent_ref_id;
    }

    public String getAgent_uid() {
        return agent_uid;
    }

    public void setAgent_uid(String agent_uid) {
        this.agent_uid = agent_uid;
    }

    public String getLogin_name() {
        return login_name;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSkill_groups() {
        return skill_groups;
    }

    public void setSkill_groups(String skill_groups) {
        this.skill_groups = skill_groups;
    }

    public Long getBu_id() {
        return bu_id;
    }

    public void setBu_id(Long bu_id) {
        this.bu_id = bu_id;
    }

    public Long getService_limit() {
        return service_limit;
    }

    public void setService_limit(Long service_limit) {
        this.service_limit = service_limit;
    }

    /**
     * The result may be null; check it before unboxing.
     */
    public Boolean getIm_user_message_show() {
        return im_user_message_show;
    }

    public void setIm_user_message_show(Boolean im_user_message_show) {
        this.im_user_message_show = im_user_message_show;
    }

    public Boolean getIm_enter_send_message() {
        return im_enter_send_message;
    }

    public void setIm_enter_send_message(Boolean im_enter_send_message) {
        this.im_enter_send_message = im_enter_send_message;
    }

    public Boolean getIm_auto_match_knowledge_base() {
        return im_auto_match_knowledge_base;
    }

    public void setIm_auto_match_knowledge_base(Boolean im_auto_match_knowledge_base) {
        this.im_auto_match_knowledge_base = im_auto_match_knowledge_base;
    }

    public String getC2b_close_transfer_master_biz_types() {
        return c2b_close_transfer_master_biz_types;
    }

    public void setC2b_close_transfer_master_biz_types(String c2b_close_transfer_master_biz_types) {
        this.c2b_close_transfer_master_biz_types = c2b_close_transfer_master_biz_types;
    }

    public String getO2b_not_allow_close_biz_types() {
        return o2b_not_allow_close_biz_types;
    }

    public void setO2b_not_allow_close_biz_types(String o2b_not_allow_close_biz_types) {
        this.o2b_not_allow_close_biz_types = o2b_not_allow_close_biz_types;
    }

    public Boolean getDisable_setting() {
        return disable_setting;
    }

    public void setDisable_setting(Boolean disable_setting) {
        this.disable_setting = disable_setting;
    }

    public String getBiz_type_allow_active_when_close() {
        return biz_type_allow_active_when_close;
    }

    public void setBiz_type_allow_active_when_close(String biz_type_allow_active_when_close) {
        this.biz_type_allow_active_when_close = biz_type_allow_active_when_close;
    }

    public Boolean getShow_single_chat_tab() {
        return show_single_chat_tab;
    }

    public void setShow_single_chat_tab(Boolean show_single_chat_tab) {
        this.show_single_chat_tab = show_single_chat_tab;
    }

    public Boolean getShow_system_notice_tab() {
        return show_system_notice_tab;
    }

    public void setShow_system_notice_tab(Boolean show_system_notice_tab) {
        this.show_system_notice_tab = show_system_notice_tab;
    }

    public String getDisable_comment_biz_type() {
        return disable_comment_biz_type;
    }

    public void setDisable_comment_biz_type(String disable_comment_biz_type) {
        this.disable_comment_biz_type = disable_comment_biz_type;
    }

    public String getSystem_notify_biz_types() {
        return system_notify_biz_types;
    }

    public void setSystem_notify_biz_types(String system_notify_biz_types) {
        this.system_notify_biz_types = system_notify_biz_types;
    }

    public String getUrl_to_card_domains() {
        return url_to_card_domains;
    }

    public void setUrl_to_card_domains(String url_to_card_domains) {
        this.url_to_card_domains = url_to_card_domains;
    }

    public String getDepartments() {
        return departments;
    }

    public void setDepartments(String departments) {
        this.departments = departments;
    }

    /**
     * The configuration text is returned as stored, with no parsing or defaults applied.
     */
    public String getOption_config() {
        return option_config;
    }

    public void setOption_config(String option_config) {
        this.option_config = option_config;
    }

    public Integer getExtra_int() {
        return extra_int;
    }

    public void setExtra_int(Integer extra_int) {
        this.extra_int = extra_int;
    }

    public String getExtra_str() {
        return extra_str;
    }

    public void setExtra_str(String extra_str) {
        this.extra_str = extra_str;
    }
}
