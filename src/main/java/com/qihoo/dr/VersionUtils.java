/*
 * Parses resolution strings and firmware version strings into numbers. parseVersionCode either
 * reads the whole string as a number or extracts the part between the first and last hyphen. That
 * part goes to buildRomVersionCode, which zero-pads three dotted parts to two digits each and
 * joins them.
 */
package com.qihoo.dr;

import android.text.TextUtils;

import com.qihoo.dr.utils.DRLog;

public final class VersionUtils {
    /**
     * Returns [width, height] with spaces removed before parsing, so "1920 x 1080" gives [1920,
     * 1080]. Empty input, input without "x", or anything other than two parts returns [0, 0]. If
     * only the second part fails to parse, the width is kept and the height stays 0.
     */
    public static int[] parseResolution(String resolution) {

        int[] videoSize = new int[2];

        if (TextUtils.isEmpty(resolution)) {
            return videoSize;
        }

        if (!resolution.contains("x")) {
            return videoSize;
        }

        try {
            String[] sizes = resolution.split("x");
            if (sizes != null && sizes.length == 2) {
                videoSize[0] = Integer.parseInt(sizes[0].replaceAll(" ", ""));
                videoSize[1] = Integer.parseInt(sizes[1].replaceAll(" ", ""));
            }
        } catch (Throwable t) {
            DRLog.e("Connector.Utils", "getViewWidthAndHeightFromResolution", t);
        }
        return videoSize;
    }

    /**
     * 从固件版本号中解析出版本码
     */
    public static long parseVersionCode(String version) {
        // Returns -1 for empty input. A string that passes the contains check and parses as a
        // long, like "1234", is returned directly. Anything else goes through firmware extraction.
        if (TextUtils.isEmpty(version)) {
            return -1;
        }

        if (!(version.contains("-") || version.contains("\\."))) {
            try {
                return Long.parseLong(version);
            } catch (Throwable t) {
                DRLog.e("Connector.Utils", "takeOutJ511VersionCode", t);
            }
        }

        return buildRomVersionCode(extractFirmwareVersion(version));
    }

    public static String extractFirmwareVersion(String vLog) {
        String ver = vLog;
        try {
            // 取第一个"-"与最后一个"-"之间的部分
            if (vLog.contains("-")) {
                // For example, "abc-1.2.3-xyz" gives "1.2.3", and so does "abc-1.2.3". A string
                // without "-" is returned unchanged.
                ver = vLog.substring(vLog.indexOf("-") + 1);
                if (ver.contains("-")) {
                    ver = ver.substring(0, ver.lastIndexOf("-"));
                }
            }
            DRLog.d("Connector.Utils", "takeOutJ511FWVersion vLog = " + vLog + " ver = " + ver);
        } catch (Throwable t) {
            DRLog.e("Connector.Utils", "takeOutJ511FWVersion", t);
        }
        return ver;
    }

    /**
     * 将rom版本号转换为long
     */
    public static long buildRomVersionCode(String version) {

        if (TextUtils.isEmpty(version)) {
            return -1;
        }
        // Needs exactly three dotted parts, otherwise returns -1. For example, "1.2.30" becomes
        // "01" + "02" + "30" = "010230", parsed as 10230. A non-numeric part or a result too large
        // for a long makes parsing fail and returns -1.
        String[] split = version.split("\\.");
        if (split == null || split.length != 3) {
            return -1;
        }

        split[0] = padVersionPart(split[0]);
        split[1] = padVersionPart(split[1]);
        split[2] = padVersionPart(split[2]);
        String ver = "";
        for (int i = 0; i < split.length; i++) {
            ver += split[i];
        }
        try {
            return Long.parseLong(ver);
        } catch (Throwable t) {
            DRLog.e("Connector.Utils", "buildJ511RomVersionCode", t);
        }

        return -1;
    }

    /**
     * Left-pads parts shorter than two characters with zeros, so "7" becomes "07" and "" becomes
     * "00". Longer parts are kept as they are.
     */
    private static String padVersionPart(String part) {

        String newPart = part;
        if (part.length() < 2) {
            int size = 2 - part.length();
            for (int i = 0; i < size; i++) {
                newPart = "0" + newPart;
            }
        }

        return newPart;
    }
}
