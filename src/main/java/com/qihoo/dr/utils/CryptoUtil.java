/*
 * Encrypts and decrypts strings with AES, either with a caller-supplied secret and Base64 text, or
 * with a device-derived key and upper-case hex text. The device key is the upper-case MD5 result
 * of an identifier from SysUtil, cached in a static field after first use. Hex decryption tries
 * this key first and then one built from an older identifier. The public methods catch errors and
 * return null instead of throwing.
 */
package com.qihoo.dr.utils;

import android.content.Context;
import android.text.TextUtils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * encrypt utils .
 */
public final class CryptoUtil {

    /**
     * Turns each pair of ASCII hex digits into one byte, so "0A1F" gives {0x0A, 0x1F}; an odd
     * length throws IllegalArgumentException and a non-hex pair throws NumberFormatException from
     * parseInt.
     */
    private static byte[] hexToBytes(byte[] hexbytes) {
        if (hexbytes.length % 2 != 0) {
            throw new IllegalArgumentException("hex2byte error length is not even");
        }

        byte[] rtn = new byte[hexbytes.length / 2];
        String tmp;
        for (int i = 0; i < hexbytes.length; i += 2) {
            tmp = new String(hexbytes, i, 2);
            rtn[i / 2] = (byte) Integer.parseInt(tmp, 16);
        }
        return rtn;
    }

    public static final String decryptHex(String buf, Context context) {
        String result = null;
        try {
            result = new String(aesDecrypt(hexToBytes(buf.getBytes()), getImeiKey(context)));
        } catch (Exception e) {
            // When the current key fails, the key from the older identifier is tried so text
            // written under it can still be read; if both fail the error is logged and null is
            // returned.
            try {
                result = new String(aesDecrypt(hexToBytes(buf.getBytes()), getOldImeiKey(context)));
            } catch (Exception oe) {
                DRLog.e("AU", "decrypt " + DRLog.convertSecretLog(buf), oe);
            }
        }
        return result;
    }


    public static final String encryptHex(String buf, Context context) {
        try {
            byte[] rc = aesEncrypt(buf.getBytes(), getImeiKey(context));
            String hexrc = "";
            // Writes each byte as two hex digits: masking with 0xFF turns byte -1 into 255, giving
            // "ff", and a single digit such as "5" is padded to "05".
            for (int i = 0; i < rc.length; i++) {
                String hex = Integer.toHexString(0xFF & rc[i]);
                if (hex.length() == 1)
                    hexrc = hexrc + "0" + hex;
                else
                    hexrc = hexrc + hex;
            }
            return hexrc.toUpperCase();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Holds the derived device key for the life of the process; null or empty means it has not
     * been derived yet.
     */
    private static String cachedKey = null;

    private static String getImeiKey(Context context) {
        if (null == cachedKey || cachedKey.isEmpty()) {
            try {
                String key = SysUtil.getIMEI2(context);
                if (key == null || key.isEmpty()) {
                    key = "DEFAULT_KEY_SEED_PLACEHOLDER_000";
                }
                cachedKey = Md5Util.stringMd5(key).toUpperCase();
            } catch (Exception e) {
                // On an exception the fallback seed itself, not its digest, becomes the cached
                // key.
                cachedKey = "DEFAULT_KEY_SEED_PLACEHOLDER_000";
            }
            return cachedKey;
        }
        return cachedKey;
    }


    /**
     * Unlike getImeiKey, this derives the key anew on every call and caches nothing.
     */
    private static String getOldImeiKey(Context context) {
        String key = "";
        try {
            key = SysUtil.getOldIMEI2(context);
            if (key == null || key.isEmpty()) {
                key = "DEFAULT_KEY_SEED_PLACEHOLDER_000";
            }
            key = Md5Util.stringMd5(key).toUpperCase();
        } catch (Exception e) {
            key = "DEFAULT_KEY_SEED_PLACEHOLDER_000";
        }
        return key;
    }


    public static final String encryptBase64(String buf, String secret) {
        try {
            // The result is Base64 of the AES cipher text, and the plain text is turned into bytes
            // with the platform default charset.
            return Base64Utils.encode(aesEncrypt(buf.getBytes(), secret));
        } catch (Exception e) {
            DRLog.e("AU", "encryptBase64 " + e);
            return null;
        }
    }

    public static String decryptBase64(String buf, String secret) {
        try {
            // Decrypted bytes are read as UTF-8; any Throwable, including a failed decode, is
            // logged and yields null.
            return new String(aesDecrypt(Base64Utils.decode(buf), secret), "utf-8");
        } catch (Throwable t) {
            DRLog.e("AU", "decryptBase64 " + t);
        }
        return null;
    }

    private static byte[] aesEncrypt(byte[] content, String keyString)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // Plain "AES" leaves mode and padding to the provider default, so aesDecrypt must request
        // the same transformation to read this output.
        Cipher cipher = Cipher.getInstance("AES");
        // The key string's bytes are the raw AES key, so their count must be 16, 24 or 32, or init
        // throws InvalidKeyException.
        SecretKeySpec key = new SecretKeySpec(keyString.getBytes(), "AES");
        String ivStr = null;
        if (TextUtils.isEmpty(ivStr)) {
            cipher.init(Cipher.ENCRYPT_MODE, key);
        } else {
            IvParameterSpec ivParameterSpec = new IvParameterSpec(ivStr.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, key, ivParameterSpec);
        }
        byte[] encrypted = cipher.doFinal(content);
        return encrypted;
    }

    private static byte[] aesDecrypt(byte[] content, String keyString)
            throws InvalidAlgorithmParameterException,
            NoSuchAlgorithmException, InvalidKeyException,
            NoSuchPaddingException, IllegalBlockSizeException,
            BadPaddingException {
        Cipher cipher = Cipher.getInstance("AES");
        SecretKeySpec key = new SecretKeySpec(keyString.getBytes(), "AES");
        String ivStr = null;
        if (TextUtils.isEmpty(ivStr)) {
            cipher.init(Cipher.DECRYPT_MODE, key);
        } else {
            IvParameterSpec ivParameterSpec = new IvParameterSpec(ivStr.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);
        }
        return cipher.doFinal(content);
    }
}
