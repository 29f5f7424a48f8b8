/*
 * Hashes bytes with SHA-1 into 40 hex digits through Hex; any exception yields an empty string.
 */
package com.qihoo.livecloud.tools;

import java.security.MessageDigest;

/**
 * SHA-1 digests as lower-case hex.
 */
public class SHA1Util {

    public static String SHA1(byte[] data) {
        try {
            return Hex.of(MessageDigest.getInstance("SHA-1").digest(data));
        } catch (Exception e) {
            return "";
        }
    }
}
