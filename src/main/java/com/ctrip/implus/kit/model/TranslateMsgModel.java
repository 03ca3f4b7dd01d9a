package com.ctrip.implus.kit.model;

/**
 * Holds the translation state of one message: a status code, the translated result, its source
 * text and two feedback flags.
 */
public class TranslateMsgModel {
    /**
     * Status codes are stored in the status field; a new instance holds 0, which reads as
     * TRANSLATING until another status is set.
     */
    public static final int TRANSLATE_FAILED = 1;
    public static final int TRANSLATING = 0;
    public static final int TRANSLATE_NO_RESULT = 2;
    public static final int TRANSLATE_SUCCESS = 3;
    /**
     * Takes only the codes defined above; the setter does not check its argument.
     */
    private int TranslateStatus;
    private String TranslateResult;
    private String source;
    /**
     * The two flags are set separately through setFeedBack and setGood, and nothing in this class
     * ties one to the other.
     */
    private boolean isFeedBack;
    private boolean isGood;

    public int getTranslateStatus() {
        return TranslateStatus;
    }

    public void setTranslateStatus(int translateStatus) {
        TranslateStatus = translateStatus;
    }

    public String getTranslateResult() {
        return TranslateResult;
    }

    public void setTranslateResult(String translateResult) {
        TranslateResult = translateResult;
    }

    public boolean isFeedBack() {
        return isFeedBack;
    }

    public void setFeedBack(boolean feedBack) {
        isFeedBack = feedBack;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean isGood() {
        return isGood;
    }

    public void setGood(boolean good) {
        isGood = good;
    }
}
