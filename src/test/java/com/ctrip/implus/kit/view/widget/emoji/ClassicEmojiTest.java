/*
 * Checks that the classic emoji page inserts an emoji at the cursor and that its delete key
 * removes a whole emoji. The chat's input is set to "ab" with the cursor after a, and then the
 * emoji panel is opened. Cells are found by a depth-first walk over the visible view tree and
 * clicked directly.
 */
package com.ctrip.implus.kit.view.widget.emoji;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ctrip.implus.kit.KitHost;
import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.view.activity.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The classic emoji page of the chat screen's emoji panel. */
@RunWith(RobolectricTestRunner.class)
public class ClassicEmojiTest {
    private static final String GRIN = "\uD83D\uDE01"; // U+1F601, the page's first emoji

    /** The first shown cell (a grid item) holding a view that matches. */
    private static View cell(View view, String text) {
        // Hidden subtrees are skipped, so only cells on the visible page can match.
        if (!view.isShown()) {
            return null;
        }
        // A null text looks for the delete key instead. A match returns its parent, which is the
        // clickable grid cell.
        if (text == null ? view.getId() == R.id.iv_emoji_delete
                : view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (View) view.getParent();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = cell(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void anEmojiGoesInAtTheCursorAndTheDeleteKeyTakesTheWholeEmojiBack() {
        ChatActivity chat = KitHost.openChat();
        EditText input = (EditText) chat.findViewById(R.id.chat_input);
        input.setText("ab");
        input.setSelection(1);
        chat.findViewById(R.id.ifv_emoji).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View panel = chat.findViewById(R.id.chat_emoji_layout);

        cell(panel, GRIN).performClick();
        assertEquals("a" + GRIN + "b", input.getText().toString());

        // GRIN is two UTF-16 chars, yet one delete press removes both and puts the cursor back at
        // 1.
        cell(panel, null).performClick();
        assertEquals("ab", input.getText().toString());
        assertEquals(1, input.getSelectionStart());
    }
}
