/*
 * Builds a Contact from the "name" and "avatar" fields of a partner-info response and hands it
 * straight to the callback.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.model.Contact;
import com.ctrip.implus.lib.network.core.HttpRequest;

/**
 * 获取联系人信息
 */
public class GetPartnerInfoRequest extends HttpRequest {
    @Override
    public int getServiceCode() {
        return 11679;
    }

    @Override
    public String getLogTraceKey() {
        return "103763";
    }

    @Override
    public String getMethod() {
        return "getPartnerInfo";
    }

    @Override
    public void handleBusinessSuccess(JSONObject jsonObject) {
        Contact contact = new Contact();
        // The server's "name" becomes the contact's nick. getString gives null for any missing
        // field.
        contact.setNick(jsonObject.getString("name"));


        contact.setAvatar(jsonObject.getString("avatar"));

        // onResult is called directly with a null third argument instead of going through
        // responseOnWorkThread.
        getCallBack().onResult(ResultCallBack.StatusCode.SUCCESS, contact, null);
    }
}
