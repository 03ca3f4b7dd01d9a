/*
 * Runs a conversation search and fills the three groups of a SearchInfo from "contentSearchList",
 * "customerSearchList" and "orderSearchList". Each group takes the same path: the JSON array is
 * reparsed into SearchConResponse objects, each usable entry's conversation is converted with
 * toBusinessModel, and its converted message is set as that conversation's last message. Paging
 * data from "pageInfo" is attached last, and the SearchInfo is reported with SUCCESS through
 * responseOnWorkThread.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.SearchInfo;
import com.ctrip.implus.lib.model.SearchPageInfo;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.SearchConResponse;

import java.util.ArrayList;
import java.util.List;

public class SearchConversationRequest extends HttpRequest {

    public SearchConversationRequest() {
    }

    @Override
    public String getMethod() {
        return "searchConversation";
    }

    @Override
    public String getLogTraceKey() {
        return "104173";
    }

    @Override
    public int getServiceCode() {
        return 16037;
    }

    @Override
    public void handleBusinessSuccess(JSONObject jsonObject) {
        // Built before any parsing so the callback always receives an object, even when all three
        // lists and the page info are absent.
        SearchInfo searchInfo = new SearchInfo();

        List<SearchConResponse> contents = null;
        JSONArray jsonArray0 = jsonObject.getJSONArray("contentSearchList");
        if (null != jsonArray0) {
            contents = com.alibaba.fastjson.JSONObject.parseArray(jsonArray0.toJSONString(), SearchConResponse.class);
        }
        // A missing array and an empty one both leave setContents uncalled, so the content group
        // keeps the value SearchInfo starts with.
        if (null != contents && contents.size() > 0) {
            List<Conversation> conContents = new ArrayList<>();
            for (SearchConResponse response : contents) {
                // Skips null entries, entries missing a conversation or message, and entries whose
                // conversation converts to null. The output list can therefore be shorter than the
                // response list.
                if (null != response && null != response.getConversation() && null != response.getMessage()) {
                    Conversation conversation = response.getConversation().toBusinessModel();
                    if (null != conversation) {
                        // Each returned Conversation carries the converted message from the same
                        // search entry as its last message.
                        conversation.setLastMsg(response.getMessage().toBusinessModel());
                        conContents.add(conversation);
                    }
                }
            }
            searchInfo.setContents(conContents);
        }

        List<SearchConResponse> nicks = null;
        JSONArray jsonArray1 = jsonObject.getJSONArray("customerSearchList");
        if (null != jsonArray1) {
            nicks = com.alibaba.fastjson.JSONObject.parseArray(jsonArray1.toJSONString(), SearchConResponse.class);
        }
        // Uses the same filtering as the content list: entries lacking a conversation or message,
        // or converting to null, are dropped. Three entries with one missing its message therefore
        // give two conversations.
        if (null != nicks && nicks.size() > 0) {
            List<Conversation> conNicks = new ArrayList<>();
            for (SearchConResponse response : nicks) {
                if (null != response && null != response.getConversation() && null != response.getMessage()) {
                    Conversation conversation = response.getConversation().toBusinessModel();
                    if (null != conversation) {
                        conversation.setLastMsg(response.getMessage().toBusinessModel());
                        conNicks.add(conversation);
                    }
                }
            }
            searchInfo.setNicks(conNicks);
        }

        List<SearchConResponse> orders = null;
        JSONArray jsonArray2 = jsonObject.getJSONArray("orderSearchList");
        if (null != jsonArray2) {
            orders = com.alibaba.fastjson.JSONObject.parseArray(jsonArray2.toJSONString(), SearchConResponse.class);
        }
        // Order hits follow the same path; a missing or empty "orderSearchList" leaves setOrders
        // uncalled.
        if (null != orders && orders.size() > 0) {
            List<Conversation> conOrders = new ArrayList<>();
            for (SearchConResponse response : orders) {
                if (null != response && null != response.getConversation() && null != response.getMessage()) {
                    Conversation conversation = response.getConversation().toBusinessModel();
                    if (null != conversation) {
                        conversation.setLastMsg(response.getMessage().toBusinessModel());
                        conOrders.add(conversation);
                    }
                }
            }
            searchInfo.setOrders(conOrders);
        }

        SearchPageInfo pageInfo = jsonObject.getObject("pageInfo", SearchPageInfo.class);
        // Page info is set only when present; otherwise SearchInfo keeps its own value.
        if (null != pageInfo) {
            searchInfo.setPageInfo(pageInfo);
        }
        responseOnWorkThread(ResultCallBack.StatusCode.SUCCESS, searchInfo);
    }

}
