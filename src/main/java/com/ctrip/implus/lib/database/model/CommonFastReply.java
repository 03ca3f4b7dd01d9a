/*
 * Holds one stored reply as a mutable object: a nullable row id, a separate reply_id, the reply
 * text, a send time and two spare fields. There is no validation, and every field may be null.
 */
package com.ctrip.implus.lib.database.model;

public class CommonFastReply {

    private Long id;

    /**
     * This is distinct from id; the class does not tie the two values together.
     */
    private Long reply_id;

    private String reply_content;

    private Long reply_send_time;

    private Integer extra_int;

    private String extra_str;

    public CommonFastReply() {
    }

    public CommonFastReply(Long id) {
        this.id = id;
    }

    /**
     * The arguments are assigned in declaration order. id, reply_id and reply_send_time are
     * adjacent Long parameters, so swapping them still compiles and stores the values in the wrong
     * fields.
     */
    public CommonFastReply(Long id, Long reply_id, String reply_content,
            Long reply_send_time, Integer extra_int, String extra_str) {
        this.id = id;
        this.reply_id = reply_id;
        this.reply_content = reply_content;
        this.reply_send_time = reply_send_time;
        this.extra_int = extra_int;
        this.extra_str = extra_str;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getReply_id() {
        return reply_id;
    }

    public void setReply_id(Long reply_id) {
        this.reply_id = reply_id;
    }

    public String getReply_content() {
        return reply_content;
    }

    public void setReply_content(String reply_content) {
        this.reply_content = reply_content;
    }

    public Long getReply_send_time() {
        return reply_send_time;
    }

    public void setReply_send_time(Long reply_send_time) {
        this.reply_send_time = reply_send_time;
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
