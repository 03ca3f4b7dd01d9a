/*
 * Round-trips message content through MessageUtil. A message built by MessageBuilder becomes a
 * msgtype and a body, and received parses them back into content. Most tests therefore check both
 * the JSON fields on the wire and the fields that survive the return. The rest cover builder
 * defaults and argument checks, unknown and unparsable bodies, revoke status by direction, and
 * carrying a whole message through a Parcel. No store is opened; each test sets up only the SDK
 * context.
 */
package ctrip.android.imlib.sdk.msg;

import android.app.Application;
import android.os.Parcel;

import ctrip.android.imlib.sdk.ImTestSupport;
import ctrip.android.imlib.sdk.constant.ConversationType;
import ctrip.android.imlib.sdk.constant.MessageDirection;
import ctrip.android.imlib.sdk.constant.MessageReceivedStatus;
import ctrip.android.imlib.sdk.constant.MessageSendStatus;
import ctrip.android.imlib.sdk.constant.MessageType;
import ctrip.android.imlib.sdk.model.IMAudioMessage;
import ctrip.android.imlib.sdk.model.IMCardMessage;
import ctrip.android.imlib.sdk.model.IMCustomSysMessage;
import ctrip.android.imlib.sdk.model.IMFileMessage;
import ctrip.android.imlib.sdk.model.IMImageMessage;
import ctrip.android.imlib.sdk.model.IMLocationMessage;
import ctrip.android.imlib.sdk.model.IMMessage;
import ctrip.android.imlib.sdk.model.IMMessageContent;
import ctrip.android.imlib.sdk.model.IMRemindMessage;
import ctrip.android.imlib.sdk.model.IMSystemMessage;
import ctrip.android.imlib.sdk.model.IMTextMessage;
import ctrip.android.imlib.sdk.model.IMUnSupportMessage;
import ctrip.android.imlib.sdk.utils.MessageUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The IM message models against the message bodies that travel over XMPP and HTTP (servers.md 2.d). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageBodyTest {

    @Before
    public void sdkContext() {
        ImTestSupport.context();
    }

    /** The content a receiver rebuilds from the body and msgtype this message is sent with. */
    private static IMMessageContent received(IMMessage sent) {
        // true selects the wire form. false, used elsewhere, gives the stored form, which for text
        // is JSON rather than the raw string.
        return MessageUtil.getIMMessageContent(MessageUtil.getXmppMessageBody(sent, true), MessageUtil.getXmppMessageType(sent));
    }

    /**
     * Parses the wire body as a JSON object, so it cannot be used for text, which goes out raw.
     */
    private static JSONObject sentBody(IMMessage sent) throws Exception {
        return new JSONObject(MessageUtil.getXmppMessageBody(sent, true));
    }

    @Test
    public void builtMessagesStartOutgoingAndRefuseMissingArguments() throws Exception {
        // Group messages default to biztype 1000 and chat messages to 0. Both start as SEND,
        // SENDING and READ.
        IMMessage group = MessageBuilder.createTextMessage(ConversationType.GROUP_CHAT, "g1", "hi");
        assertEquals(MessageDirection.SEND, group.getMessageDirection());
        assertEquals(MessageSendStatus.SENDING, group.getSendStatus());
        assertEquals(MessageReceivedStatus.READ, group.getReceivedStatus());
        assertEquals("1000", group.getBizType());
        assertEquals("0", MessageBuilder.createTextMessage(ConversationType.CHAT, "u2", "hi").getBizType());
        // Empty text is refused with MessageBuilderException rather than producing a message.
        try {
            MessageBuilder.createTextMessage(ConversationType.CHAT, "u2", "");
            fail("empty text accepted");
        } catch (MessageBuilderException expected) {
        }
    }

    @Test
    public void textGoesOutRawAndIsStoredWithItsExt() throws Exception {
        IMMessage sent = MessageBuilder.createTextMessage(ConversationType.CHAT, "u2", "hello");
        assertEquals("0", MessageUtil.getXmppMessageType(sent));
        assertEquals("hello", MessageUtil.getXmppMessageBody(sent, true));

        // Incoming JSON with text and ext parses to text content, and its stored form keeps ext
        // across another parse.
        IMMessage in = IMMessage.obtain("u2", ConversationType.CHAT, MessageUtil.getIMMessageContent("{\"text\":\"hi\",\"ext\":\"x\"}", "0"));
        IMTextMessage stored = (IMTextMessage) MessageUtil.getIMMessageContent(MessageUtil.getXmppMessageBody(in, false), "0");
        assertEquals("hi", stored.getText());
        assertEquals("x", stored.getExt());
    }

    @Test
    public void imageAndCardBodiesCarryTheirUrls() throws Exception {
        // Only url is checked on the wire; the thumb URL and size are checked on the parsed
        // content.
        IMMessage image = MessageBuilder.creatImageMessage(ConversationType.CHAT, "u2", "/sd/a.jpg");
        IMImageMessage content = (IMImageMessage) image.getContent();
        content.setImageUrl("http://f/a.jpg");
        content.setThumbUrl("http://f/a_W_300_0.jpg");
        content.setThumbWidth(300);
        content.setThumbHeight(200);
        assertEquals("1", MessageUtil.getXmppMessageType(image));
        assertEquals("http://f/a.jpg", sentBody(image).getString("url"));
        IMImageMessage back = (IMImageMessage) received(image);
        assertEquals("http://f/a_W_300_0.jpg", back.getThumbUrl());
        assertEquals(300, back.getThumbWidth());
        assertEquals(200, back.getThumbHeight());

        // Wire names differ from the model: desc holds the content and avatar holds the image URL.
        IMMessage card = MessageBuilder.creatCardMessageWithImageUrl(ConversationType.CHAT, "u2", "T", "D", "http://f/p.png", "http://go");
        JSONObject body = sentBody(card);
        assertEquals("2", MessageUtil.getXmppMessageType(card));
        assertEquals("D", body.getString("desc"));
        assertEquals("http://f/p.png", body.getString("avatar"));
        IMCardMessage cardBack = (IMCardMessage) received(card);
        assertEquals("T", cardBack.getTitle());
        assertEquals("D", cardBack.getContent());
        assertEquals("http://f/p.png", cardBack.getImageUrl());
        assertEquals("http://go", cardBack.getClickUrl());
    }

    @Test
    public void audioGoesOutAsAacAndComesInAsAmr() throws Exception {
        // The wire URL has .amr turned into .aac, and the parsed content maps it back to .amr. The
        // duration of 7 passes through unchanged.
        IMMessage audio = MessageBuilder.creatAudioMessage(ConversationType.CHAT, "u2", "voice", "/sd/v.amr", 7, "s", "e");
        ((IMAudioMessage) audio.getContent()).setUrl("http://f/v.amr");
        assertEquals("4", MessageUtil.getXmppMessageType(audio));
        JSONObject sent = sentBody(audio).getJSONObject("audio");
        assertEquals("http://f/v.aac", sent.getString("url"));
        assertEquals(7, sent.getInt("duration"));
        IMAudioMessage back = (IMAudioMessage) received(audio);
        assertEquals("http://f/v.amr", back.getUrl());
        assertEquals(7, back.getDuration());
    }

    @Test
    public void fileAndLocationBodiesNestTheirDetails() throws Exception {
        // File details nest under file; the size, URL and title all come back.
        IMMessage file = MessageBuilder.createFileMessage(ConversationType.CHAT, "u2", "Report", "r.pdf", 1234, "/sd/r.pdf", "http://f/r.pdf", "x");
        assertEquals("5", MessageUtil.getXmppMessageType(file));
        assertEquals("r.pdf", sentBody(file).getJSONObject("file").getString("filename"));
        IMFileMessage fileBack = (IMFileMessage) received(file);
        assertEquals(1234, fileBack.getFileSize());
        assertEquals("http://f/r.pdf", fileBack.getFileUrl());
        assertEquals("Report", fileBack.getFileTitle());

        // The arguments are lng 121.5 and lat 31.2, as the asserts show; on the wire they nest
        // under location.
        IMMessage location = MessageBuilder.creatLocationMessage(ConversationType.CHAT, "u2", 121.5, 31.2, "Road 1", "CN");
        ((IMLocationMessage) location.getContent()).setPoiname("Tower");
        assertEquals("6", MessageUtil.getXmppMessageType(location));
        assertEquals(31.2, sentBody(location).getJSONObject("location").getDouble("lat"), 0);
        IMLocationMessage back = (IMLocationMessage) received(location);
        assertEquals(121.5, back.getLng(), 0);
        assertEquals("Road 1", back.getAddress());
        assertEquals("Tower", back.getPoiname());
    }

    @Test
    public void remindAndCustomSystemBodiesKeepTheirStructure() throws Exception {
        // The uid JSON string becomes an array on the wire and a list after parsing.
        IMMessage remind = MessageBuilder.creatRemindMessage(ConversationType.GROUP_CHAT, "g1", "Ann", "@Bob look", "[\"bob\",\"carl\"]");
        assertEquals("9", MessageUtil.getXmppMessageType(remind));
        assertEquals("bob", sentBody(remind).getJSONArray("uid").getString(0));
        IMRemindMessage remindBack = (IMRemindMessage) received(remind);
        assertEquals("@Bob look", remindBack.getContent());
        assertEquals("Ann", remindBack.getSenderNickName());
        assertTrue(remindBack.getRemindUserList().contains("carl"));

        // The ext JSON string is nested as an object on the wire and comes back as a string; the
        // last argument returns as isPresent.
        IMMessage sys = MessageBuilder.creatCustomSysMessage(ConversationType.CHAT, "u2", "t", "open", "{\"k\":1}", true);
        assertEquals("1007", MessageUtil.getXmppMessageType(sys));
        assertEquals(1, sentBody(sys).getJSONObject("ext").getInt("k"));
        IMCustomSysMessage sysBack = (IMCustomSysMessage) received(sys);
        assertEquals("open", sysBack.getAction());
        assertEquals(1, new JSONObject(sysBack.getExt()).getInt("k"));
        assertTrue(sysBack.isPresent());
    }

    @Test
    public void systemTypesAndUnknownOrBrokenBodiesAreKept() {
        // msgtype 1003 gives MUC_KICK system content even for a non-JSON body, and
        // stringVaueOfMsgType maps it back to 1003.
        IMSystemMessage kick = (IMSystemMessage) MessageUtil.getIMMessageContent("kicked", "1003");
        assertEquals(MessageType.MUC_KICK, kick.getType());
        assertEquals("1003", MessageUtil.stringVaueOfMsgType(IMMessage.obtain("g1", ConversationType.GROUP_CHAT, kick)));
        assertEquals(MessageType.MAM_RECEIPT, ((IMSystemMessage) MessageUtil.getIMMessageContent("{}", "1023")).getType());

        // The unknown msgtype 42 yields unsupported content that keeps the raw body and the
        // number.
        IMUnSupportMessage unknown = (IMUnSupportMessage) MessageUtil.getIMMessageContent("{\"a\":1}", "42");
        assertEquals("{\"a\":1}", unknown.getContent());
        assertEquals(42, unknown.getMessageType());
        // A body that fails to parse for a known type (1, the image type) also becomes unsupported
        // content, keeping both.
        IMUnSupportMessage broken = (IMUnSupportMessage) MessageUtil.getIMMessageContent("not json", "1");
        assertEquals("not json", broken.getContent());
        assertEquals(1, broken.getMessageType());
    }

    @Test
    public void revokeStatesAreToldByDirection() throws Exception {
        // Revoke is read from the send status for SEND and from the received status for RECEIVE,
        // so OTHER_REVOKE counts only while the direction is RECEIVE.
        IMMessage mine = MessageBuilder.createTextMessage(ConversationType.CHAT, "u2", "oops");
        assertFalse(MessageUtil.isRevokeMessage(mine));
        mine.setSendStatus(MessageSendStatus.SELF_REVOKE);
        assertTrue(MessageUtil.isSelfRevokeMessage(mine));

        IMMessage theirs = IMMessage.obtain("u2", ConversationType.CHAT, IMTextMessage.obtain("x"));
        theirs.setMessageDirection(MessageDirection.RECEIVE);
        theirs.setReceivedStatus(MessageReceivedStatus.OTHER_REVOKE);
        assertTrue(MessageUtil.isRevokeMessage(theirs));
        theirs.setMessageDirection(MessageDirection.SEND);
        assertFalse(MessageUtil.isRevokeMessage(theirs));
    }

    @Test
    public void aMessageCrossesAParcelWithItsContentAndStates() throws Exception {
        IMMessage sent = MessageBuilder.createTextMessage(ConversationType.GROUP_CHAT, "g1", "bye");
        sent.setLocalId("L1");
        sent.setMessageId("77");
        sent.setSendStatus(MessageSendStatus.SELF_REVOKE);
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        // Rewinds to the start before reading; createFromParcel would otherwise read from past the
        // written data.
        parcel.setDataPosition(0);
        IMMessage back = IMMessage.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("bye", ((IMTextMessage) back.getContent()).getText());
        assertEquals(ConversationType.GROUP_CHAT, back.getConversationType());
        assertEquals("77", back.getMessageId());
        assertEquals(MessageSendStatus.SELF_REVOKE, back.getSendStatus());
    }
}
