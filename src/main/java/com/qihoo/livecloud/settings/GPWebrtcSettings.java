package com.qihoo.livecloud.settings;

import android.content.Context;

import com.google.gson.Gson;
import com.qihoo.livecloud.tools.CloudControlManager;

/**
 * Device settings from the cloud config: frame limiter type and whether hardware H.264 decoding
 * and encoding may be used on live streams. All are 0 until a config has been loaded.
 */
public class GPWebrtcSettings {
    private static GPWebrtcSettings instance = new GPWebrtcSettings();

    private int fps_limiter_type;
    private int enable_live_hw_decode_h264;
    private int enable_live_hw_encode_h264;

    public static GPWebrtcSettings getInstance() {
        return instance;
    }

    public void loadConfig(Context context) {
        try {
            GPWebrtcSettings settings = new Gson().fromJson(CloudControlManager.getInstance().getConfigJson(), GPWebrtcSettings.class);
            if (settings != null) {
                instance = settings;
            }
        } catch (Exception ignored) {
        }
    }

    public int getFpsLimiterType() {
        return fps_limiter_type;
    }

    public int getEnableLiveHwDecodeH264() {
        return enable_live_hw_decode_h264;
    }

    public int getEnableLiveHwEncodeH264() {
        return enable_live_hw_encode_h264;
    }
}
