/*
 * Hands gateway-shaped JSON replies to the conversation list, message list and invite requests,
 * and checks the models their callbacks receive. Each test starts from a fresh database with uid
 * agent1, which decides which messages count as the agent's own. Replies are built by splicing the
 * OK ResponseStatus fragment into hand-written JSON.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSON;
import com.ctrip.implus.lib.LibTestSupport;
import com.ctrip.implus.lib.LibTestSupport.Outcome;
import com.ctrip.implus.lib.callback.ResultCallBack.StatusCode;
import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.GetConListResp;
import com.ctrip.implus.lib.network.model.GetMsgListResp;
import com.ctrip.implus.lib.sdkenum.ConversationDirection;
import com.ctrip.implus.lib.sdkenum.ConversationStatus;
import com.ctrip.implus.lib.sdkenum.MessageDirection;
import com.ctrip.implus.lib.sdkenum.MessageReadStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Replies as the gateway sends them, read by the requests into the lib's models. */
@RunWith(RobolectricTestRunner.class)
public class RequestParsersTest {

    /**
     * A passing Ack fragment, spliced in as the first member of each reply object.
     */
    private static final String OK = "\"ResponseStatus\":{\"Ack\":\"Success\"}";

    @Before
    public void setUp() {
        LibTestSupport.freshDatabase();
        IMPlusAccountManager.getInstance().setUid("agent1");
    }

    /**
     * Sets an Outcome as the callback, passes the parsed reply to handleSuccessResponse, and
     * asserts that the callback ran before returning the Outcome.
     */
    private static <T> Outcome<T> reply(HttpRequest request, String json) throws InterruptedException {
        Outcome<T> outcome = new Outcome<>();
        request.setCallBack(outcome);
        request.handleSuccessResponse(JSON.parseObject(json));
        assertTrue(outcome.await());
        return outcome;
    }

    @Test
    public void conversationListBecomesGroupConversations() throws Exception {
        // lastMessageJsonString is JSON inside a string, so its quotes are escaped twice: once for
        // Java and once for the outer JSON.
        String finished = "{\"gid\":\"G1\",\"id\":7,\"status\":4,\"conversationType\":\"B2C\",\"groupTitle\":\"t\","
                + "\"displayName\":\"Alice\",\"star\":1,\"customerInGroup\":2,\"lastUpdateTime\":5,"
                + "\"lastMessageJsonString\":\"{\\\"msgId\\\":\\\"m1\\\",\\\"msgtype\\\":0,\\\"messageBody\\\":\\\"bye\\\","
                + "\\\"fromJid\\\":\\\"g1@conf.example/c1\\\",\\\"createTime\\\":900}\"}";
        // Has no id, displayName, star or last message, to show what is filled in when those are
        // absent.
        String open = "{\"gid\":\"g2\",\"status\":2,\"conversationType\":\"O2B\",\"groupTitle\":\"t2\",\"customerInGroup\":1,\"lastUpdateTime\":50}";
        Outcome<GetConListResp> outcome = reply(new GetConversationListRequest(),
                "{" + OK + ",\"conversationList\":[" + finished + "," + open + "],\"haveRest\":true,\"lastUpdateTime\":77,\"currentStatus\":2}");

        GetConListResp resp = outcome.result;
        assertEquals(StatusCode.SUCCESS, outcome.code);
        assertTrue(resp.isHaveRest());
        assertEquals(77, resp.getLastUpdateTime());
        assertEquals(2, resp.getCurrentStatus());
        Conversation first = resp.getConversations().get(0);
        // gid G1 comes back as partner id g1, and the numeric id 7 as the string "7".
        assertEquals("g1", first.getPartnerId());
        assertEquals("7", first.getConversationId());
        assertEquals(ConversationStatus.FINISH, first.getStatus());
        assertEquals(ConversationDirection.B2C, first.getDirection());
        // displayName Alice wins over groupTitle t for the title; star 1 reads as true, but
        // customerInGroup 2 reads as false.
        assertEquals("Alice", first.getTitle());
        assertTrue(first.isStar());
        assertFalse(first.isCustomerInGroup());
        assertEquals("m1", first.getLastMsg().getMessageId());
        // The active time comes from the last message's createTime, 900, and not from
        // lastUpdateTime 5.
        assertEquals(900, first.getLastActiveTime());
        Conversation second = resp.getConversations().get(1);
        assertEquals(ConversationDirection.O2B, second.getDirection());
        assertEquals("t2", second.getTitle());
        // Without a displayName the title falls back to groupTitle t2, customerInGroup 1 reads as
        // true, and the active time is lastUpdateTime 50.
        assertTrue(second.isCustomerInGroup());
        assertNull(second.getLastMsg());
        assertEquals(50, second.getLastActiveTime());
    }

    @Test
    public void messageListSplitsOwnAndOthersMessagesAndRevokes() throws Exception {
        Outcome<GetMsgListResp> outcome = reply(new GetMessageListRequest(), "{" + OK + ",\"rangeMessage\":{\"messages\":["
                + "{\"msgId\":\"m1\",\"msgtype\":0,\"messageBody\":\"hi\",\"fromJid\":\"g1@conf.example/Agent1\",\"createTime\":10},"
                + "{\"msgId\":\"m2\",\"msgtype\":0,\"messageBody\":\"oops\",\"fromJid\":\"g1@conf.example/c1\",\"createTime\":20,\"status\":2}]}}");

        GetMsgListResp resp = outcome.result;
        // haveRest is absent and reads false; the first and last message times are the createTime
        // values 10 and 20.
        assertFalse(resp.isHaveRest());
        assertEquals(10, resp.getFirstMessageTime());
        assertEquals(20, resp.getLastMessageTime());
        Message own = resp.getMessageList().get(0);
        assertEquals("g1", own.getPartnerId());
        // The sender resource Agent1 matches uid agent1 apart from case, so the message counts as
        // sent and read; the partner id is the part of fromJid before the @.
        assertEquals(MessageDirection.SEND, own.getMessageDirection());
        assertEquals(MessageReadStatus.READ, own.getReadStatus());
        Message revoked = resp.getMessageList().get(1);
        assertEquals(MessageDirection.RECEIVE, revoked.getMessageDirection());
        assertEquals("c1", revoked.getMessageFromId());
        // Resource c1 is another sender, so the message is received from c1, and status 2 marks it
        // OTHER_REVOKE.
        assertEquals(MessageReadStatus.OTHER_REVOKE, revoked.getReadStatus());
    }

    @Test
    public void anInviteCountsOnlyWithBothIdsBack() throws Exception {
        assertEquals(StatusCode.SUCCESS, reply(new InviteVendorAgent(), "{" + OK + ",\"sessionId\":\"s1\",\"workSheetId\":\"w1\"}").code);
        // Even with Ack Success, the invite fails unless both sessionId and workSheetId come back.
        assertEquals(StatusCode.FAILED, reply(new InviteVendorAgent(), "{" + OK + ",\"sessionId\":\"s1\"}").code);
    }
}
