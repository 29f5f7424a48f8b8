/*
 * Decides whether the host app and a camera may use SDK features, using one configuration parsed
 * from an embedded JSON literal. The config is loaded lazily on first use and then cached, so
 * every later check sees the same maps. checkPackageName and getChannelNo look up the app's
 * package name; checkChannelNo compares that package's mapped channel with a given one, and
 * isSupportFeature checks the camera's channel against that channel's feature list. The last two
 * return true at once when the config turns channel checks off, and the public checks turn any
 * exception into false or an empty string.
 */
package com.qihoo.dr.sdkAuthentication;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.utils.DRLog;

import java.util.List;

public final class SdkAuthenticationHelper {
    private static final String TAG = "SdkAuthenticationHelper";
    /**
     * Set once by getSdkAuthenticationConfig and never cleared; the fallback default config is
     * cached as well, so a parse failure is not retried.
     */
    private static SdkAuthenticationConfig cachedConfig;

    private static synchronized SdkAuthenticationConfig getSdkAuthenticationConfig() {
        SdkAuthenticationConfig sdkAuthenticationConfig;
        synchronized (SdkAuthenticationHelper.class) {
            // Locking on the class makes the load run only once even when several threads ask for
            // the config at first use.
            if (cachedConfig == null) {
                cachedConfig = loadSdkAuthenticationConfig();
            }
            sdkAuthenticationConfig = cachedConfig;
        }
        return sdkAuthenticationConfig;
    }

    private static SdkAuthenticationConfig loadSdkAuthenticationConfig() {
        try {
            if (!TextUtils.isEmpty("{\"pkgNameMap\":{\"com.qihoo.dr.sdk.huawei\":{\"channelNo\":\"Huawei\"},\"com.qihoo.dr.sdk.huawei.host.demo\":{\"channelNo\":\"Huawei\"},\"com.huawei.smarthome\":{\"channelNo\":\"Huawei\"}},\"isNeedCheckChannelNo\":\"true\",\"channelMap\":{\"Huawei\":{\"supportFeatureList\":[\"FEATURE_ALL\"]}}}")) {
                return new Gson().fromJson("{\"pkgNameMap\":{\"com.qihoo.dr.sdk.huawei\":{\"channelNo\":\"Huawei\"},\"com.qihoo.dr.sdk.huawei.host.demo\":{\"channelNo\":\"Huawei\"},\"com.huawei.smarthome\":{\"channelNo\":\"Huawei\"}},\"isNeedCheckChannelNo\":\"true\",\"channelMap\":{\"Huawei\":{\"supportFeatureList\":[\"FEATURE_ALL\"]}}}", SdkAuthenticationConfig.class);
            }
        } catch (Throwable e) {
            DRLog.e(TAG, "instanceSdkAuthenticationConfig", e);
        }
        // Reached when parsing throws; this default has empty maps with checks on, so every later
        // package check fails and getChannelNo returns "".
        return new SdkAuthenticationConfig();
    }

    private static boolean isNeedCheckChannelNo() {
        boolean needCheck = getSdkAuthenticationConfig().isNeedCheckChannelNo;
        DRLog.d(TAG, "isNeedCheckChannelNo = " + String.valueOf(needCheck));
        return needCheck;
    }

    public static boolean checkPackageName(Context context) {
        try {
            DRLog.d(TAG, "checkPackageName context = " + String.valueOf(context));
            DRLog.d(TAG, "checkPackageName packageName = " + context.getPackageName());
            // The config description is built but never logged.
            new StringBuilder("checkPackageName getSdkAuthenticationConfig = ").append(getSdkAuthenticationConfig());
            // Only the presence of the key matters here; an entry whose channel is null still
            // passes.
            boolean ret = getSdkAuthenticationConfig().pkgNameMap.containsKey(context.getPackageName());
            DRLog.d(TAG, "checkPackageName ret = " + String.valueOf(ret));
            return ret;
        } catch (Throwable e) {
            DRLog.e(TAG, "checkPackageName", e);
            DRLog.d(TAG, "checkPackageName ret = false");
            return false;
        }
    }

    public static String getChannelNo(Context context) {
        try {
            DRLog.d(TAG, "getChannelNo context = " + String.valueOf(context));
            DRLog.d(TAG, "getChannelNo packageName = " + context.getPackageName());
            // The config description is built but never logged.
            new StringBuilder("getChannelNo getSdkAuthenticationConfig = ").append(getSdkAuthenticationConfig());
            // For a package missing from the map, get returns null and the field access throws,
            // which the catch below turns into "".
            String channelNo = getSdkAuthenticationConfig().pkgNameMap.get(context.getPackageName()).channelNo;
            DRLog.d(TAG, "getChannelNo ret = " + String.valueOf(channelNo));
            return channelNo;
        } catch (Throwable e) {
            DRLog.e(TAG, "getChannelNo", e);
            DRLog.d(TAG, "getChannelNo ret = false");
            return "";
        }
    }

    public static boolean checkChannelNo(Context context, String channelNo) {
        if (!isNeedCheckChannelNo()) {
            return true;
        }
        try {
            DRLog.d(TAG, "checkChanelNo channelNo = " + String.valueOf(channelNo));
            String packageChannelNo = getChannelNo(context);
            // An empty result means the package is unknown or the config failed to load, so the
            // method falls through to false instead of comparing.
            if (!TextUtils.isEmpty(packageChannelNo)) {
                boolean equals = packageChannelNo.equals(channelNo);
                DRLog.d(TAG, "checkChanelNo ret = " + String.valueOf(equals));
                return equals;
            }
        } catch (Throwable e) {
            DRLog.e(TAG, "checkChanelNo", e);
        }
        DRLog.d(TAG, "checkChanelNo ret = false");
        return false;
    }

    public static boolean isSupportFeature(Camera camera, String feature) {
        if (!isNeedCheckChannelNo()) {
            return true;
        }
        boolean supported = false;
        try {
            DRLog.d(TAG, "isSupportFeature camera = " + String.valueOf(camera));
            DRLog.d(TAG, "isSupportFeature feature = " + String.valueOf(feature));
            String channel = camera.getChannel();
            DRLog.d(TAG, "isSupportFeature channelNo = " + String.valueOf(channel));
            // A camera with no channel is refused without consulting the map.
            if (!TextUtils.isEmpty(channel)) {
                // A channel not present in channelMap gives null here; the field access throws and
                // the catch yields false.
                List<String> supportFeatureList = getSdkAuthenticationConfig().channelMap.get(channel).supportFeatureList;
                // A list holding FEATURE_ALL grants every feature, so a channel with
                // ["FEATURE_ALL"] passes for any feature name, even one not listed.
                if (supportFeatureList.contains("FEATURE_ALL")) {
                    supported = true;
                } else if (supportFeatureList.contains(feature)) {
                    supported = true;
                }
                DRLog.d(TAG, "isSupportFeature ret = " + String.valueOf(supported));
                return supported;
            }
        } catch (Throwable e) {
            DRLog.e(TAG, "isSupportFeature", e);
        }
        DRLog.d(TAG, "isSupportFeature ret = false");
        return false;
    }
}
