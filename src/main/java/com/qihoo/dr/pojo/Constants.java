/*
 * Shared string and enum constants for talking to the camera: page names, a file-changed flag,
 * error codes, and the option values for resolution, Bluetooth remote, G-sensor, volume, screen
 * timeout and firmware update keys. Error codes are strings and every one except ERROR_CODE_NONE
 * ("0") is negative, so results must be compared with equals rather than by reference. Each of the
 * two enums converts back from the same text or integer form it uses.
 */
package com.qihoo.dr.pojo;

public class Constants {

    /**
     * Each constant's toString gives its capitalised name, and getByString maps exactly those
     * names back to the constant.
     */
    public enum PAGE {
        VIEW {
            @Override
            public final String toString() {
                return "View";
            }
        },
        ALBUM {
            @Override
            public final String toString() {
                return "Album";
            }
        },
        SETUP {
            @Override
            public final String toString() {
                return "Setup";
            }
        };

        /**
         * Case-sensitive exact match on the toString values; "view", null or any unknown string
         * returns null, so callers must handle a missing page.
         */
        public static PAGE getByString(String str) {
            if ("View".equals(str)) {
                return VIEW;
            } else if ("Album".equals(str)) {
                return ALBUM;
            } else if ("Setup".equals(str)) {
                return SETUP;
            }
            return null;
        }
    }

    public enum FileChanged {
        CHANGED {
            @Override
            public final String toString() {
                return "CHANGED";
            }
        },
        UNCHANG {
            @Override
            public final String toString() {
                return "UNCHANG";
            }
        };

        /**
         * Only 0 maps to UNCHANG; 1, -1 or any other integer maps to CHANGED.
         */
        public static FileChanged getByInt(int changed) {
            if (0 == changed) {
                return UNCHANG;
            } else {
                return CHANGED;
            }
        }
    }

    /**
     * Every value in this error table is distinct, so a code string identifies exactly one
     * constant; look codes up by value, since the declaration order does not follow numeric order
     * (-19 comes before -18).
     */
    public static final String ERROR_CODE_NONE = "0";
    public static final String ERROR_CODE_INVALID_PASSWORD = "-1";
    public static final String ERROR_CODE_LOST_WIFI_CONNECT = "-2";
    public static final String ERROR_CODE_INVALID_PACKAGE = "-3";
    public static final String ERROR_CODE_INVALID_DATA = "-4";

    public static final String ERROR_CODE_SD_CARD_LOCKED = "-5";
    public static final String ERROR_CODE_SD_CARD_OUTOF_ACTION_RECORDING = "-6";

    public static final String ERROR_CODE_BATTERY_LOW = "-7";
    public static final String ERROR_CODE_NO_SD_CARD = "-8";
    public static final String ERROR_CODE_CAMERA_OCCUPIED = "-9";
    public static final String ERROR_CODE_CAMERA_RECORDING = "-10";
    public static final String ERROR_CODE_CAN_NOT_SAVE = "-11";
    public static final String ERROR_CODE_NO_CAMERA_FINDED = "-12";

    public static final String ERROR_CODE_SD_CARD_OUTOF_LOOP_RECORDING = "-13";

    public static final String ERROR_CODE_CAMERA_BUSY = "-14";//(正在录制）
    public static final String ERROR_CODE_CAMERA_EMERGENCY_RECORDING = "-15";//（正在紧急录制）
    public static final String ERROR_CODE_CAMERA_UPDATEING = "-16";//(正在升级，请稍后再试)

    public static final String ERROR_CODE_CAMERA_NEED_CONFORM = "-17";//(摄像机要求用户确认)
    public static final String ERROR_CODE_CAMERA_NEED_CONFORM_SELECT_NO = "-19";//(点击取消)

    public static final String ERROR_CODE_CAMERA_SD_ERROR = "-18";//(sd卡出错)

    /**
     * This block uses a separate range from -10001 to -10009, apart from the one- and two-digit
     * codes above.
     */
    public static final String ERROR_CODE_BUSY = "-10001"; //现在不可执行，比如：升级中
    public static final String ERROR_CODE_UNCONNECT = "-10002";
    public static final String ERROR_CODE_UNKNOWN = "-10003";
    public static final String ERROR_CODE_TIMEOUT = "-10004";
    public static final String ERROR_CODE_SOCKET_ERROR = "-10005";
    public static final String ERROR_CODE_ADAS_DISCLAIMER_OFF = "-10006";
    public static final String ERROR_CODE_SDCARD_FULL = "-10007";
    public static final String ERROR_CODE_CANT_CONNECT_WHEN_PARKINGMODE = "-10008";
    public static final String ERROR_CODE_NEED_PASSWORD = "-10009";

