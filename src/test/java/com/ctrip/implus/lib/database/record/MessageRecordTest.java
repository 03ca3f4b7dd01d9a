/*
 * Checks MessageRecord's database storage of chat messages, using a database emptied before each
 * test. The msg helper builds received group messages, which the tests insert and read back by
 * partner, local id, server id, time window and type. Local ids are printed in order so results
 * can be compared as one string. The cases cover merging a server echo into the locally sent row,
 * read states that a reinsert must not overwrite, unread totals tied to the conversation table,
 * the "-1" id, newest-first paging and deletion reported through a callback.
 */
package com.ctrip.implus.lib.database.record;

import com.ctrip.implus.lib.LibTestSupport;
import com.ctrip.implus.lib.LibTestSupport.Outcome;
import com.ctrip.implus.lib.callback.ResultCallBack.StatusCode;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.message.ImageMessage;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.MessageContent;
import com.ctrip.implus.lib.model.message.TextMessage;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.sdkenum.MessageDirection;
import com.ctrip.implus.lib.sdkenum.MessageReadStatus;
import com.ctrip.implus.lib.sdkenum.MessageSendStatus;
import com.ctrip.implus.lib.sdkenum.MessageType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MessageRecordTest {

    private final MessageRecord record = MessageRecord.getInstance();

    @Before
    public void setUp() {
        LibTestSupport.freshDatabase();
    }

    private static Message msg(String partner, String localId, String msgId, long time, MessageReadStatus read, MessageContent content) {
        Message m = new Message();
        m.setPartnerId(partner);
        m.setLocalId(localId);
        m.setMessageId(msgId);
        m.setMessageDirection(MessageDirection.RECEIVE);
        m.setReceivedTime(time);
        m.setReadStatus(read);
        m.setConversationType(ConversationType.GROUP);
        m.setContent(content);
        return m;
    }

    private static String localIds(List<Message> messages) {
        StringBuilder s = new StringBuilder();
        for (Message m : messages) {
            s.append(m.getLocalId()).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void aServerEchoMergesIntoTheLocallySentRow() {
        // The local row starts with server id "-1" and status SENDING.
        Message sent = msg("G1", "L1", "-1", 10, null, TextMessage.obtain("hi"));
        sent.setMessageDirection(MessageDirection.SEND);
        sent.setSendTime(10);
        sent.setSendStatus(MessageSendStatus.SENDING);
        assertTrue(record.insertMessage(sent) > 0);

        Message echo = msg("g1", "L1", "M1", 10, null, TextMessage.obtain("hi"));
        echo.setMessageDirection(MessageDirection.SEND);
        echo.setSendStatus(MessageSendStatus.SENT);
        // The echo shares local id L1 under a differently cased partner. Insert returns -1, and
        // the one row gains server id M1 and status SENT while keeping the send time 10 and the
        // content set earlier.
        assertEquals(-1, record.insertMessage(echo));

        assertEquals(1, record.queryMessages("g1", 0, 0).size());
        // A null local id searches by server id alone.
        Message stored = record.queryMessageById(null, "M1");
        assertEquals("L1", stored.getLocalId());
        assertEquals(MessageSendStatus.SENT, stored.getSendStatus());
        assertEquals(10, stored.getSendTime());
        assertEquals("hi", ((TextMessage) stored.getContent()).getText());
    }

    @Test
    public void aSystemRevokeSurvivesAReinsert() {
        record.insertMessage(msg("g1", "-1", "M2", 10, MessageReadStatus.SYSTEM_REVOKE, TextMessage.obtain("x")));
        // Reinserting the same server id M2 as UNREAD leaves SYSTEM_REVOKE in place.
        record.insertMessage(msg("g1", "-1", "M2", 10, MessageReadStatus.UNREAD, TextMessage.obtain("x")));
        assertEquals(MessageReadStatus.SYSTEM_REVOKE, record.queryMessageById("", "M2").getReadStatus());
    }

    @Test
    public void unreadCountsFollowTheConversationTable() {
        Conversation group = new Conversation();
        group.setPartnerId("g1");
        group.setType(ConversationType.GROUP);
        ConversationRecord.getInstance().insertConversation(group);
        record.insertMessage(msg("G1", "a", "M1", 1, MessageReadStatus.UNREAD, TextMessage.obtain("1")));
        record.insertMessage(msg("g1", "b", "M2", 2, MessageReadStatus.UNREAD, TextMessage.obtain("2")));
        record.insertMessage(msg("g1", "c", "M3", 3, MessageReadStatus.OTHER_REVOKE, TextMessage.obtain("3")));
        // u9 has no conversation row and its message is marked as a single chat.
        Message single = msg("u9", "d", "M4", 4, MessageReadStatus.UNREAD, TextMessage.obtain("4"));
        single.setConversationType(ConversationType.SINGLE);
        record.insertMessage(single);

        assertEquals(2, record.getUnReadMessageCount("G1"));
        // Only g1 has a conversation row, so the overall total is 2: a and b, without revoked c or
        // u9's message. The per-type count still finds u9's message under SINGLE.
        assertEquals(2, record.getUnReadMsgCount());
        assertEquals(2, record.getUnReadMsgCountWithConType(ConversationType.GROUP));
        assertEquals(1, record.getUnReadMsgCountWithConType(ConversationType.SINGLE));

        assertTrue(record.updateReadStatusAsRead("g1"));
        assertEquals(0, record.getUnReadMessageCount("g1"));
        // Marking g1 read clears a and b but leaves c's OTHER_REVOKE status.
        assertEquals(MessageReadStatus.OTHER_REVOKE, record.queryMessageById("c", null).getReadStatus());
    }

    @Test
    public void anIdOfMinusOneMatchesNoMessage() {
        record.insertMessage(msg("g1", "a", "M1", 10, MessageReadStatus.UNREAD, TextMessage.obtain("1")));

        // Ids of "-1" match nothing even though a real row exists, so the lookup is null and the
        // update reports false.
        assertNull(record.queryMessageById("-1", "-1"));
        assertFalse(record.updateReadStatus(MessageReadStatus.READ, "-1", "-1"));
        assertEquals(MessageReadStatus.UNREAD, record.queryMessageById("a", null).getReadStatus());
    }

    @Test
    public void queriesPageNewestFirst() {
        record.insertMessage(msg("g1", "a", "M1", 10, null, TextMessage.obtain("1")));
        record.insertMessage(msg("g1", "b", "M2", 20, null, ImageMessage.obtainRemoteImage("http://i/x.jpg", "http://i/t.jpg", 3, 4)));
        record.insertMessage(msg("g1", "c", "M3", 30, null, TextMessage.obtain("3")));
        record.insertMessage(msg("g2", "d", "M4", 40, null, TextMessage.obtain("4")));

        // Partner matching ignores case; a count of 2 keeps the two newest, c (30) and b (20).
        assertEquals("c b", localIds(record.queryMessages("G1", 0, 2)));
        // A time of 20 keeps rows at or before it, so b itself (20) is included.
        assertEquals("b a", localIds(record.queryMessages("g1", 20, 0)));
        // A partner with no rows gives null rather than an empty list.
        assertNull(record.queryMessages("g3", 0, 0));
        // An empty partner spans all partners, so d (40) is latest. With a bound of 25, g1's
        // latest is b (20).
        assertEquals("d", record.getLatestMessage("").getLocalId());
        assertEquals("b", record.getLatestMessage("g1", 25).getLocalId());

        // Filtering by TEXT skips the image b, leaving c then a.
        List<Message> texts = record.queryMessagesWithType("g1", -1, 0, 0, 0, MessageType.TEXT);
        assertEquals("c a", localIds(texts));
        // Passing one below c's row id, with the next argument 1 and no type, yields just b.
        assertEquals("b", localIds(record.queryMessagesWithType("g1", texts.get(0).getId() - 1, 1, 0, 0, null)));
        // A time window of 15 to 25 picks b, whose image URL and thumb height 4 survive storage.
        ImageMessage image = (ImageMessage) record.queryMessagesWithType("g1", -1, 0, 15, 25, null).get(0).getContent();
        assertEquals("http://i/x.jpg", image.getImageUrl());
        assertEquals(4, image.getThumbHeight());
    }

    @Test
    public void deletingNeedsIdsAndRemovesTheMatchingRows() throws Exception {
        record.insertMessage(msg("g1", "a", "M1", 10, null, TextMessage.obtain("1")));
        record.insertMessage(msg("g1", "b", "M2", 20, null, TextMessage.obtain("2")));

        Outcome<Boolean> empty = new Outcome<>();
        // An empty id list reports FAILED through the callback; await runs the main looper until
        // the callback fires.
        record.deleteMessages(Collections.<String>emptyList(), empty);
        assertTrue(empty.await());
        assertEquals(StatusCode.FAILED, empty.code);

        Outcome<Boolean> byId = new Outcome<>();
        // Server ids "-1" and "none" match nothing, yet the call succeeds and removes only M1's
        // row a.
        record.deleteMessages(Arrays.asList("M1", "-1", "none"), byId);
        assertTrue(byId.await());
        assertEquals(StatusCode.SUCCESS, byId.code);
        assertEquals("b", localIds(record.queryMessages("g1", 0, 0)));
    }
}
