/*
 * Static helpers that report facts about the phone (app version, model, ids, mobile data, GPS) and
 * open system screens. Every screen opener goes through start, which adds FLAG_ACTIVITY_NEW_TASK
 * and shows a toast when no activity handles the intent. The current SSID is read from WifiManager
 * first, then from the Wi-Fi NetworkInfo, and both results are normalized by SsidParser.parse.
 */
package com.qihoo.dr.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import com.qihoo.dr.connector.base.R;
import com.qihoo.livecloud.tools.DeviceIDUtils;

/**
 * Phone-side facts and system screens: app version, device ids, the current Wi-Fi, mobile data and GPS.
 */
public final class SysUtil {

    /**
     * Returns an empty string, after logging, when the package information cannot be read.
     */
    public static String GetCurAppVer(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            DRLog.e("SysUtil", "GetCurAppVer", e);
            return "";
        }
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * The device id: the MD5 of IMEI, Android id and serial.
     */
    public static String getIMEI2(Context context) {
        return DeviceIDUtils.getIMEI2(context);
    }

    /**
     * The id of earlier versions, the MD5 of the Android id; kept to read what they stored.
     */
    public static String getOldIMEI2(Context context) {
        return Md5Util.stringMd5(DeviceIDUtils.getAndroidId(context));
    }

    /**
     * The id the camera is given (m2).
     */
    public static String getIMEI2Dvr(Context context) {
        // Returns exactly the value of getIMEI2.
        return getIMEI2(context);
    }

    public static String getCurrentWifiSsidFromWifiInfo(WifiInfo wifiInfo) {
        // A null WifiInfo gives null. Otherwise the quotes are stripped, and an empty or "<unknown
        // ssid>" value gives null.
        return wifiInfo == null ? null : SsidParser.parse(wifiInfo.getSSID());
    }

    public static String getCurrentWifiSsidFromNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // The Wi-Fi network's extra info is parsed the same way as the WifiInfo SSID, so both
        // paths give the same form.
        return info == null ? null : SsidParser.parse(info.getExtraInfo());
    }

    public static String getCurrentWifiSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ssid = wifiManager == null ? null : getCurrentWifiSsidFromWifiInfo(wifiManager.getConnectionInfo());
        // If WifiInfo reports "<unknown ssid>", parse gives null, checkSsid fails and the
        // NetworkInfo path is tried. A reported "\"Cam\"" becomes "Cam", which passes checkSsid
        // and is returned.
        return checkSsid(ssid) ? ssid : getCurrentWifiSsidFromNetworkInfo(context);
    }

    /**
     * False for null, empty or unknown SSIDs.
     */
    public static boolean checkSsid(String ssid) {
        return SsidParser.parse(ssid) != null;
    }

    public static boolean isMobileDataOn(Context context) {
        // Reads the global "mobile_data" setting; a missing setting counts as 0, which means off.
        return Settings.Global.getInt(context.getContentResolver(), "mobile_data", 0) == 1;
    }

    public static boolean isGpsSwitchOn(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Returns false when no LocationManager is available.
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static void gotoGpsSettings(Context context) {
        start(context, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    public static void gotoWlanSettings(Activity activity) {
        start(activity, new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    public static void gotoPermissionWriteSettings(Activity activity) {
        // The package URI points the settings screen at this app's own entry.
        start(activity, new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                Uri.parse("package:" + activity.getPackageName())));
    }

    public static void gotoPermissionSettings(Activity activity) {
        start(activity, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName())));
    }

    public static void startActionView(Context context, String url) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private static void start(Context context, Intent intent) {
        try {
            // NEW_TASK lets a plain Context, such as the ones passed to gotoGpsSettings and
            // startActionView, start an activity.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            // Only ActivityNotFoundException is caught here; any other exception reaches the
            // caller.
            DrToast.showToast(R.string.dr_start_action_exception_tips);
        }
    }

    public static void killProcess() {
        // Ends this app's own process at once, so no further lifecycle callbacks run.
        Process.killProcess(Process.myPid());
    }

    /**
     * Takes the audio focus from other players while ours plays, and gives it back.
     */
    public static void muteAudioFocus(Context context, boolean mute) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (mute) {
            // Both calls pass a null listener, so this code is never told when another app takes
            // the focus back.
            am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } else {
            am.abandonAudioFocus(null);
        }
    }
}
