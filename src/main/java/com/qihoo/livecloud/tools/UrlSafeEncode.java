/*
 * Form-encodes with URLEncoder, so a space becomes + and / becomes %2F; if UTF-8 were unsupported,
 * the value would come back unchanged.
 */
package com.qihoo.livecloud.tools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL-encodes a value in UTF-8; null becomes "".
 */
public class UrlSafeEncode {

    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
