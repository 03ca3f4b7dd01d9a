/*
 * Holds one encryptString inside a nested Encrypt object under responseData; both levels are
 * Serializable.
 */
package com.nornetec.android.srm.model;

import java.io.Serializable;

public class EncryptInfo implements Serializable {
    public Encrypt responseData;

    public static class Encrypt implements Serializable {
        public String encryptString;
    }
}
