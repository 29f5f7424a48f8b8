package com.qihoo.dr;

import com.qihoo.dr.connector.base.R;

/**
 * Lists the Wi-Fi AP connection states, each with a display string from toString, a parse from
 * text through getByString that returns null for unknown text, and a string resource id from
 * toStringID for showing the state on screen.
 */
public enum WIFI_AP_STATE {
	AVAILABLE, CONNECTED, DISCONNECTED,
	CONNECTING,
	DISCONNECTING;

	@Override
	public String toString() {
		switch (this) {
		case AVAILABLE:
			return "Available";
		case CONNECTED:
			return "Connected";
		case DISCONNECTED:
			return "Disconnected";
		case CONNECTING:
			return "Connecting...";
		case DISCONNECTING:
			return "Disconnecting...";
		default:
			return null;
		}
	}

	public static WIFI_AP_STATE getByString(String str) {
		if ("Available".equals(str)) {
			return AVAILABLE;
		} else if ("Connected".equals(str)) {
			return CONNECTED;
		} else if ("Disconnected".equals(str)) {
			return DISCONNECTED;
		} else if ("Connecting".equals(str)) {
			return CONNECTING;
		} else if ("Disconnecting".equals(str)) {
			return DISCONNECTING;
		}
		return null;
	}

	/**
	 * 用于界面显示当前状态时，获取显示的文字资源ID
	 */
	public int toStringID() {
		if (this == AVAILABLE) {
			return R.string.ID_Available;
		} else if (this == CONNECTED) {
			return R.string.ID_Connected;
		} else if (this == DISCONNECTED) {
			return R.string.ID_Disconnected;
		} else if (this == CONNECTING) {
			return R.string.ID_Connecting;
		} else if (this == DISCONNECTING) {
			return R.string.ID_Disconnecting;
		}
		return 0;
	}
}
