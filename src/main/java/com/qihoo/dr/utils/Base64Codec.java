package com.qihoo.dr.utils;

import android.util.Base64;

/**
 * Standard Base64 on bytes, without line breaks.
 */
public final class Base64Codec {

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    public static byte[] decode(byte[] data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }
}
