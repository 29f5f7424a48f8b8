/*
 * Renders bytes as lower-case hex, two digits each; the mask makes byte -1 print ff.
 */
package com.qihoo.livecloud.tools;

class Hex {

    static String of(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
