/*
 * Holds three token strings attached to a conversation. The static serialExt turns them into a
 * JSON text, which Conversation.toBusinessModel stores as the business model's ext.
 */
package com.ctrip.implus.lib.network.model;

import android.common.lib.logcat.L;

import org.json.JSONObject;

/**
 * 会话ext信息模型
 */
public class ConversationExt {

    private String vtoken;

    private String imToken;

    private String thirdPartytoken;


    public String getVtoken() {
        return vtoken;
    }

    public void setVtoken(String vtoken) {
        this.vtoken = vtoken;
    }

    public String getImToken() {
        return imToken;
    }

    public void setImToken(String imToken) {
        this.imToken = imToken;
    }

    public String getThirdPartytoken() {
        return thirdPartytoken;
    }

    public void setThirdPartytoken(String thirdPartytoken) {
        this.thirdPartytoken = thirdPartytoken;
    }

    /**
     * A null argument gives an empty string. org.json's put removes a key whose value is null, so
     * a token left null is absent from the output, e.g. only imToken set gives a one-key object.
     * Any exception is passed to L.exception and the result falls back to an empty string.
     */
    public static String serialExt(ConversationExt conversationExt) {
        String ext = "";

        if (conversationExt == null) {
            return ext;
        }

        try {
            JSONObject obj = new JSONObject();
            obj.put("thirdPartytoken", conversationExt.getThirdPartytoken());
            obj.put("imToken", conversationExt.getImToken());
            obj.put("vtoken", conversationExt.getVtoken());

            ext = obj.toString();
        } catch (Exception e) {
            L.exception(e);
            ext = "";
        }
        return ext;
    }
}
