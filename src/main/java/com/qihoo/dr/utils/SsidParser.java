package com.qihoo.dr.utils;

/**
 * Turns the SSID that Android reports (quoted in WifiInfo and WifiConfiguration) into the plain name
 * that the camera access points are compared by.
 */
public final class SsidParser {

    private static final String UNKNOWN_SSID = "<unknown ssid>";

    /**
     * The SSID without its surrounding quotes; null for null, empty or unknown input.
     */
    public static String parse(String ssid) {
        if (ssid == null || ssid.isEmpty() || UNKNOWN_SSID.equals(ssid)) {
            return null;
        }
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * The parsed SSID, or "" where there is none, so that it can always be compared.
     */
    public static String normalize(String ssid) {
        String parsed = parse(ssid);
        return parsed == null ? "" : parsed;
    }
}
