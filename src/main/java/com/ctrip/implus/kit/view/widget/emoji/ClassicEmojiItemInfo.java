package com.ctrip.implus.kit.view.widget.emoji;

/**
 * 经典表情: a Unicode emoji given by its code point; code -1 marks the delete key.
 */
public class ClassicEmojiItemInfo {

    private final int code;

    public ClassicEmojiItemInfo(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * The emoji as text, "" for the delete key.
     */
    public String getValue() {
        if (code < 0) {
            return "";
        }
        return new String(Character.toChars(code));
    }
}
