package ctrip.android.jivesoftware.smack.packet;

/**
 * A message stanza. Besides the standard type values it knows the IM service's own: send (a chat
 * message from the client), send_result (the server's answer to send), input_state (typing),
 * notify_ack (the client's receipt), sys_muc and sys_mam (group and single-chat system notices).
 * The service's message fields travel as attributes: msgtype, biztype, localid, createtime (ms),
 * threadid, tip and ts. The content is the body element.
 */
public class Message extends Stanza {

    public enum Type {
        normal,
        chat,
        groupchat,
        headline,
        error,
        send,
        send_result,
        input_state,
        notify_ack,
        sys_muc,
        sys_mam;

        public static Type fromString(String value) {
            if (value == null) {
                return normal;
            }
            try {
                return Type.valueOf(value);
            } catch (IllegalArgumentException e) {
                return normal;
            }
        }
    }

    /** When the client first handed this message to the connection (ms); 0 until then. */
    public long messageSendTime;

    private Type type = Type.normal;
    private String body;
    private String msgType;
    private String bizType;
    private String localId;
    private String createTime;
    private String threadId;
    private String tip;
    private String ts;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type == null ? Type.normal : type;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    @Override
    public CharSequence toXML() {
        StringBuilder xml = new StringBuilder("<message");
        appendCommonAttributes(xml);
        appendAttribute(xml, "type", type.name());
        appendAttribute(xml, "msgtype", msgType);
        appendAttribute(xml, "biztype", bizType);
        appendAttribute(xml, "localid", localId);
        appendAttribute(xml, "createtime", createTime);
        appendAttribute(xml, "threadid", threadId);
        appendAttribute(xml, "tip", tip);
        appendAttribute(xml, "ts", ts);
        if (body == null) {
            return xml.append("/>");
        }
        return xml.append("><body>").append(escape(body)).append("</body></message>");
    }
}
