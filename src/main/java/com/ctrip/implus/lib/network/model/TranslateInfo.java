/*
 * Holds one translation result as four fields with getters and setters. It does no parsing or
 * checking, and nothing here links status to translateText, so callers decide from status whether
 * the text is usable.
 */
package com.ctrip.implus.lib.network.model;

/**
 * Result of getMessageTranslate (translate): the translated text, status (-1 unsupported),
 * supplier ("DJ"/"Baidu") and a source label for display.
 */
public class TranslateInfo {
    private String translateText;
    /**
     * Because this is an int, a missing status reads as 0, which is not the -1 code.
     */
    private int status;
    private String supplier;
    /**
     * Display label kept apart from supplier; neither is checked against a fixed set of values.
     */
    private String source;

    public String getTranslateText() {
        return translateText;
    }

    public void setTranslateText(String translateText) {
        this.translateText = translateText;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSupplier() {
        return supplier;
    }

    public void setSupplier(String supplier) {
        this.supplier = supplier;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
