/*
 * Holds static lookups for camera models and errors. It maps a model name to a numeric software id
 * and renames the internal J701 model to S900 for display. It turns error-code strings into string
 * resource ids, and also into text through the camera service's context. It checks whether an SSID
 * has a two-character second segment. It also converts the Wi-Fi AP type to and from its label.
 */
package com.qihoo.dr;

import android.text.TextUtils;

import com.qihoo.dr.connector.base.R;
import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.pojo.Constants;
import com.qihoo.dr.utils.DRLog;

public class DrConstants {

	/**
	 * toString and getByString round-trip, so getByString(U2_AP.toString()) returns U2_AP. Unknown
	 * or null strings return null.
	 */
	public enum WIFI_AP_TYPE {
		EXTERNAL_AP {
			@Override
			public String toString() {
				return "External AP";
			}
		},
		U2_AP {
			@Override
			public String toString() {
				return "U2-AP";
			}
		};

		public static WIFI_AP_TYPE getByString(String str) {
			if ("External AP".equals(str)) {
				return EXTERNAL_AP;
			} else if ("U2-AP".equals(str)) {
				return U2_AP;
			}
			return null;
		}
	}

	/**
	 * Comparisons ignore case, so "j511" gives 900511. Null, empty, J501 and any unlisted model
	 * all get the default 12.
	 */
	public static int modelToSoftwareId(String model) {
		int softwareId = 12;
		if (null != model && !model.isEmpty()) {
			if (model.equalsIgnoreCase("R50")) {
				softwareId = 11;
			} else if (model.equalsIgnoreCase("J501")) {
				// J501 keeps the default id
			} else if (model.equalsIgnoreCase("J511")) {
				softwareId = 900511;
			} else if (model.equalsIgnoreCase("J521")) {
				softwareId = 900521;
			}
		}
		return softwareId;
	}

	/**
	 * Needs DrSdk's camera service and its context to be available. An unmapped code resolves to
	 * the error_unknown text.
	 */
	public static String errorCode2StrRes(String errorCode) {
		int resID = errorCode2StrResID(errorCode);
		return DrSdk.getCameraService().context.getString(resID);
	}

