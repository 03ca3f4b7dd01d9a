/*
 * Connects a CustomKeyboardView to one EditText. The constructor loads the key layout and
 * registers this object as the action listener, attachTo chooses the target field, and onKey edits
 * that field's text at its selection. Only key presses act; the other listener callbacks are left
 * empty. isShowing, showKeyboard and hideKeyboard only change the view's visibility.
 */
package com.lanvonix.abauthenticationkit.view;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.lanvonix.abauthenticationkit.R;

/**
 * The ID-card keyboard (digits, X and delete from res/xml/keyboard) shown in a CustomKeyboardView;
 * it types into the field it is attached to, up to max_id_card_length characters.
 */
public class IdCardKeyboardView implements KeyboardView.OnKeyboardActionListener {
    private final CustomKeyboardView keyboardView;
    private final int maxLength;
    /**
     * Null until attachTo is called; key presses before then are ignored.
     */
    private EditText editText;

    public IdCardKeyboardView(Context context, CustomKeyboardView keyboardView) {
        this.keyboardView = keyboardView;
        this.maxLength = context.getResources().getInteger(R.integer.max_id_card_length);
        keyboardView.setKeyboard(new Keyboard(context, R.xml.keyboard));
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(this);
    }

    public void attachTo(EditText editText) {
        this.editText = editText;
    }

    public boolean isShowing() {
        return keyboardView.getVisibility() == View.VISIBLE;
    }

    public void showKeyboard() {
        keyboardView.setEnabled(true);
        keyboardView.setVisibility(View.VISIBLE);
    }

    public void hideKeyboard() {
        keyboardView.setVisibility(View.GONE);
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        if (editText == null) {
            return;
        }
        Editable editable = editText.getText();
        // A selection can run backwards, or be -1 when the field has none, so the smaller and
        // larger ends are taken and both are clamped to 0.
        int start = Math.max(0, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
        int end = Math.max(0, Math.max(editText.getSelectionStart(), editText.getSelectionEnd()));
        if (primaryCode == Keyboard.KEYCODE_DELETE) {
            // A selected range is removed as a whole; otherwise the one character before the
            // cursor is removed, and at position 0 nothing happens.
            if (end > start) {
                editable.delete(start, end);
            } else if (start > 0) {
                editable.delete(start - 1, start);
            }
        } else if (editable.length() - (end - start) < maxLength) {
            // The key code is used as the character itself.
            editable.replace(start, end, String.valueOf((char) primaryCode));
        }
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }
}
