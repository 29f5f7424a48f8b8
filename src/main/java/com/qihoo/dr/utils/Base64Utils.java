/*
 * Wraps Base64Codec for strings: encode returns the UTF-8 text of the encoded bytes, and decode
 * reads the string's platform-default bytes; both log any error and return null.
 */
package com.qihoo.dr.utils;

/**
 * Base64 Encode/Decode .
 */
public final class Base64Utils  {

    public static String encode(byte[] buf) {
        try {
            return new String(Base64Codec.encode(buf), "utf-8");
        } catch (Throwable e) {
            DRLog.e("Base64Utils", "encode", e);
            return null;
        }
    }

    public static byte[] decode(String code) {
        try {
            return Base64Codec.decode(code.getBytes());
        } catch (Throwable e) {
            DRLog.e("Base64Utils", "decode2Byte", e);
            return null;
        }
    }

}