	/**
	 * Uses case-sensitive equals, and the first match wins. A null or unlisted code falls through
	 * to error_unknown.
	 */
	public static int errorCode2StrResID(String errorCode) {
		if (errorCode != null) {

			if (errorCode.equals(Constants.ERROR_CODE_INVALID_PASSWORD)) {
				return R.string.error_password_error;
			} else if (errorCode.equals(Constants.ERROR_CODE_LOST_WIFI_CONNECT)) {
				return R.string.error_lost_wifi;
			} else if (errorCode.equals(Constants.ERROR_CODE_INVALID_PACKAGE)) {
				return R.string.error_invalid_package;
			} else if (errorCode.equals(Constants.ERROR_CODE_INVALID_DATA)) {
				return R.string.error_invalid_data;
			} else if (errorCode.equals(Constants.ERROR_CODE_SD_CARD_LOCKED)) {
				return R.string.error_sdcard_locked;
			} else if (errorCode.equals(Constants.ERROR_CODE_SD_CARD_OUTOF_ACTION_RECORDING)) {
				// Both the action-recording and the loop-recording out-of-space codes share this
				// resource.
				return R.string.error_sdcard_no_freespace;
			} else if (errorCode.equals(Constants.ERROR_CODE_BATTERY_LOW)) {
				return R.string.error_battey_low;
			} else if (errorCode.equals(Constants.ERROR_CODE_NO_SD_CARD)) {
				return R.string.error_no_sdcard;
			} else if (errorCode.equals(Constants.ERROR_CODE_CAMERA_OCCUPIED)) {
				return R.string.error_camera_occupied;
			} else if (errorCode.equals(Constants.ERROR_CODE_CAMERA_RECORDING)) {
				return R.string.error_camera_recoding;
			} else if (errorCode.equals(Constants.ERROR_CODE_CAN_NOT_SAVE)) {
				return R.string.error_can_not_save;
			} else if (errorCode.equals(Constants.ERROR_CODE_NO_CAMERA_FINDED)) {
				return R.string.error_no_camera_find;
			} else if (errorCode.equals(Constants.ERROR_CODE_SD_CARD_OUTOF_LOOP_RECORDING)) {
				return R.string.error_sdcard_no_freespace;
			} else if (errorCode.equals(Constants.ERROR_CODE_CAMERA_BUSY)) {
				return R.string.error_camera_busy;
			} else if (errorCode.equals(Constants.ERROR_CODE_CAMERA_EMERGENCY_RECORDING)) {
				return R.string.error_emergency_recording;
			} else if (errorCode.equals(Constants.ERROR_CODE_CAMERA_UPDATEING)) {
				return R.string.error_camera_updating;
			} else if (errorCode.equals(Constants.ERROR_CODE_CAMERA_NEED_CONFORM)) {
				return R.string.error_camera_need_conform;
			} else if (errorCode.equals(Constants.ERROR_CODE_CAMERA_SD_ERROR)) {
				return R.string.error_camera_sd_error;
			} else if (errorCode
					.equals(Constants.ERROR_CODE_SDCARD_FULL)) {
				return R.string.error_camera_sd_full;
			} else if (errorCode.equals(Constants.ERROR_CODE_SOCKET_ERROR) || errorCode.equals(Constants.ERROR_CODE_TIMEOUT)) {
				return R.string.error_unknown;
			} else if (errorCode.equals(Constants.ERROR_CODE_CANT_CONNECT_WHEN_PARKINGMODE)) {
				return R.string.error_cant_connect_when_parkingmode;
			} else if (errorCode.equals(Constants.ERROR_CODE_UNCONNECT)) {
				// This code maps to the disconnecting status text rather than an error_ resource.
				return R.string.ID_dr_Disconnecting;
			} else if (errorCode.equals(Constants.ERROR_CODE_CAMERA_EMERGENCY_VIDEO)) {
				return R.string.error_camera_emergency_video;
			} else if (errorCode.equals(Constants.ERROR_CODE_NETCTRL_NO_IMEI)) {
				return R.string.error_code_netctrl_no_imei;
			} else if (errorCode.equals(Constants.ERROR_CODE_NETCTRL_NO_RANDOM)) {
				return R.string.error_code_netctrl_no_random;
			} else if (errorCode.equals(Constants.ERROR_CODE_NETCTRL_CALC)) {
				return R.string.error_code_netctrl_calc;
			} else if (errorCode.equals(Constants.ERROR_CODE_NOT_SUPPORT_FEATURE)) {
				return R.string.error_code_not_support_feature;// 该功能不支持
			} else if (errorCode.equals(Constants.ERROR_CODE_BUSY)) {
				return R.string.error_code_busy;
			} else if(errorCode.equals(Constants.ERROR_CODE_CAMERA_NEED_CONFORM_SELECT_NO)) {
				return R.string.error_code_camera_need_conform_select_no;
			} else if(errorCode.equals(Constants.ERROR_CODE_NO_WIFI_MAC)) {
				return R.string.error_code_no_wifi_mac;
			} else if(errorCode.equals(Constants.ERROR_CODE_FW_UPDATE_ERROR_NETCTRL_USE_BATTERY)) {
				return R.string.dr_error_code_can_not_fw_update_when_power_by_battery;
			} else if(errorCode.equals(Constants.ERROR_CODE_PACKAGENAME_VERIFICATION_FAIL)) {
				return R.string.dr_error_code_package_name_verification_fail;
			}  else if(errorCode.equals(Constants.ERROR_CODE_CHANEL_NO_VERIFICATION_FAIL)) {
				return R.string.dr_error_code_channel_no_verification_fail;
			}else if(errorCode.equals(Constants.ERROR_CODE_UNSUPPORT_FEATURE_LIVE_VIDEO)) {
				return R.string.dr_error_code_unsupport_feature_live_video;
			}  else if(errorCode.equals(Constants.ERROR_CODE_UNSUPPORT_FEATURE_VIEW_DVR_ALBUMS)) {
				return R.string.dr_error_code_unsupport_feature_view_dvr_albums;
			} else if(errorCode.equals(Constants.ERROR_CODE_UNSUPPORT_FEATURE_SET_DVR)) {
				return R.string.dr_error_code_unsupport_feature_set_dvr;
			}
		}
		return R.string.error_unknown;
	}

	/**
	 * 判断SSID中第一个"-"之后的部分是否为2个字符
	 */
	public static boolean isJ501Ssid(String ssid) {
		// The SSID passes through convertSecretLog before it is logged.
		DRLog.d("DrConstants", "isJ501Ssid start ssid = " + DRLog.convertSecretLog(ssid));
		if (TextUtils.isEmpty(ssid)) {
			return false;
		} else {
			// split treats "-" as a regex and drops trailing empty strings. "ABC-12" gives
			// ["ABC","12"] and true. "ABC-123" gives false because the second segment is three
			// characters. "ABC" and "ABC-" each give a single element and false. "ABC--12" has an
			// empty second segment, so it also gives false.
			String[] spToken = ssid.split("-");
			if (null != spToken && spToken.length > 1) {
				String numb = spToken[1];
				if (TextUtils.isEmpty(numb)) {
					return false;
				} else {
					DRLog.d("DrConstants", "isJ501Ssid numb = " + numb);
					int len = numb.length();
					if (2 == len) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 返回显示用的型号。内部使用的是：J701，显示的时候改为：S900
	 * 
	 * @return 要显示的型号名称
	 */
	public static String getDisplayModel(String model) {
		// Null or empty input is returned unchanged, and only an exact, case-sensitive "J701" is
		// renamed.
		if (TextUtils.isEmpty(model))
			return model;
		if (model.equals("J701")) {
			return "S900";
		}
		return model;
	}
}
