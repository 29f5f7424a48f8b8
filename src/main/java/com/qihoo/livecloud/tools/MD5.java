/*
 * Hashes the UTF-8 bytes of a string with MD5 into 32 hex digits; any exception, a null text
 * included, yields an empty string.
 */
package com.qihoo.livecloud.tools;

import java.security.MessageDigest;

/**
 * MD5 digests as lower-case hex.
 */
public class MD5 {

    public static String encryptMD5(String text) {
        try {
            return Hex.of(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            return "";
        }
    }
}
