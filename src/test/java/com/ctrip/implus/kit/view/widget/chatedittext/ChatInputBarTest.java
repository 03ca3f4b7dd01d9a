/*
 * Exercises the chat screen's bottom input bar through real views. Each test opens a fresh chat
 * with KitHost.openChat, looks views up by id, clicks them and checks visibility, text and focus.
 * The send and more keys swap according to the field's content, and the emoji and more panels
 * replace each other. The voice key swaps the text field for a record button only after
 * RECORD_AUDIO is granted. The bar's keys are text views, so a changed glyph marks a toggled
 * state.
 */
package com.ctrip.implus.kit.view.widget.chatedittext;

import android.Manifest;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ctrip.implus.kit.KitHost;
import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.chatholder.TextMessageHolder;
import com.ctrip.implus.kit.view.activity.ChatActivity;
import com.ctrip.implus.kit.view.fragment.BaseChatFragment;
import com.ctrip.implus.kit.view.widget.morepanel.ActionsPanel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The input bar of the kit's chat screen. */
@RunWith(RobolectricTestRunner.class)
public class ChatInputBarTest {
    /**
     * Both fields are set again before each test by openChat.
     */
    private ChatActivity chat;
    private EditText input;

    @Before
    public void openChat() {
        chat = KitHost.openChat();
        input = (EditText) chat.findViewById(R.id.chat_input);
    }

    /**
     * A view missing from the hierarchy counts as hidden, so ids that are absent in a given state
     * need no separate check.
     */
    private boolean shown(int id) {
        View view = chat.findViewById(id);
        return view != null && view.isShown();
    }

    private void click(int id) {
        chat.findViewById(id).performClick();
        // Idling runs whatever the click posted, so the asserts see the settled state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theTextRowSpansTheScreenUnderTheChatList() {
        View row = chat.findViewById(R.id.chat_group_bottom_rl);
        View list = chat.findViewById(R.id.rv_chat);
        int[] rowAt = new int[2];
        int[] listAt = new int[2];
        row.getLocationInWindow(rowAt);
        list.getLocationInWindow(listAt);
        assertEquals(list.getWidth(), row.getWidth());
        assertTrue(list.getHeight() > 0);
        // The row's top equals the list's bottom in window coordinates, so the row sits directly
        // below the list with no gap.
        assertEquals(listAt[1] + list.getHeight(), rowAt[1]);
    }

    @Test
    public void textSwapsMoreForSendAndSendingPutsTheTrimmedTextInTheChat() {
        assertFalse(shown(R.id.ifv_send_message));
        // Any text, even text padded with spaces, brings up send and hides more.
        input.setText("  hello there ");
        assertTrue(shown(R.id.ifv_send_message));
        assertFalse(shown(R.id.iv_more));

        click(R.id.ifv_send_message);

        assertEquals("", input.getText().toString());
        assertTrue(shown(R.id.iv_more));
        assertFalse(shown(R.id.ifv_send_message));
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.rv_chat);
        // The sent text is expected at adapter position 0 as a text holder, trimmed to "hello
        // there".
        RecyclerView.ViewHolder sent = list.findViewHolderForAdapterPosition(0);
        assertTrue(sent instanceof TextMessageHolder);
        assertEquals("hello there", ((TextView) sent.itemView.findViewById(R.id.chat_text)).getText().toString());
    }

    @Test
    public void theEmojiAndMorePanelsTakeTurnsAndASecondEmojiTapGoesBackToTheKeyboard() {
        TextView emoji = (TextView) chat.findViewById(R.id.ifv_emoji);
        String emojiGlyph = emoji.getText().toString();

        click(R.id.ifv_emoji);
        assertTrue(shown(R.id.chat_emoji_layout));
        // The emoji key shows a different glyph while its panel is open.
        assertFalse(emojiGlyph.equals(emoji.getText().toString()));

        click(R.id.iv_more);
        assertTrue(shown(R.id.vp_panel));
        assertFalse(shown(R.id.chat_emoji_layout));
        assertEquals(emojiGlyph, emoji.getText().toString());

        click(R.id.ifv_emoji);
        assertTrue(shown(R.id.chat_emoji_layout));
        assertFalse(shown(R.id.vp_panel));

        // Tapping emoji while its own panel is open restores the glyph and gives the text field
        // focus.
        click(R.id.ifv_emoji);
        assertEquals(emojiGlyph, emoji.getText().toString());
        assertTrue(input.hasFocus());
    }

    /** The process-wide more panel lets go of a chat screen's pager once that screen is gone. */
    @Test
    public void aClosedChatIsNotKeptByTheMorePanel() {
        click(R.id.iv_more);
        assertTrue(shown(R.id.vp_panel));
        // Removing each chat fragment ends the chat screen while the activity itself stays alive.
        for (Fragment fragment : chat.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseChatFragment) {
                chat.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
            }
        }
        // The more panel is a process-wide instance, so its pager field is read by reflection.
        // Null means it let go of the removed screen's pager.
        assertNull(ReflectionHelpers.getField(ActionsPanel.getInstance(), "viewPager"));
    }

    @Test
    public void theVoiceKeySwapsTheTextFieldForTheRecordButtonOnceTheMicrophoneIsAllowed() {
        TextView voice = (TextView) chat.findViewById(R.id.ifv_voice);
        String voiceGlyph = voice.getText().toString();
        assertTrue(voice.isShown());
        click(R.id.ifv_voice);
        assertTrue("no microphone permission: the bar stays as it is", shown(R.id.chat_input));

        // Granting RECORD_AUDIO on the shadow application lets the next tap switch modes.
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        click(R.id.ifv_voice);
        assertTrue(shown(R.id.recordButton));
        assertFalse(shown(R.id.chat_input));

        assertFalse(voiceGlyph.equals(voice.getText().toString()));

        // A further tap returns to text input and restores the voice glyph.
        click(R.id.ifv_voice);
        assertTrue(shown(R.id.chat_input));
        assertFalse(shown(R.id.recordButton));
        assertEquals(voiceGlyph, voice.getText().toString());
    }
}