    /**
     * These codes use six-digit values; the unsupported-feature codes are declared in descending
     * order, -100005, -100004 and then -100003.
     */
    public static final String ERROR_CODE_CANCEL_LOGIN = "-200001";
    public static final String ERROR_CODE_PACKAGENAME_VERIFICATION_FAIL = "-100001";

    public static final String ERROR_CODE_CHANEL_NO_VERIFICATION_FAIL = "-100002";

    public static final String ERROR_CODE_UNSUPPORT_FEATURE_SET_DVR = "-100005";

    public static final String ERROR_CODE_UNSUPPORT_FEATURE_VIEW_DVR_ALBUMS = "-100004";

    public static final String ERROR_CODE_UNSUPPORT_FEATURE_LIVE_VIDEO = "-100003";

    public static final String ERROR_CODE_NOT_SUPPORT_FEATURE = "-10000";//不支持 比如：不支持的设置

    public static final String ERROR_CODE_FW_UPDATE_ERROR_NETCTRL_USE_BATTERY = "-40";

    public static final String ERROR_CODE_NETCTRL_CALC = "-54";
    public static final String ERROR_CODE_NETCTRL_NO_RANDOM = "-53";
    public static final String ERROR_CODE_NETCTRL_NO_IMEI = "-52";
    public static final String ERROR_CODE_CAMERA_EMERGENCY_VIDEO = "-51";
    public static final String ERROR_CODE_NO_WIFI_MAC = "-55";

    /**
     * ResolutionType_1080P and ResolutionType_1080P_DISPLAY are both "FHD", so a value equal to
     * "FHD" matches either constant.
     */
    public static final String ResolutionType_1296P = "1296P"; //(qhd)SHD 其实是FHD+
    public static final String ResolutionType_1080P = "FHD"; //(shd)SHD  其实FHD
    public static final String ResolutionType_720P_DISPLAY = "HD";
    public static final String ResolutionType_480P_DISPLAY = "SD";

    public static final String ResolutionType_1080P_DISPLAY = "FHD";
    public static final String ResolutionType_1296P_DISPLAY = "SHD";
    public static final String ResolutionType_1440P_DISPLAY = "SHD1440";
    public static final String ResolutionType_1600P_DISPLAY = "SHD1600";

    public static final String BTRemote_video = "VIDEO";
    public static final String BTRemote_photo = "PHOTO";
    public static final String BTRemote_change = "CHANGE";


    /**
     * G-sensor values pair a short code ("L", "H", "OFF") with a display word; medium has only a
     * display string, and OFF uses the same text for both.
     */
    public static final String GsensorType_Low = "L";
    public static final String GsensorType_Low_Display = "Low";
    public static final String gsensortype_medium_display = "Medium";
    public static final String GsensorType_High = "H";
    public static final String GsensorType_High_Display = "High";
    public static final String GsensorType_OFF = "OFF";
    public static final String GsensorType_OFF_Display = "OFF";

    /**
     * Volume values are lowercase except VolumeType_OFF ("OFF"); VolumeType_OFF_lowercase supplies
     * "off", and a case-sensitive comparison treats the two spellings as different.
     */
    public static final String VolumeType_Low = "low";
    public static final String VolumeType_Medium = "medium";
    public static final String VolumeType_High = "high";
    public static final String VolumeType_OFF = "OFF";


    public static final String VolumeType_OFF_lowercase = "off";
    /**
     * Screen timeout options; AUTO_OFF_SCREEN_OPTION_OFF is the same "off" string as
     * VolumeType_OFF_lowercase.
     */
    public static final String AUTO_OFF_SCREEN_OPTION_30S = "30s";
    public static final String AUTO_OFF_SCREEN_OPTION_60S = "60s";
    public static final String AUTO_OFF_SCREEN_OPTION_OFF = "off";

    /**
     * Key names for firmware update fields, all upper case except FirewareUpdateKey_IsEdog
     * ("IsEdog").
     */
    public static final String FirewareUpdateKey_MD5 = "MD5";
    public static final String FirewareUpdateKey_ver = "FWVER";
    public static final String FirewareUpdateKey_BinSize = "BINSIZE";
    public static final String FirewareUpdateKey_GzipSize = "GZIPSIZE";
    public static final String FirewareUpdateKey_Model = "MODEL";
    public static final String FirewareUpdateKey_update = "UPDATE";

    public static final String FirewareUpdateKey_IsEdog = "IsEdog";
}
