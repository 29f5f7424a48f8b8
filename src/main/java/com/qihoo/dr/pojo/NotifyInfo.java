/*
 * Lists notification type strings as interface constants, which are implicitly public static
 * final. Code compares an incoming type against them with equals.
 */
package com.qihoo.dr.pojo;

public interface NotifyInfo {
    String NOTIFY_MSG_UNKNOWN              = "notify_msg_unknown";
    String NOTIFY_BT_VIDEO_SNAPSHOT        = "bt_video_snapshot";
    String NOTIFY_FIRST_CONNECT_CONFIRM    = "first_connect_confirm";
    String NOTIFY_EMR_VIDEO_START          = "emr_video_start";
    String NOTIFY_EMR_VIDEO_COMPLETE       = "emr_video_complete";
    String NOTIFY_NEED_CONFORM             = "check_safe_connection";
    String NOTIFY_ANOTHER_INCOMING_CONNECTION = "another_incoming_connection";
    String NOTIFY_DEVICE_INFO              = "device_info";
    /**
     * Unlike the others, its value repeats the constant name in upper case.
     */
    String NOTIFY_CAMERA_EMERGENCY_VIDEO   = "NOTIFY_CAMERA_EMERGENCY_VIDEO";

}
