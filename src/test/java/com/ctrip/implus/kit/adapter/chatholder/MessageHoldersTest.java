/*
 * Checks ChatAdapter on its own. Each test builds Message objects, gives them to a fresh adapter
 * through setMessages, and creates and binds holders through the adapter's public create and bind
 * calls, with a bare RecyclerView as the parent. The assertions read the exact holder class, its
 * right flag, its read tag and TextViews found by resource id. A change to how holders are chosen,
 * to layout ids or to shown strings therefore fails here. Binding one holder to a second position
 * models a row recycled by scrolling. KitHost.init runs before every test so that the kit is set
 * up.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ctrip.implus.kit.KitHost;
import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.ChatAdapter;
import com.ctrip.implus.kit.model.QADecorate;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.message.AudioMessage;
import com.ctrip.implus.lib.model.message.CardMessage;
import com.ctrip.implus.lib.model.message.CustomMessage;
import com.ctrip.implus.lib.model.message.CustomSystemMessage;
import com.ctrip.implus.lib.model.message.FileMessage;
import com.ctrip.implus.lib.model.message.ImageMessage;
import com.ctrip.implus.lib.model.message.LocationMessage;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.MessageContent;
import com.ctrip.implus.lib.model.message.SystemMessage;
import com.ctrip.implus.lib.model.message.TextMessage;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.sdkenum.MessageDirection;
import com.ctrip.implus.lib.sdkenum.MessagePlayStatus;
import com.ctrip.implus.lib.sdkenum.MessageSendStatus;
import com.ctrip.implus.lib.sdkenum.SystemMessageType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.ctrip.implus.lib.sdkenum.MessageDirection.RECEIVE;
import static com.ctrip.implus.lib.sdkenum.MessageDirection.SEND;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The chat list's adapter choosing and binding a holder for each kind of message. */
@RunWith(RobolectricTestRunner.class)
public class MessageHoldersTest {
    /**
     * The parent for createViewHolder, so row layouts inflate against a real RecyclerView with a
     * layout manager.
     */
    private RecyclerView list;

    @Before
    public void chatList() {
        KitHost.init();
        // A plain activity supplies a themed context and window, and the list is attached as its
        // content.
        Activity activity = Robolectric.setupActivity(Activity.class);
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
    }

    /**
     * Messages all belong to the single chat with customer1. A sent one comes from agent1, the
     * account KitHost logs in, so the adapter puts it on the agent's own side; a received one
     * comes from customer1.
     */
    private static Message message(MessageContent content, MessageDirection direction) {
        Message message = Message.obtain("customer1", ConversationType.SINGLE, content);
        message.setMessageDirection(direction);
        message.setMessageFromId(direction == SEND ? "agent1" : "customer1");
        // The identity hash of the object gives each message its own id in practice, which
        // refreshReadTag and play-state tracking match against.
        message.setMessageId("m" + System.identityHashCode(message));
        return message;
    }

    /** Builds and binds row i the way the RecyclerView does. */
    private BaseChatHolder row(ChatAdapter adapter, int i) {
        // The view type for position i picks the holder class, and binding then fills it, as
        // RecyclerView would when the row comes on screen.
        BaseChatHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder;
    }

