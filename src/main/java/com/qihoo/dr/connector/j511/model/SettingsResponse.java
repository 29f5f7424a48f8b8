/*
 * Gson target for the current-settings reply, in which the param object becomes a Settings2 whose
 * fields each mirror one JSON key. Every value is kept as a raw string, so callers parse or
 * compare the values themselves. Keys missing from the JSON leave their fields null, and Gson
 * drops any keys the class does not declare.
 */
package com.qihoo.dr.connector.j511.model;

import com.google.gson.annotations.SerializedName;

public class SettingsResponse extends BaseResponse {

    @SerializedName("param")
    public Settings2 settings;

    /**
     * Static nested, so Gson builds it without needing an outer SettingsResponse instance.
     */
    public static final class Settings2 {

        /**
         * Gson fills private fields such as this one by reflection, but only code inside
         * SettingsResponse can read them.
         */
        @SerializedName("capture_mode")
        private String captureMode;

        @SerializedName("photo_size")
        private String photoSize;

        @SerializedName("photo_quality")
        private String photoQuality;

        /**
         * Shares its JSON key with SettingsSchema.videoResolution, whose options list the allowed
         * strings for this value.
         */
        @SerializedName("video_resolution")
        public String videoResolution;

        @SerializedName("video_fps")
        private String videoFps;

        @SerializedName("video_quality")
        private String videoQuality;

        @SerializedName("bitrate")
        private String bitrate;

        @SerializedName("volume")
        public String volume;

        @SerializedName("record_audio")
        public String recordAudio;

        @SerializedName("auto_off_screen")
        public String autoOffScreen;

        /**
         * A separate key from autoOffScreen, and it has its own schema entry under the same name.
         */
        @SerializedName("auto_off_screen_option")
        public String autoOffScreenOption;

        @SerializedName("bt_snapshot")
        public String btSnapshot;

        @SerializedName("electronic_dog")
        public String electronicDog;

        @SerializedName("passwd_option")
        public String passwdOption;

        @SerializedName("video_built_speed")
        public String videoBuiltSpeed;

        @SerializedName("secure_connection")
        private String secureConnection;

        @SerializedName("timelapse_photo")
        private String timelapsePhoto;

        @SerializedName("passwd")
        public String passwd;

        @SerializedName("adas_ldw_sensitivity")
        public String adasLdwSensitivity;

        @SerializedName("adas_fcw_sensitivity")
        public String adasFcwSensitivity;

        @SerializedName("record_duration")
        public String recordDuration;

        @SerializedName("camera_clock")
        private String cameraClock;

        @SerializedName("event_record_sensitivity")
        public String eventRecordSensitivity;

        @SerializedName("distortion_correction")
        public String distortionCorrection;

        @SerializedName("parking_monitor")
        public String parkingMonitor;

        @SerializedName("hand_gesture")
        public String handGesture;

        @SerializedName("time_sync")
        public String timeSync;

        @SerializedName("fatigue_drive")
        public String fatigueDrive;

        @SerializedName("aispeech")
        public String aiSpeech;

        @SerializedName("timelapse")
        public String timelapse;

        @SerializedName("driving_aid")
        public String drivingAid;

        @SerializedName("drive_behavior")
        public String driveBehavior;

        @SerializedName("amap_edog")
        public String amapEdog;
    }
}
