/*
 * Carries one result string nested under responseData, as a plain Serializable holder.
 */
package com.nornetec.android.srm.model;

import java.io.Serializable;

public class PasteboardResult implements Serializable {
    public PasteboardInfo responseData;

    public static class PasteboardInfo implements Serializable {
        public String result;
    }
}
