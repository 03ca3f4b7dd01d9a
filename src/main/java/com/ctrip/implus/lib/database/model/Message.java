/*
 * Holds one message's values as a plain mutable record: constructors or setters store each value,
 * and the getters return it unchanged, with no validation, defaults or derived state. All 27
 * fields are boxed (Long, Integer, String), so null means not set and is passed to callers as
 * null. The status fields, flags and times are raw numbers; their meaning is fixed by the code
 * that writes and reads them, not by this class.
 */
package com.ctrip.implus.lib.database.model;

/**
 * No equals or hashCode is declared, so two instances with identical field values are still
 * distinct objects in sets and maps.
 */
public class Message {
    /**
     * id is a Long kept separate from local_id and msg_id; nothing here ties the three together or
     * keeps them consistent.
     */
    private Long id;
    private String local_id;
    private String msg_id;
    private String conversation_id;
    private Integer conversation_type;
    private Integer msg_type; //消息类型
    private String biz_type;
    private String msg_from;
    private String msg_to;
    /**
     * Times are Long values stored as given; this class applies no unit or time zone.
     */
    private Long msg_time;
    private Integer direction; //消息方向
    private Integer send_status; //消息发送状态
    private Integer read_status;
    private Integer play_status;
    private Integer receipt_status;
    private Long receipt_time;
    private String content;
    private String extra_content;
    private String thread_id;
    /**
     * is_delete is an Integer, not a boolean, so it can hold null as well as any number; the
     * readers decide which values mean deleted.
     */
    private Integer is_delete;
    private String description;
    /**
     * The three extra_int and three extra_str fields have no meaning assigned in this class; they
     * are only stored and returned.
     */
    private Integer extra_int_1;
    private Integer extra_int_2;
    private Integer extra_int_3;
    private String extra_str_1;
    private String extra_str_2;
    private String extra_str_3;

    /**
     * Leaves every field null; use the setters to fill in the message afterwards.
     */
    public Message() {
    }

    /**
     * Sets only id; all other fields stay null.
     */
    public Message(Long id) {
        this.id = id;
    }

    /**
     * Takes all 27 values positionally, in field-declaration order. Many neighbours share a type
     * (msg_type, direction, send_status, read_status, play_status and receipt_status are all
     * Integer), so a swapped argument compiles and stores the value in the wrong field.
     */
    public Message(Long id, String local_id, String msg_id, String conversation_id, Integer conversation_type, Integer msg_type, String biz_type, String msg_from, String msg_to, Long msg_time, Integer direction, Integer send_status, Integer read_status, Integer play_status, Integer receipt_status, Long receipt_time, String content, String extra_content, String thread_id, Integer is_delete, String description, Integer extra_int_1, Integer extra_int_2, Integer extra_int_3, String extra_str_1, String extra_str_2, String extra_str_3) {
        this.id = id;
        this.local_id = local_id;
        this.msg_id = msg_id;
        this.conversation_id = conversation_id;
        this.conversation_type = conversation_type;
        this.msg_type = msg_type;
        this.biz_type = biz_type;
        this.msg_from = msg_from;
        this.msg_to = msg_to;
        this.msg_time = msg_time;
        this.direction = direction;
        this.send_status = send_status;
        this.read_status = read_status;
        this.play_status = play_status;
        this.receipt_status = receipt_status;
        this.receipt_time = receipt_time;
        this.content = content;
        this.extra_content = extra_content;
        this.thread_id = thread_id;
        this.is_delete = is_delete;
        this.description = description;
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

    public String getLocal_id() {
        return local_id;
    }

    public void setLocal_id(String local_id) {
        this.local_id = local_id;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public String getConversation_id() {
        return conversation_id;
    }

    public void setConversation_id(String conversation_id) {
        this.conversation_id = conversation_id;
    }

    public Integer getConversation_type() {
        return conversation_type;
    }

    public void setConversation_type(Integer conversation_type) {
        this.conversation_type = conversation_type;
    }

    public Integer getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(Integer msg_type) {
        this.msg_type = msg_type;
    }

    public String getBiz_type() {
        return biz_type;
    }

    public void setBiz_type(String biz_type) {
        this.biz_type = biz_type;
    }

    public String getMsg_from() {
        return msg_from;
    }

    public void setMsg_from(String msg_from) {
        this.msg_from = msg_from;
    }

    public String getMsg_to() {
        return msg_to;
    }

    public void setMsg_to(String msg_to) {
        this.msg_to = msg_to;
    }

    /**
     * Returns the boxed Long as stored; unboxing it into a long throws NullPointerException when
     * msg_time was never set.
     */
    public Long getMsg_time() {
        return msg_time;
    }

    public void setMsg_time(Long msg_time) {
        this.msg_time = msg_time;
    }

    /**
     * direction and send_status are Integer codes; this class accepts any value, including null,
     * and does not map them to names.
     */
    public Integer getDirection() {
        return direction;
    }

    public void setDirection(Integer direction) {
        this.direction = direction;
    }

    public Integer getSend_status() {
        return send_status;
    }

    public void setSend_status(Integer send_status) {
        this.send_status = send_status;
    }

    public Integer getRead_status() {
        return read_status;
    }

    public void setRead_status(Integer read_status) {
        this.read_status = read_status;
    }

    public Integer getPlay_status() {
        return play_status;
    }

    public void setPlay_status(Integer play_status) {
        this.play_status = play_status;
    }

    /**
     * receipt_status and receipt_time are set independently; nothing here requires a time once a
     * status is set, or the reverse.
     */
    public Integer getReceipt_status() {
        return receipt_status;
    }

    public void setReceipt_status(Integer receipt_status) {
        this.receipt_status = receipt_status;
    }

    public Long getReceipt_time() {
        return receipt_time;
    }

    public void setReceipt_time(Long receipt_time) {
        this.receipt_time = receipt_time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtra_content() {
        return extra_content;
    }

    public void setExtra_content(String extra_content) {
        this.extra_content = extra_content;
    }

    /**
     * thread_id is a plain String; no link to conversation_id is enforced here.
     */
    public String getThread_id() {
        return thread_id;
    }

    public void setThread_id(String thread_id) {
        this.thread_id = thread_id;
    }

    public Integer getIs_delete() {
        return is_delete;
    }

    public void setIs_delete(Integer is_delete) {
        this.is_delete = is_delete;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public void setExtra_str_3(String extra_str_3) {
        this.extra_str_3 = extra_str_3;
    }
}
