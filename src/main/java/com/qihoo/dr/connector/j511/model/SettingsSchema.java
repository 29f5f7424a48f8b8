/*
 * Gson target for the settings schema, in which each field maps one JSON key to a SettingOption
 * describing the values that setting accepts. All keys except banma_station_option also appear in
 * SettingsResponse.Settings2, so a current value and its allowed options can be found under the
 * same key. Settings2 also carries a few keys that have no schema entry here, such as capture_mode
 * and passwd.
 */
package com.qihoo.dr.connector.j511.model;

import com.google.gson.annotations.SerializedName;

public final class SettingsSchema {

    /**
     * A setting left out of the schema JSON stays null, so check for null before reading its
     * options.
     */
    @SerializedName("video_resolution")
    public SettingOption videoResolution;
    /**
     * Private entries like this one are parsed but cannot be read from other classes.
     */
    @SerializedName("video_fps")
    private SettingOption videoFps;
    @SerializedName("bitrate")
    private SettingOption bitrate;
    @SerializedName("photo_size")
    private SettingOption photoSize;
    @SerializedName("volume")
    public SettingOption volume;
    @SerializedName("record_audio")
    public SettingOption recordAudio;
    @SerializedName("auto_off_screen")
    public SettingOption autoOffScreen;
    @SerializedName("bt_snapshot")
    public SettingOption btSnapshot;
    @SerializedName("electronic_dog")
    public SettingOption electronicDog;
    @SerializedName("passwd_option")
    public SettingOption passwdOption;
    /**
     * Has no counterpart in SettingsResponse.Settings2, so that reply carries no current value for
     * it.
     */
    @SerializedName("banma_station_option")
    public SettingOption banmaStationOption;

    @SerializedName("video_built_speed")
    public SettingOption videoBuiltSpeed;

    @SerializedName("secure_connection")
    private SettingOption secureConnection;

    @SerializedName("record_duration")
    public SettingOption recordDuration;

    /**
     * A separate entry from autoOffScreen that matches the separate autoOffScreenOption value in
     * Settings2.
     */
    @SerializedName("auto_off_screen_option")
    public SettingOption autoOffScreenOption;

    @SerializedName("adas_ldw_sensitivity")
    public SettingOption adasLdwSensitivity;

    @SerializedName("adas_fcw_sensitivity")
    public SettingOption adasFcwSensitivity;

    @SerializedName("video_quality")
    private SettingOption videoQuality;

    @SerializedName("event_record_sensitivity")
    public SettingOption eventRecordSensitivity;

    @SerializedName("distortion_correction")
    public SettingOption distortionCorrection;

    @SerializedName("parking_monitor")
    public SettingOption parkingMonitor;

    @SerializedName("hand_gesture")
    public SettingOption handGesture;

    @SerializedName("photo_quality")
    private SettingOption photoQuality;

    @SerializedName("time_sync")
    public SettingOption timeSync;

    @SerializedName("fatigue_drive")
    public SettingOption fatigueDrive;

    @SerializedName("aispeech")
    public SettingOption aiSpeech;

    @SerializedName("timelapse")
    public SettingOption timelapse;

    @SerializedName("driving_aid")
    public SettingOption drivingAid;

    @SerializedName("drive_behavior")
    public SettingOption driveBehavior;

    @SerializedName("amap_edog")
    public SettingOption amapEdog;
}