    @Test
    public void eachMessageTypeGetsItsHolderOnItsSideShowingItsContent() {
        // A sent text marked SELF_REVOKE is expected to show as a revoke notice instead of its
        // text.
        Message revoked = message(TextMessage.obtain("typo"), SEND);
        revoked.setSendStatus(MessageSendStatus.SELF_REVOKE);
        // The expected holders depend on the content: CBZ05 with emotion fields chooses the
        // emotion holder and other custom JSON the generic one, while NBZ22 and NBZ07 choose
        // different system holders. The comment row shows its own title rather than the message
        // text. 2048 bytes shows as 2048 / 1024 = "2.00KB", and a 7-second voice shows as 7".
        Object[][] rows = {
                // message, holder, own side (null: centred notice), view, text shown
                {message(TextMessage.obtain("hello"), SEND), TextMessageHolder.class, true, R.id.chat_text, "hello"},
                {message(ImageMessage.obtainRemoteImage("http://img.example/a.png", "http://img.example/t.png", 80, 60), RECEIVE),
                        ImageMessageHolder.class, false, 0, null},
                {message(CardMessage.obtain("Order 42", "two rooms", "", "http://h5.example/42", ""), SEND),
                        CardMessageHolder.class, true, R.id.chat_mix_msg_title, "Order 42"},
                {message(AudioMessage.obtain("[voice]", "", "http://files.example/v.amr", 7), RECEIVE),
                        AudioMessageHolder.class, false, R.id.recorder_time, "7\""},
                {message(FileMessage.obtainRemoteFile("report.pdf", 2048, "http://files.example/r.pdf"), SEND),
                        FileMessageHolder.class, true, R.id.file_size, "2.00KB"},
                {message(LocationMessage.obtain(121.4, 31.2, "Harbour Road 1", "CN"), RECEIVE),
                        LocationMessageHolder.class, false, R.id.chat_location_address, "Harbour Road 1"},
                {message(CustomMessage.obtain("{\"action\":\"CBZ05\",\"ext\":{\"emotionName\":\"im_emoji_youyou_ok\",\"emotionType\":\"youyou\"}}"), SEND),
                        EmotionMessageHolder.class, true, 0, null},
                {message(CustomMessage.obtain("{\"action\":\"COUPON\",\"title\":\"10% off\"}"), RECEIVE),
                        CustomMessageHolder.class, false, R.id.chat_text, "10% off"},
                {message(SystemMessage.obtain("Agent Ann joined", SystemMessageType.SYSTEM_DEFAULT), RECEIVE),
                        SystemMessageHolder.class, null, R.id.chat_text, "Agent Ann joined"},
                {message(SystemMessage.obtain("10:42", SystemMessageType.SYSTEM_TIME), RECEIVE),
                        TimeMessageHolder.class, null, R.id.chat_text, "10:42"},
                {message(CustomSystemMessage.obtain("Please rate us", "NBZ22", "", true), RECEIVE),
                        CommentMessageHolder.class, null, R.id.tv_comment_title, "Rate my service"},
                {message(CustomSystemMessage.obtain("Chat handed to Bob", "NBZ07", "", true), RECEIVE),
                        CustomSystemMessageHolder.class, null, R.id.chat_text, "Chat handed to Bob"},
                {revoked, RevokeMessageHolder.class, null, R.id.chat_text, "You withdrew a message"},
        };
        // Messages keep table order, so row i is message i. Thirteen messages stay under the 20
        // that add a loading row, so nothing shifts positions.
        List<Message> messages = new ArrayList<>();
        for (Object[] r : rows) {
            messages.add((Message) r[0]);
        }
        ChatAdapter adapter = new ChatAdapter(new Conversation());
        adapter.setMessages(messages);

        for (int i = 0; i < rows.length; i++) {
            BaseChatHolder holder = row(adapter, i);
            // assertSame on the class requires the exact holder class, not a subclass.
            assertSame("row " + i, rows[i][1], holder.getClass());
            // A null side marks a centred notice, whose side is not checked.
            if (rows[i][2] != null) {
                assertEquals("side of row " + i, rows[i][2], ((BaseMessageHolder) holder).right);
            }
            // A null text skips the text check for the image and emotion rows, whose content is
            // not a TextView string.
            if (rows[i][4] != null) {
                assertEquals("row " + i, rows[i][4], ((TextView) holder.itemView.findViewById((Integer) rows[i][3])).getText().toString());
            }
        }
    }

    /** A robot answer whose decorates hold no nodes (plain strings, nulls) parses to an empty answer. */
    @Test
    public void decoratesWithoutNodesParseToAnEmptyAnswer() throws Exception {
        // A decorate array holding only a plain string and a null gives a result whose spannable
        // text is empty.
        QADecorate answer = QADecorate.parseJson(null, new org.json.JSONArray("[\"plain\", null]"));
        assertEquals(0, answer.transformToSpannableString().length());
    }

    @Test
    public void aFullPageEndsInALoadingRowWhileMoreCanLoad() {
        List<Message> page = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            page.add(message(TextMessage.obtain("m" + i), RECEIVE));
        }
        ChatAdapter adapter = new ChatAdapter(new Conversation());
        // Nineteen messages give nineteen rows: fewer than twenty adds no loading row.
        adapter.setMessages(page.subList(0, 19));
        assertEquals(19, adapter.getItemCount());

