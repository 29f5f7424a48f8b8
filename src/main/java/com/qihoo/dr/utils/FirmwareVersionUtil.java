/*
 * Compares two firmware version strings through VersionUtils numeric codes, and answers false
 * whenever either string is empty or cannot be converted.
 */
package com.qihoo.dr.utils;

import android.text.TextUtils;

import com.qihoo.dr.VersionUtils;

/**
 * Firmware version utils.
 */
public final class FirmwareVersionUtil {

    /**
     * @param curVersion    Current version.
     * @param lookupVersion Lookup version.
     * @return Whether the lookup version is not older than the current version.
     */
    public static boolean isVersionNotOlder(String curVersion, String lookupVersion) {
        boolean result = false;
        if (TextUtils.isEmpty(lookupVersion) || TextUtils.isEmpty(curVersion)) {
            return result;
        }
        // Only the lookup version is passed through extractFirmwareVersion; curVersion goes to
        // buildRomVersionCode as given.
        String rlookupVersion = VersionUtils.extractFirmwareVersion(lookupVersion);
        long versionCode1 = -1;
        long versionCode2 = -1;
        try {
            versionCode1 = VersionUtils.buildRomVersionCode(curVersion);
            // A negative code means the version could not be converted; that, or any thrown error,
            // gives false.
            if (versionCode1 < 0) {
                return result;
            }
            versionCode2 = VersionUtils.buildRomVersionCode(rlookupVersion);
            if (versionCode2 < 0) {
                return result;
            }
            DRLog.d("FWUtils", "compareJ511Version versionCode1 = " + versionCode1 + " versionCode2 = " + versionCode2);
            // Equal codes count as not older, so the same version on both sides returns true.
            result = versionCode2 >= versionCode1;
        } catch (Throwable e) {
            DRLog.e("FWUtils", "compareJ511Version", e);
        }
        return result;
    }
}
