/*
 * Stand-in for the SDK's native HEVC (QY265) decoder probe, which cannot be had: the decoder is
 * never available.
 */
package com.qihoo.videocloud;

import android.content.Context;

public class QHVCQyCodec {

    public static boolean supportQy265dec(Context context) {
        return false;
    }
}