        adapter.setMessages(page);
        // Twenty messages add a loading row at position 20, so the count is 21.
        assertEquals(21, adapter.getItemCount());
        assertSame(LoadingHolder.class, row(adapter, 20).getClass());

        adapter.setLoadMoreEnabled(false);
        // With load-more disabled, the loading row goes away and only the 20 messages remain.
        assertEquals(20, adapter.getItemCount());
    }

    @Test
    public void onlyTheLastReadMessageCarriesTheReadTag() {
        Message first = message(TextMessage.obtain("one"), SEND);
        Message second = message(TextMessage.obtain("two"), SEND);
        ChatAdapter adapter = new ChatAdapter(new Conversation());
        adapter.setMessages(Arrays.asList(first, second));
        // The id is upper-cased on purpose, because the adapter must match the read receipt to
        // "m…" ids regardless of case.
        adapter.refreshReadTag(second.getMessageId().toUpperCase(), System.currentTimeMillis(), true);

        // The earlier message shows an empty read tag even though it was sent before the read one;
        // only the matched message reads "Read".
        assertEquals("", ((BaseMessageHolder) row(adapter, 0)).readTag.getText().toString());
        assertEquals("Read", ((BaseMessageHolder) row(adapter, 1)).readTag.getText().toString());
    }

    @Test
    public void aRecycledOrderCardDropsThePreviousOrderWhenTheNextHasNone() {
        // The first card carries order fields in ext, while the second has the same CBZ03 action
        // but no ext, so binding it must clear rather than keep the old values.
        Message order = message(CustomMessage.obtain("{\"action\":\"CBZ03\",\"ext\":{\"orderId\":\"2002\",\"title\":\"Harbour Hotel\",\"status\":\"Paid\"}}"), RECEIVE);
        Message noOrder = message(CustomMessage.obtain("{\"action\":\"CBZ03\",\"title\":\"order card\"}"), RECEIVE);
        ChatAdapter adapter = new ChatAdapter(new Conversation());
        adapter.setMessages(Arrays.asList(order, noOrder));

        BaseChatHolder card = row(adapter, 0);
        assertEquals("Harbour Hotel", ((TextView) card.itemView.findViewById(R.id.order_title)).getText().toString());
        // Rebinding the holder that showed message 0 to position 1 models the same view scrolled
        // onto the next message.
        adapter.bindViewHolder(card, 1); // the card scrolls onto the next message
        assertEquals("", ((TextView) card.itemView.findViewById(R.id.order_title)).getText().toString());
        assertEquals("", ((TextView) card.itemView.findViewById(R.id.order_id)).getText().toString());
    }

    @Test
    public void aVoiceThatEndsAfterItsBubbleIsReusedMarksOnlyItselfPlayed() throws Exception {
        // Every media source reports a 1000 ms duration with no preparation delay, so playback
        // ends one second after it starts.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A real local file lets the first voice play from disk, while the second has an empty
        // local path.
        File clip = File.createTempFile("voice", ".amr");
        Message heard = message(AudioMessage.obtain("[voice]", clip.getPath(), "http://files.example/a.amr", 1), RECEIVE);
        heard.setPlayStatus(MessagePlayStatus.UNPLAY);
        Message unheard = message(AudioMessage.obtain("[voice]", "", "http://files.example/b.amr", 2), RECEIVE);
        unheard.setPlayStatus(MessagePlayStatus.UNPLAY);
        ChatAdapter adapter = new ChatAdapter(new Conversation());
        adapter.setMessages(Arrays.asList(heard, unheard));

        BaseChatHolder bubble = row(adapter, 0);
        // The click starts playing the first voice, and idling lets the player prepare and start.
        bubble.itemView.findViewById(R.id.recorder_length).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        adapter.bindViewHolder(bubble, 1); // scrolled: the bubble now shows the unheard voice
        // Two seconds covers the 1000 ms clip, so the completion of the first voice arrives after
        // the bubble already shows the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the first voice ends

        // Completion must mark the message that was playing, not the one the reused bubble now
        // shows.
        assertEquals(MessagePlayStatus.PLAY, heard.getPlayStatus());
        assertEquals(MessagePlayStatus.UNPLAY, unheard.getPlayStatus());
    }
}
