/*
 * Gson fills the private fields by matching JSON keys to field names. The snake_case names are
 * therefore the config keys, and renaming a field stops it from being read. Keys that are missing
 * leave their field at 0, which means off.
 */
package com.qihoo.livecloud.config;

import com.google.gson.Gson;

/**
 * Player settings from the cloud config JSON; a flag of 1 turns a feature on.
 */
public class PlayerSettings {
    private int gp_play_state_upload;
    private int use_hw_decode;
    private int open_addgroup;
    private int use_qy265dec;
    private int use_hw_record;
    /**
     * Has no getter; it can be set through setMax_analyze_duration and appears in toString.
     */
    private int max_analyze_duration;

    /**
     * Null when there is no config or it does not parse.
     */
    public static PlayerSettings fromJsonStr(String json) {
        try {
            // A null or empty string gives null from Gson. Malformed JSON throws, and the catch
            // below returns null for it as well.
            return new Gson().fromJson(json, PlayerSettings.class);
        } catch (Exception e) {
            return null;
        }
    }

    public int getGp_play_state_upload() {
        return gp_play_state_upload;
    }

    public int getUse_hw_decode() {
        return use_hw_decode;
    }

    public int getOpen_addgroup() {
        return open_addgroup;
    }

    public int getUse_qy265dec() {
        return use_qy265dec;
    }

    public int getUse_hw_record() {
        return use_hw_record;
    }

    public void setMax_analyze_duration(int max_analyze_duration) {
        this.max_analyze_duration = max_analyze_duration;
    }

    @Override
    public String toString() {
        return "PlayerSettings{gp_play_state_upload=" + gp_play_state_upload + ", use_hw_decode=" + use_hw_decode
                + ", open_addgroup=" + open_addgroup + ", use_qy265dec=" + use_qy265dec + ", use_hw_record="
                + use_hw_record + ", max_analyze_duration=" + max_analyze_duration + "}";
    }
}
