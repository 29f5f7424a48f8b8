/*
 * Maps a setting name and a camera value to a string resource, and returns either that label or
 * the value itself. The static block fills the table once. Each key is the name, a slash and the
 * lowercase value. Lookups lowercase the incoming value with Locale.US, so "HIGH" and "high" find
 * the same label.
 */
package com.qihoo.dr.sdk.common.settings;

import com.qihoo.dr.sdk.common.R;
import com.qihoo.dr.sdk.common.app.SharedHolder;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Turns a camera setting value into the label shown for it. A value with no label of its own is
 * shown as it is.
 */
final class SettingTextHelper {
   /**
    * Key "name/value" to the label's string resource id; written only while the class initializes,
    * then only read.
    */
   private static final Map<String, Integer> labels = new HashMap<>();

   static {
      put("Sound", R.string.dr_camera_setting_volume_option_off, "off");
      put("Sound", R.string.dr_camera_setting_volume_option_low, "low");
      put("Sound", R.string.dr_camera_setting_volume_option_Medium, "medium");
      put("Sound", R.string.dr_camera_setting_volume_option_high, "high");
      put("G_SENSOR", R.string.dr_camera_setting_gsensor_off, "off");
      put("G_SENSOR", R.string.dr_camera_setting_gsensor_low, "low");
      put("G_SENSOR", R.string.dr_camera_setting_gsensor_middle, "medium");
      put("G_SENSOR", R.string.dr_camera_setting_gsensor_high, "high");
      put("timelapse", R.string.dr_camera_setting_timelapse_off, "off");
      put("timelapse", R.string.dr_camera_setting_timelapse_8h, "8h");
      put("timelapse", R.string.dr_camera_setting_timelapse_16h, "16h");
      put("timelapse", R.string.dr_camera_setting_timelapse_24h, "24h");
      put("time_sync", R.string.dr_camera_setting_time_sync_gps, "gps");
      put("time_sync", R.string.dr_camera_setting_time_sync_mobile, "mobile");
      put("RESOLUTION", R.string.dr_camera_setting_resolution_1296p, "1296p");
      put("RESOLUTION", R.string.dr_camera_setting_resolution_fhd, "fhd");
      put("BT_REMOTE", R.string.dr_camera_setting_bt_remote_video, "video");
      put("BT_REMOTE", R.string.dr_camera_setting_bt_remote_photo, "photo");
      put("BT_REMOTE", R.string.dr_camera_setting_bt_remote_change, "change");
      put("amap_edog", R.string.dr_camera_setting_amap_off, "off");
      put("amap_edog", R.string.dr_camera_setting_amap_traffic, "traffic");
      put("amap_edog", R.string.dr_camera_setting_amap_edog, "edog");
      put("amap_edog", R.string.dr_camera_setting_amap_edog_traffic, "edog_traffic");
      put("DISPLAY_CHAGNE_PASSWORD", R.string.dr_camera_setting_password_exist, "on");
      put("DISPLAY_CHAGNE_PASSWORD", R.string.dr_camera_setting_password_none, "off");
   }

   private static void put(String settingName, int labelRes, String value) {
      // Example: put("Sound", ..., "low") stores the key "Sound/low". A repeated name and value
      // pair replaces the earlier resource.
      labels.put(settingName + "/" + value, labelRes);
   }

   static String resolveSettingText(String settingName, String value) {
      // Only the value is lowercased; the setting name must match its case exactly, so "sound"
      // finds nothing. Example: ("G_SENSOR", "MEDIUM") looks up "G_SENSOR/medium". A null value
      // skips the lookup.
      Integer labelRes = value == null ? null : labels.get(settingName + "/" + value.toLowerCase(Locale.US));
      // With no entry, the value comes back unchanged, and null stays null; a label is loaded
      // through the context SharedHolder returns.
      return labelRes == null ? value : SharedHolder.getContext().getString(labelRes);
   }
}
