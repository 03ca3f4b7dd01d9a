package com.nornetec.android.srm.utils;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESEncryptUtil {

    /**
     * 3DES (DESede/ECB/PKCS5Padding) of the UTF-8 text, Base64 without line breaks. The key is
     * Constant.DEV_CODE, zero-padded to 24 bytes.
     */
    public static String encryptThreeDESECB(Context context, String content) throws Exception {
        byte[] key = Arrays.copyOf(Constant.DEV_CODE.getBytes(Charset.forName("UTF-8")), 24);
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
        byte[] encrypted = cipher.doFinal(content.getBytes(Charset.forName("UTF-8")));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
