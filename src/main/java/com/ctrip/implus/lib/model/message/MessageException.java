/*
 * Checked exception whose cause text is kept in its own field and read with getErrorCause, not
 * getMessage.
 */
package com.ctrip.implus.lib.model.message;

public class MessageException extends Exception {
    private static final long serialVersionUID = 1L;

    private String mCause;

    public MessageException(String cause) {
        this.mCause = cause;
    }

    public String getErrorCause() {
        return mCause;
    }
}
