/*
 * Computes MD5 digests as 32-character lowercase hex strings, either from a file's contents read
 * in 1 KB chunks or from a string's UTF-8 bytes. fileMd5 and stringMd5 report failures as an empty
 * string instead of throwing. bytesMd5 throws RuntimeException if the MD5 algorithm is
 * unavailable.
 */
package com.qihoo.dr.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * @desc MD5 工具类
 */
public final class Md5Util {

    /**
     * Computes the MD5 of a file as a lowercase hex string.
     *
     * @param file the file to hash
     * @return the hex digest, or an empty string if the file is missing or cannot be read
     */
    public static String fileMd5(File file) {
        FileInputStream dis = null;
        try {
            if (!file.exists()) {
                return "";
            }
            MessageDigest digest = MessageDigest.getInstance("md5");
            dis = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at end of stream; only len bytes are hashed because the last read
            // may fill the buffer only partly.
            while ((len = dis.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            byte[] src = digest.digest();
            StringBuffer sb = new StringBuffer();
            String item;
            for (byte aSrc : src) {
                // Masking with 0xFF maps negative bytes to 0..255, and single-digit results get a
                // leading zero: byte -15 becomes 241, giving "f1", and byte 10 gives "a", padded
                // to "0a".
                item = Integer.toHexString(aSrc & 0xFF);
                if (item.length() == 1) {
                    sb.append("0");
                }
                sb.append(item);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    public static String stringMd5(String str) {
        try {
            // Hashing the UTF-8 encoding makes the digest independent of the platform's default
            // charset.
            return bytesMd5(str.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String bytesMd5(byte[] data) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        }
        // Two hex characters per digest byte, so MD5's 16 bytes give 32 characters.
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            int byteV = b & 0xFF;
            if (byteV < 16) hex.append("0");
            hex.append(Integer.toHexString(byteV));
        }
        return hex.toString();
    }
}
