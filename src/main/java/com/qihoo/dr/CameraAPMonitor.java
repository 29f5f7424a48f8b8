/*
 * Connects the phone to camera Wi-Fi hotspots and reports what happens through protected hooks
 * that a subclass overrides: onAPConnected, onAPDisconnected, onAPConnectPasswordError,
 * onAPScanResultsAvailable and onWifiOpened. Camera hotspots are recognised only by an SSID that
 * starts with one of DrSdk.wifiPrefixes. connectCameraAP writes a fresh WifiConfiguration, enables
 * and reassociates it, and on newer SDKs files a NetworkRequest whose callback binds the process
 * to the camera network and calls onConnected. Once startMonitor has registered this receiver,
 * onReceive turns Wi-Fi broadcasts into the same hooks. The fields ssid, hasConnected and
 * isRegisterNetworkRequest, plus a Handler with timer runnables, tie the connect call, the network
 * callback and the broadcasts together.
 */
package com.qihoo.dr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.utils.DRLog;
import com.qihoo.dr.utils.SysUtil;
import com.qihoo.dr.utils.SsidParser;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Description: 摄像头热点管理及回调
 */
public class CameraAPMonitor extends BroadcastReceiver{

	/** 成员变量。***/
	protected Context context;

	public CameraAPMonitor(Context ctx){
		// Every system service lookup and the receiver registration below go through this context.
		this.context = ctx;
	}

	/** 成员方法。***/
	public boolean openWifi() {
		// Calls setWifiEnabled only when Wi-Fi is off and returns the platform's answer. It
		// returns true at once when Wi-Fi is already on, and false when no WifiManager is
		// available.
		WifiManager wifiManager =
				(WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null) {
			return false;
		}
		if (wifiManager.isWifiEnabled() == false) {
			return wifiManager.setWifiEnabled(true);
		}
		return true;
	}

	/**
	 * Description: 获得wifi默认开关状态
	 * @return 状态
	 */
	public boolean isWifiEnabled() {
		WifiManager wifiManager =
				(WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null) {
			return false;
		}
		return wifiManager.isWifiEnabled();
	}
	/**
	 * 扫描摄像头热点
	 * @return
	 */
	public boolean startAPScan() {
		// Only asks for a scan. Results arrive later as a SCAN_RESULTS_AVAILABLE broadcast, which
		// reaches onFinishApScan only if startMonitor(true) registered that action.
		WifiManager wifiManager =
				(WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null) {
			return false;
		}
		return wifiManager.startScan();
	}

	/**
	 * 监视wifi 广播
	 * @param apScan 是否需要扫描摄像头热点
	 * @return
	 */
	public boolean startMonitor(boolean apScan) {
		// The network-state, supplicant-state and Wi-Fi-state actions are always registered, and
		// the scan-results action only when apScan is true. A failed registration is printed and
		// reported as false.
		IntentFilter intentFilter = new IntentFilter();
		if (apScan) {
			intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		}
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		try {
			this.context.registerReceiver(this, intentFilter);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 重新启用所有被禁用的wifi网络
	 * @param wifiManager wifi实例
	 */
	protected static void reenableAllWiFi(WifiManager wifiManager) {
		// Enables only configurations whose status is DISABLED, passing disableOthers = false so
		// that no network is forced. forgetAndReassociateWifi calls this before reassociate so the
		// phone can fall back to any saved network.
		List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
		if (null == list) {
			return;
		}
		for (WifiConfiguration tmp : list) {
			if (tmp.status == WifiConfiguration.Status.DISABLED) {
				wifiManager.enableNetwork(tmp.networkId, false);
			}
		}
	}

	/**
	 * 删除指定ssid对应的wifi配置
	 * @param wifiManager wifi实例
	 * @param ssid ssid
	 */
	public static void forget(WifiManager wifiManager,String ssid) {
		// Saved SSIDs are compared case-insensitively against the quoted form, so ssid CAM_1
		// matches a stored "\"cam_1\"". Every matching configuration is removed, and any exception
		// is logged and swallowed.
		DRLog.d("CameraAPMonitor", "forget ssid = " + DRLog.convertSecretLog(ssid));
		try {
			List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
			if (null == list) {
				return;
			}
			for (WifiConfiguration config : list) {
				if (config.SSID.equalsIgnoreCase("\"" + ssid + "\"")) {
					forget(wifiManager, config.networkId);
				}
			}
		} catch (Exception e) {
			DRLog.e("CameraAPMonitor", "forget", e);
		}
	}

	public static void forget(WifiManager wifiManager, int netId) {
		// The result of removeNetwork is not checked, and saveConfiguration runs either way to
		// persist the saved list.
		DRLog.d("CameraAPMonitor", "forget networkId = " + netId);
		wifiManager.removeNetwork(netId);
		wifiManager.saveConfiguration();
	}

	/**
	 * 关闭wifi监听
	 * @return
	 */
	public boolean stopMonitor() {
		// Unregistering a receiver that is not registered throws. That failure is logged, and the
		// method returns true in every case.
		try {
			this.context.unregisterReceiver(this);
		} catch (Throwable e) {
			DRLog.e("CameraAPMonitor","stopMonitor Exception");
		}
		return true;
	}

	/**
	 * 部分手机型号连接摄像头热点时需要关闭移动网络
	 * @return
	 */
	public static boolean isNeedCloseMobileData() {
		// Returns true only when SDK_INT is exactly M and the device matches one brand string, or
		// its display id contains a given fragment. Every other SDK level returns false.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
			if (Build.BRAND.equalsIgnoreCase("xiaomi")
			|| Build.DISPLAY.toLowerCase().contains("cm_mako-")) {
				return true;
			}

			return false;
		}

		return false;
	}

	/**
	 * Set by connectCameraAP when requestNetWork succeeded. While it is true, onReceive ignores
	 * CONNECTED broadcasts so that only the network callback drives onConnected. Each
	 * connectCameraAP call resets it to false.
	 */
	private boolean isRegisterNetworkRequest;
	/**
	 * Checked by the addNetwork retry loop, which stops, and by onConnected, which returns at
	 * once.
	 */
	public boolean isCancel = false;
	/**
	 * Set by onConnected and reset by connectCameraAP. The CONNECTED broadcast and onAvailable
	 * both check it so that onConnected runs at most once per attempt.
	 */
	private boolean hasConnected = false;
	/**
	 * Target SSID of the latest connectCameraAP. onConnected and the supplicant-state handling
	 * compare the current SSID against it.
	 */
	private String ssid;

	public static boolean isSupportNetworkCallback() {
		// True for SDK levels above LOLLIPOP, so from API 22 upward.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			return true;
		}
		return false;
	}

	/**
	 * Held as Object and cast to ConnectivityManager.NetworkCallback where it is used.
	 * requestNetWork replaces it on every call.
	 */
	private Object networkCallback;
	/**
	 * Built lazily and then reused by getNetworkRequest.
	 */
	private NetworkRequest networkRequest;

	public boolean requestNetWork(final CameraAP cameraAP, final String connectSsid, final boolean isAutoReleaseRequest) {
		// 高于5.0系统才使用requestNetwork接口
		if (!isSupportNetworkCallback()) {
			return false;
		}

		try {
			// Any earlier callback is unregistered and a new one is built on every call, so the
			// connectSsid and isAutoReleaseRequest it checks are the ones passed to this call.
			if (null != networkCallback) {
				unregisterNetworkCallback();
				networkCallback = null;
			}
			if (null == networkCallback) {
				networkCallback = new ConnectivityManager.NetworkCallback() {
					// onLosing, onLost, onCapabilitiesChanged and onLinkPropertiesChanged only log
					// after calling super. Only onAvailable acts.
					@Override
					public final void onLosing(Network network, int maxMsToLive) {
						super.onLosing(network, maxMsToLive);
						DRLog.d("CameraAPMonitor", "requestNetwork onLosing");
					}

					@Override
					public final void onLost(Network network) {
						super.onLost(network);
						DRLog.d("CameraAPMonitor", "requestNetwork onLost");
					}

					@Override
					public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
						super.onCapabilitiesChanged(network, networkCapabilities);
						DRLog.d("CameraAPMonitor", "requestNetwork onCapabilitiesChanged");
					}

					@Override
					public final void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
						super.onLinkPropertiesChanged(network, linkProperties);
						DRLog.d("CameraAPMonitor", "requestNetwork onLinkPropertiesChanged");
					}

					// Runs when a network that satisfies getNetworkRequest becomes available. It
					// acts only if the phone is fully associated with connectSsid. A different
					// Wi-Fi that satisfies the request is ignored, and the callback stays
					// registered.
					@Override
					public final void onAvailable(Network network) {
						super.onAvailable(network);
						DRLog.d("CameraAPMonitor", "requestNetwork onAvailable network = " + network
								  + " hasConnected = " + hasConnected
								  + " ssid = " + DRLog.convertSecretLog(connectSsid)
								  + " mContext = " + context);
						if (network != null && context != null) {
							if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
								// 执行具体操作
								try {
									// isCurrentConnectedAP requires supplicant state COMPLETED and
									// an SSID equal to connectSsid.
									if (CameraAPMonitor.isCurrentConnectedAP(context, connectSsid)) {
										DRLog.d("CameraAPMonitor", "requestNetwork " + network.toString() + " ssid = " + DRLog.convertSecretLog(connectSsid));
										ConnectivityManager connectivityManager = (ConnectivityManager) context
												.getSystemService(Context.CONNECTIVITY_SERVICE);
										if (null != connectivityManager) {
											// Binding the process default network sends this app's
											// sockets over the camera hotspot. Unregistering right
											// after stops later availability events from binding
											// again.
											connectivityManager.setProcessDefaultNetwork(network);
											DRLog.d("CameraAPMonitor", "requestNetwork setProcessDefaultNetwork sucess");
											unregisterNetworkCallback();
										}

										// Only auto-release requests report the connection from
										// here. The hasConnected guard skips onConnected when
										// another path already reported it for this attempt.
										if (isAutoReleaseRequest) {
											if (hasConnected) {
												return;
											}

											// The result of onConnected is only logged. If it
											// fails, for example because no IP has been assigned
											// yet, nothing retries it from this callback, since
											// the callback was already unregistered.
											boolean bConnected = onConnected();
											if (bConnected) {
												DRLog.d("CameraAPMonitor", "requestNetwork onConnected()");
											}
										}
									}
								} catch (Throwable e) {
									DRLog.e("CameraAPMonitor", "bindProcessToNetwork", e);
								}
							}
						}
					}
				};
			}

			ConnectivityManager manager =
					(ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Returns true once the request is filed. The actual outcome arrives later through
			// onAvailable.
			manager.requestNetwork(getNetworkRequest(), (ConnectivityManager.NetworkCallback) networkCallback);
			return true;
		} catch (SecurityException e) {
			DRLog.e("CameraAPMonitor", "requestNetwork", e);
			// A SecurityException stores CONNECT_CAMERA_WIFI_ERROR_SECURITY_EXCEPTION on cameraAP,
			// so the caller can tell why false came back.
			if (null != cameraAP) {
				cameraAP.connectCameraWifiError = CameraAP.CONNECT_CAMERA_WIFI_ERROR_SECURITY_EXCEPTION;
			}
		} catch (Throwable e) {
			DRLog.e("CameraAPMonitor", "requestNetwork", e);
		}
		return false;
	}

	/**
	 * 实例化NetworkRequest对象
	 * @return
	 */
	private NetworkRequest getNetworkRequest() {
		// The request asks for the INTERNET capability, drops the cellular, Bluetooth, VPN and
		// Ethernet transports, and adds Wi-Fi. On LOLLIPOP and below it stays null, but
		// requestNetWork returns before reaching this method on those levels.
		if (null == this.networkRequest) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
				NetworkRequest.Builder builder = new NetworkRequest.Builder();
				builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
				builder.removeTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
				builder.removeTransportType(NetworkCapabilities.TRANSPORT_BLUETOOTH);
				builder.removeTransportType(NetworkCapabilities.TRANSPORT_VPN);
				builder.removeTransportType(NetworkCapabilities.TRANSPORT_ETHERNET);
				builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
				this.networkRequest = builder.build();
			}
		}
		return this.networkRequest;
	}

	/**
	 * 注销NetworkCallback事件监听
	 */
	public void unregisterNetworkCallback() {
		// Any failure, such as unregistering a callback that is not currently registered, is
		// logged and swallowed. On LOLLIPOP and below nothing is done.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			try {
				ConnectivityManager manager =
						(ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
				manager.unregisterNetworkCallback((ConnectivityManager.NetworkCallback) networkCallback);
				DRLog.d("CameraAPMonitor", "requestNetwork unregisterNetworkCallback");
			} catch(Throwable e) {
				DRLog.e("CameraAPMonitor", "unregisterNetworkCallback", e);
			}
		}
	}

	/**
	 * 根据ssid,重新激活已保存的wifi网络
	 * @param ssid ssid
	 * @return
	 */
	private boolean tryConnectByConfiguration(WifiManager wifiManager, String ssid) {
		// Checks for an exact-case match first, then enables through doTryConnectByConfiguration,
		// which matches case-insensitively.
		boolean exsitsConfig = this.isExsitsConfigured(wifiManager, ssid);
		if (exsitsConfig) {
			return this.doTryConnectByConfiguration(wifiManager, ssid);
		} else {
			return false;
		}
	}

	/**
	 * 判断当前是否已连接到指定ssid的热点
	 * @param ssid ssid
	 * @return
	 */
	public static boolean isCurrentConnectedAP(Context context, String ssid) {
		// The SSID from WifiInfo is tried first. If it does not match and SysUtil.checkSsid
		// rejects it, the SSID from SysUtil.getCurrentWifiSsidFromNetworkInfo is compared instead.
		// A non-matching SSID that passes checkSsid gives false directly, as do Wi-Fi being off
		// and a supplicant state other than COMPLETED.
		DRLog.d("CameraAPMonitor", "isCurrentConnectedAP ssid = " + DRLog.convertSecretLog(ssid));
		WifiManager wifiManager =
				(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		DRLog.d("CameraAPMonitor", "isCurrentConnectedAP wifiManager = " + wifiManager);
		if (null != wifiManager) {
			if (wifiManager.isWifiEnabled()) {
				DRLog.d("CameraAPMonitor", "isCurrentConnectedAP isWifiEnabled ");
				WifiInfo wifiInfo = null;
				wifiInfo = wifiManager.getConnectionInfo();
				if (null != wifiInfo
				&& wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
					String curSsid = SysUtil.getCurrentWifiSsidFromWifiInfo(wifiInfo);
					DRLog.d("CameraAPMonitor", "isCurrentConnectedAP " +
							"ssid = " + DRLog.convertSecretLog(ssid) +
							" curSsid = " + DRLog.convertSecretLog(curSsid));
					if (curSsid != null && curSsid.equals(ssid)) {
						return true;
					} else if (!SysUtil.checkSsid(curSsid)) {
						curSsid = SysUtil.getCurrentWifiSsidFromNetworkInfo(context);
						DRLog.d("CameraAPMonitor", "isCurrentConnectedAP getCurrentWifiSsidFromNetworkInfo " +
								"ssid = " + DRLog.convertSecretLog(ssid) +
								" curSsid = " + DRLog.convertSecretLog(curSsid));
						if (curSsid != null && curSsid.equals(ssid)) {
							return true;
						}
					}
				}
			} else {
				DRLog.d("CameraAPMonitor", "isCurrentConnectedAP " + "isWifiEnabled = false!");
			}
		}
		return false;
	}

	/**
	 * 判断指定ssid的wifi配置是否存在
	 * @param ssid ssid
	 * @return
	 */
	public boolean isExsitsConfigured(WifiManager wifiManager, String ssid) {
		// Compares case-sensitively against the quoted form: ssid CAM_1 matches "\"CAM_1\"" but
		// not "\"cam_1\"". A null configured list gives false.
		List<WifiConfiguration> wclist = wifiManager.getConfiguredNetworks();
		if(null == wclist){
			return false;
		}
		for (WifiConfiguration wifiConfiguration : wclist) {
			if (wifiConfiguration.SSID.equals("\"" + ssid + "\"")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Walks the saved list from the end and enables every configuration whose status is not
	 * ENABLED, which covers both DISABLED and CURRENT. disableOthers stays false.
	 */
	private void enableNetworks(WifiManager wifiManager) {
		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		if (configs == null) {
			return;
		}
		int size = configs.size();
		for (int i = size - 1; i >= 0; i--) {
			WifiConfiguration config = configs.get(i);
			if (config != null && config.status != WifiConfiguration.Status.ENABLED) {
				wifiManager.enableNetwork(config.networkId, false);
			}
		}
	}

	/**
	 * 根据ssid,重新激活已保存的wifi网络
	 * @param ssid ssid
	 * @return
	 */
	public boolean doTryConnectByConfiguration(WifiManager wifiManager, String ssid) {
		// Each case-insensitive match is enabled with disableOthers = true, then reassociate is
		// called. A match whose enable fails is forgotten. The returned value reflects the last
		// match, and an exception gives false.
		boolean ret = false;
		try {
			List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
			if(null == list){
				return false;
			}
			for (WifiConfiguration tmp : list) {
				if(tmp.SSID.equalsIgnoreCase("\"" + ssid + "\"")){
					ret = wifiManager.enableNetwork(tmp.networkId, true);
					DRLog.d("CameraAPMonitor", "tryConnectByConfiguration ret = "
							+ ret + ",tmp.SSID = " + DRLog.convertSecretLog(tmp.SSID));
					wifiManager.reassociate();
					if (!ret) {
						CameraAPMonitor.forget(wifiManager, tmp.networkId);
					}
				}
			}
			return ret;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 连接摄像头热点
	 * @param ssid ssid
	 * @return
	 */
	protected boolean connectCameraAPUseOldConfiguration(String ssid, CameraAP cameraAP) {
		// Reuses whatever configuration is already saved instead of writing a new one. It clears
		// cameraAP.isNeedCloseMobileData because this path never checks mobile data.
		if (null != cameraAP) {
			cameraAP.isNeedCloseMobileData = false;
		}

		boolean bRetSuccess = false;
		DRLog.d("CameraAPMonitor", "connectCameraAPUseOldConfiguration Build.BRAND = " + Build.BRAND +
		" MODEL = " + Build.MODEL + " PRODUCT =  " + Build.PRODUCT +
		" MANUFACTURER = " + Build.MANUFACTURER + " DISPLAY = " + Build.DISPLAY + " SDK_INT = " + Build.VERSION.SDK_INT);
		WifiManager wifiManager =
				(WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
		if (null == wifiManager) {
			return false;
		}
		// RightSSID returns true at once. OtherSSID disables and disconnects the current network
		// so the target can be selected. NoWifi goes straight on to the saved list.
		ConnectType type = isCurrentConnectedOrConnectingAP(ssid);
		switch (type) {
		case RightSSID:
			DRLog.i("CameraAPMonitor", "connectCameraAPUseOldConfiguration, current is connecting ssid: " + DRLog.convertSecretLog(ssid));
			return true;
		case NoWifi:
			break;
		case OtherSSID:
			DRLog.i("CameraAPMonitor", "connectCameraAPUseOldConfiguration, connected other wifi. do disconnect manual, ssid: " + DRLog.convertSecretLog(ssid));
			try {
				int disableNetworkId = wifiManager.getConnectionInfo().getNetworkId();
				wifiManager.disableNetwork(disableNetworkId);
			} catch (Throwable e) {
				DRLog.e("CameraAPMonitor", "connectCameraAPUseOldConfiguration ", e);
			}

			wifiManager.disconnect();
			break;
		}
		List<WifiConfiguration> wclist = wifiManager.getConfiguredNetworks();
		if (null != wclist) {
			for (int i = 0; i < wclist.size(); i++) {
				// Both sides pass through SsidParser.parse before the exact comparison. The first
				// match whose enableNetwork and reassociate both succeed returns true; reassociate
				// is skipped when enableNetwork fails, and the loop moves on to further matches.
				if (SsidParser.parse(ssid).equals(SsidParser.parse(wclist.get(i).SSID))) {
					int netId = wclist.get(i).networkId;
					if (wifiManager.enableNetwork(netId, true) && wifiManager.reassociate()) {
						bRetSuccess = true;
					} else {
						bRetSuccess = false;
					}
					DRLog.d("CameraAPMonitor", "connectCameraAPUseOldConfiguration, do connect, ssid: " + DRLog.convertSecretLog(ssid) + " netId = " + netId + " ret = " + bRetSuccess);
					if (bRetSuccess) {
						return true;
					}
				}
			}
		}
		DRLog.i("CameraAPMonitor", "connectCameraAPUseOldConfiguration, return ret =  " + bRetSuccess);
		return bRetSuccess;
	}

	/**
	 * 从系统中删除指定ssid的wifi配置
	 * @param ssid ssid
	 * @return 被删除配置的netId
	 */
	private int tryRemoveCameraNetworkConfigurationFromSystem(String ssid, WifiManager wifiManager) {
		// ssid is compared exactly with the stored SSID string, so it must be given in stored
		// form; connectCameraAP passes the quoted config.SSID. Returns the id of the last match
		// even if its removal failed, or -1 when there is no match, an empty ssid or no saved
		// list.
		int netId = -1;
		if (TextUtils.isEmpty(ssid)) {
			return -1;
		}
		List<WifiConfiguration> wclist = wifiManager.getConfiguredNetworks();
		if (null == wclist) {
			return -1;
		}
		for (int i = 0; i < wclist.size(); i++) {
			if (ssid.equals(wclist.get(i).SSID)) {
				//remove the exited auth configuration
				netId = wclist.get(i).networkId;
				try {
					wifiManager.disableNetwork(netId);
				} catch (Throwable e) {
					DRLog.e("CameraAPMonitor", "tryRemoveCameraNetworkConfigurationFromSystem ", e);
				}
				boolean bRemove = wifiManager.removeNetwork(netId);
				// The saved list is persisted only after a successful removal.
				if (bRemove) {
					wifiManager.saveConfiguration();
				}
				DRLog.d("CameraAPMonitor", "tryRemoveCameraNetworkConfigurationFromSystem removeNetwork netId = " + netId + " bRemove = " + bRemove);
			}
		}
		return netId;
	}

	/**
	 * 连接指定ssid,密码的wifi网络
	 * @param ssid ssid
	 * @param password password
	 * @param mobileDataRunnable 移动网络监听
	 * @param cameraAP CameraAP
	 * @return
	 */
	protected boolean connectCameraAP(String ssid, String password, Runnable mobileDataRunnable, CameraAP cameraAP) {

		DRLog.d("CameraAPMonitor", "connectCameraAP"
				+ " ssid = " + DRLog.convertSecretLog(ssid)
				+ " password = " + DRLog.convertSecretLog(password)
				+ " cameraAP = " + cameraAP);

		// Per-attempt state is reset before any early return, and a handshake timer left from a
		// previous attempt is cancelled, so stale events cannot be matched to this attempt.
		this.ssid = ssid;
		this.hasConnected = false;
		isRegisterNetworkRequest = false;
		removeHandShakeTimeOut();

		// Error fields are cleared so the caller sees only this attempt's outcome.
		if (null != cameraAP) {
			cameraAP.isNeedCloseMobileData = false;
			cameraAP.connectCameraWifiError = CameraAP.CONNECT_CAMERA_WIFI_ERROR_NONE;
		}

		WifiConfiguration config = new WifiConfiguration();
		// The bit sets are cleared so only the security settings chosen below apply.
		config.allowedAuthAlgorithms.clear();
		config.allowedGroupCiphers.clear();
		config.allowedKeyManagement.clear();
		config.allowedPairwiseCiphers.clear();
		config.allowedProtocols.clear();

		// Device details and mobile-data state are queried only when logging is on.
		if (DRLog.isPrintLog()) {
			DRLog.d("CameraAPMonitor", "Build.BRAND = " + Build.BRAND + " MODEL = " + Build.MODEL
					+ " PRODUCT =  " + Build.PRODUCT
					+ " MANUFACTURER = " + Build.MANUFACTURER + " DISPLAY = " + Build.DISPLAY + " SDK_INT = "
					+ Build.VERSION.SDK_INT
					+ " isMobileDataOn = " + SysUtil.isMobileDataOn(context));
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// If the field cannot be found or set, the failure is logged and the connection goes
			// on without the flag.
			try {
				// 通过反射将noInternetAccessExpected置为true，表示该AP网络不需要连接公网
				Field mNoInternetAccessExpectedField = config.getClass().getDeclaredField("noInternetAccessExpected");
				mNoInternetAccessExpectedField.setAccessible(true);
				mNoInternetAccessExpectedField.set(config, true);
			} catch (Exception e) {
				DRLog.e("CameraAPMonitor", "connectCameraAP noInternetAccessExpected", e);
			}

			//部分手机型号连接摄像头热点时需要关闭移动网络
			if (isNeedCloseMobileData()
			&& null != mobileDataRunnable) {
				// When mobile data must be closed first, the runnable is posted to the main looper
				// and false is returned without touching Wi-Fi. cameraAP.isNeedCloseMobileData records
				// why.
				if (SysUtil.isMobileDataOn(context)) {
					new Handler(Looper.getMainLooper()).post(mobileDataRunnable);
					if (null != cameraAP) {
						cameraAP.isNeedCloseMobileData = true;
					}
					return false;
				}
			}
		}

		WifiManager wifiManager =
				(WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
		if (null == wifiManager) {
			return false;
		}
		// Same decision as in connectCameraAPUseOldConfiguration, except that RightSSID also files
		// a network request. RightSSID returns true whether or not the request was filed.
		ConnectType type = isCurrentConnectedOrConnectingAP(ssid);
		switch (type) {
		case RightSSID:
			DRLog.i("CameraAPMonitor", "connectCameraAP, current is connecting ssid: " + DRLog.convertSecretLog(ssid));

			boolean requestSuc = requestNetWork(cameraAP, ssid, true);
			if (requestSuc) {
				isRegisterNetworkRequest = true;
			}
			return true;
		case NoWifi:
			break;
		case OtherSSID:
			DRLog.i("CameraAPMonitor", "connectCameraAP, connected other wifi. do disconnect manual, ssid: " + DRLog.convertSecretLog(ssid));
			try {
				int disableNetworkId = wifiManager.getConnectionInfo().getNetworkId();
				wifiManager.disableNetwork(disableNetworkId);
			} catch (Throwable e) {
				DRLog.e("CameraAPMonitor", "connectCameraAP ", e);
			}

			wifiManager.disconnect();
			break;
		}

		// Quoted SSID, for example ssid CAM_1 becomes "\"CAM_1\"". An empty password selects an
		// open network with KeyMgmt NONE. Otherwise WPA-PSK is used with both TKIP and CCMP
		// allowed as group and pairwise ciphers.
		config.SSID = "\"" + ssid + "\"";
		config.hiddenSSID = false;
		config.status = WifiConfiguration.Status.ENABLED;
		if (TextUtils.isEmpty(password)) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else {
			// The platform reads a quoted preSharedKey as an ASCII passphrase rather than a raw
			// hex key.
			config.preSharedKey = "\"" + password + "\"";
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		}

		// Any saved configuration with the same quoted SSID is removed first so the new password
		// takes effect. Its id is kept as a fallback.
		int tryRemovenetId = tryRemoveCameraNetworkConfigurationFromSystem(config.SSID, wifiManager);
		DRLog.d("CameraAPMonitor", "connectCameraAP netId before addNetwork netId = " + tryRemovenetId);

		// addNetwork returns -1 on failure, so updateNetwork is tried next. After that come up to
		// five more addNetwork calls with a one-second sleep after each failure. The calling
		// thread can block for about five seconds; isCancel aborts with false, and an interrupt
		// ends the retries.
		int netId = wifiManager.addNetwork(config);
		if (-1 == netId) {
			DRLog.e("CameraAPMonitor", "connectCameraAP, addNetwork ERROR ssid: " + DRLog.convertSecretLog(ssid));
			netId = wifiManager.updateNetwork(config);
			DRLog.e("CameraAPMonitor", "connectCameraAP, updateNetwork newId : " + netId);
			if (-1 == netId) {
				for (int i = 0; i < 5; i++) {
					try {
						DRLog.d("CameraAPMonitor", "123retry connectCameraAP addNetwork i = " + i + " isCancel = " + isCancel);
						if (isCancel) {
							return false;
						}
						netId = wifiManager.addNetwork(config);
						if (netId != -1) {
							DRLog.i("CameraAPMonitor", "retry addNetwork success time=" + i);
							break;
						}
						DRLog.i("CameraAPMonitor", "retry addNetwork failed time=" + i);
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						DRLog.e("CameraAPMonitor", "addNetwork", e);
						break;
					}
				}
				if (-1 == netId) {
					DRLog.e("CameraAPMonitor", "connectCameraAP, updateNetwork fail and not get id from save list ssid: " + DRLog.convertSecretLog(ssid));
				}
			}
		}

		// If no new id was obtained but an older configuration was found, its id is reused and
		// CONNECT_CAMERA_WIFI_ERROR_REMOVE_WIFI_CONFIG_FAIL is recorded on cameraAP.
		if (-1 == netId && -1 != tryRemovenetId) {
			netId = tryRemovenetId;
			if (null != cameraAP) {
				cameraAP.connectCameraWifiError = CameraAP.CONNECT_CAMERA_WIFI_ERROR_REMOVE_WIFI_CONFIG_FAIL;
			}
		}

		long connectTime = System.currentTimeMillis();
		// disableOthers = true steers the phone to this network. The && skips reassociate when
		// enableNetwork fails.
		boolean ret = wifiManager.enableNetwork(netId, true) && wifiManager.reassociate();
		DRLog.d("CameraAPMonitor", "connectCameraAP, do connect, ssid: " + DRLog.convertSecretLog(ssid) + " netId = " + netId + " ret = " + ret + " tagtag = " + connectTime);

		// The request is filed only after a successful enable and reassociate. Setting
		// isRegisterNetworkRequest then makes onReceive leave CONNECTED broadcasts to the
		// callback.
		if (ret && requestNetWork(cameraAP, ssid, true)) {
			isRegisterNetworkRequest = true;
		}

		return ret;
	}

	public boolean forgetWifi(String ssid) {
		// Stored SSIDs pass through SsidParser.parse before the exact comparison, and the list is
		// saved after each removal. Returns true even when nothing matched; false only for a null
		// ssid or a missing WifiManager.
		if (null == ssid) {
			return false;
		}
		WifiManager wifiManager =
				(WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
		if (null == wifiManager) {
			return false;
		}
		List<WifiConfiguration> wclist = wifiManager.getConfiguredNetworks();
		int i = 0;
		while (null != wclist && i < wclist.size()) {
			if (ssid.equals(SsidParser.parse(wclist.get(i).SSID))) {
				wifiManager.removeNetwork(wclist.get(i).networkId);
				wifiManager.saveConfiguration();
			}
			i++;
		}
		return true;
	}

	/**
	 * 放弃并再次连接指定wifi网络
	 * @return
	 */
	public boolean forgetAndReassociateWifi(String ssid) {
		// Acts only while fully connected to a camera-prefixed hotspot. It disables, disconnects
		// and removes that network, re-enables all disabled networks, and returns the reassociate
		// result. Otherwise it only tries to remove the ssid configuration and returns false.
		WifiManager wifiManager =
				(WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
		if (null == wifiManager) {
			return false;
		}
		WifiInfo wifiInfo = null;
		try {
			wifiInfo = wifiManager.getConnectionInfo();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (wifiInfo == null) {
			return false;
		}
		boolean clearNow = false;
		if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED
		&& wifiInfo.getSSID() != null) {
			String connectedSSID = wifiInfo.getSSID();
			if (isCameraAPSsid(connectedSSID) != null) {
				clearNow = true;
			}
		}

		if (clearNow) {
			try {
				int disableNetworkId = wifiManager.getConnectionInfo().getNetworkId();
				wifiManager.disableNetwork(disableNetworkId);
			} catch (Throwable e) {
				DRLog.e("CameraAPMonitor", "forgetAndReassociateWifi ", e);
			}

			wifiManager.disconnect();
			// wifiInfo was read before the disconnect, so its network id still names the camera
			// network.
			int netId = wifiInfo.getNetworkId();
			if (-1 != netId) {
				wifiManager.removeNetwork(netId);
				wifiManager.saveConfiguration();
			}
		}

		tryRemoveCameraNetworkConfigurationFromSystem(ssid, wifiManager);
		if (clearNow) {
			reenableAllWiFi(wifiManager);
			return wifiManager.reassociate();
		}
		return false;
	}

	/**
	 * wifi连接状态类型
	 */
	static enum ConnectType {
		/**
		 * Result of isCurrentConnectedOrConnectingAP. RightSSID means the Wi-Fi link is connected
		 * or connecting to the target, OtherSSID means it is on another SSID, and NoWifi covers
		 * every remaining case.
		 */
		RightSSID,
		OtherSSID,
		NoWifi
	}

	/**
	 * Description: 判断当前wifi的连接状态
	 * @param ssid ssid
	 * @return
	 */
	public ConnectType isCurrentConnectedOrConnectingAP(String ssid) {

		// Uses isConnectedOrConnecting, so a link still being set up already counts. The parsed
		// current SSID is compared case-sensitively, and a missing WifiManager gives NoWifi.
		WifiManager wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null) {
			return ConnectType.NoWifi;
		}
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		ConnectivityManager connManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = null;
		wifiNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetworkInfo != null && wifiNetworkInfo.isConnectedOrConnecting()
			&& wifiInfo.getSSID() != null) {
			String cur = SsidParser.parse(wifiInfo.getSSID());
			DRLog.d("CameraAPMonitor", "isCurrentConnectedOrConnectingAP cur=" + DRLog.convertSecretLog(cur)
					+ " target=" + DRLog.convertSecretLog(ssid));
			if (cur != null && cur.equals(ssid)) {
				return ConnectType.RightSSID;
			} else {
				return ConnectType.OtherSSID;
			}
		}

		return ConnectType.NoWifi;
	}

	 /**
	 * Description: 获得可用的wifi列表
	 * @param context 上下文
	 * @return
	 */
	public static List<CameraAP> getAvailableCameraAPList(Context context) {
		// Returns null without a WifiManager. Scanned camera hotspots become AVAILABLE entries
		// sorted by signal. A connected camera hotspot becomes a CONNECTED entry at index 0, and
		// its scan entry only supplies the encryption flag.
		WifiManager wifiManager =
				(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (null == wifiManager) {
			return null;
		}

		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		ConnectivityManager connManager =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		CameraAP currentCameraAP = null;
		if (wifiNetworkInfo != null && wifiNetworkInfo.isConnected()
		&& wifiInfo != null && wifiInfo.getSSID() != null) {
			String currentConnectedSsid = isCameraAPSsid(wifiInfo.getSSID());
			if (currentConnectedSsid != null) {
				currentCameraAP = new CameraAP();
				currentCameraAP.setSSID(currentConnectedSsid);
				currentCameraAP.setMac(wifiInfo.getBSSID());
				currentCameraAP.setRssi(wifiInfo.getRssi());
				currentCameraAP.setType(DrConstants.WIFI_AP_TYPE.U2_AP);
				currentCameraAP.setState(WIFI_AP_STATE.CONNECTED);
			}
		}

		List<CameraAP> result = new ArrayList<CameraAP>();
		List<ScanResult> list = null;
		try {
			list = wifiManager.getScanResults();
		} catch (Throwable t) {
			DRLog.e("CameraAPMonitor", "onReceive wifiManager.getScanResults()",t);
		}
		if (null != list) {
			for (int i = 0; i < list.size(); i++) {
				ScanResult scanResult = list.get(i);
				if (isInvalidScanResult(scanResult)) {
					continue;
				}
				String SSID = isCameraAPSsid(scanResult.SSID);
				if (null == SSID) {
					continue;
				}

				// The raw scan SSID is compared with the parsed SSID of the connected entry, so a
				// scan entry that differs only in form after parsing is still listed separately.
				if (null != currentCameraAP
						&& scanResult.SSID.equals(currentCameraAP.getSSID())) {
					currentCameraAP.setEncrypted(isEncrypted(scanResult.capabilities));
					continue;
				}

				CameraAP cameraAP = new CameraAP();
				cameraAP.setSSID(SSID);
				cameraAP.setMac(scanResult.BSSID);
				cameraAP.setRssi(scanResult.level);
				cameraAP.setEncrypted(isEncrypted(scanResult.capabilities));
				cameraAP.setType(DrConstants.WIFI_AP_TYPE.U2_AP);
				cameraAP.setState(WIFI_AP_STATE.AVAILABLE);
				result.add(cameraAP);
			}
		}
		// Sorting happens before the connected entry is inserted, so it stays first whatever its
		// RSSI.
		Collections.sort(result,new MyComparator()); //对scanResults排序
		if (currentCameraAP != null) {
			result.add(0, currentCameraAP);
		}

		return result;
	}

	/**
	 * Description: 自定义比较类
	 */
	static class MyComparator implements Serializable, Comparator<CameraAP> {
		/**
		 * Orders by RSSI, strongest first. For example, -40 against -70 returns -1, so -40 comes
		 * first, and equal levels give 0.
		 */
		@Override
		public int compare(CameraAP object1,CameraAP object2) {
			int level1 = object1.getRssi();
			int level2 = object2.getRssi();
			if (level1 > level2) {
				return -1;
			} else {
				if (level1 < level2) {
					return 1;
				} else {
					return 0;
				}
			}
		}
	}

	/**
	 * Description: 判断是否是摄像头热点
	 * @param ssid ssid
	 * @return 是摄像头热点时返回ssid，否则返回null
	 */
	public static String isCameraAPSsid(String ssid) {
		// Returns the parsed SSID when it starts with any prefix in DrSdk.wifiPrefixes (indexOf 0
		// means the prefix sits at the start). It returns null when there is no match or when
		// parsing gives null.
		ssid = SsidParser.parse(ssid);
		if (ssid == null) {
			return null;
		}
		for (String prefix : DrSdk.wifiPrefixes) {
			if (ssid.indexOf(prefix) == 0) {
				return ssid;
			}
		}

		return null;
	}

	/**
	 * Description: 检验wifi扫描结果是否无效
	 * @param scanResult wifi
	 * @return
	 */
	private static boolean isInvalidScanResult(ScanResult scanResult) {
		// A null result, a null or empty SSID, a BSSID equal to the all-zero string, or a
		// frequency equal to 1000000 marks the result invalid, and it is skipped.
		if (scanResult == null
				|| scanResult.SSID == null || scanResult.SSID.isEmpty()
				|| "00:00:00:00:00:00".equals(scanResult.BSSID)
				|| 1000000 == scanResult.frequency) {
			return true;
		}
		return false;
	}

	/**
	 * Description: 检验wifi是否需要输入密码
	 * @param capabilities 类型
	 * @return
	 */
	private static boolean isEncrypted(String capabilities) {
		// True when capabilities contains WEP or WPA. For example "[WPA2-PSK-CCMP][ESS]" gives
		// true, and "[ESS]" or null gives false.
		if (capabilities == null
				|| (!capabilities.contains("WEP")
				&& !capabilities.contains("WPA")
				&& !capabilities.contains("WPA2"))) {
			return false;
		}
		return true;
	}

	/**
	 * Description: 检验wifi是否已加密
	 * @return
	 */
	public static boolean isSavedNetworkEncrypted(WifiManager wifiManager, String ssid) {
		// ssid must be non-null. The first saved configuration whose parsed SSID equals it
		// decides: WPA_PSK, WPA_EAP or IEEE8021X gives true, otherwise whether wepKeys[0] is set.
		// No match gives false.
		List<WifiConfiguration> confs = null;
		try {
			confs = wifiManager.getConfiguredNetworks();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (null == confs) {
			return false;
		}
		for (WifiConfiguration conf : confs) {
			String tmp = SsidParser.parse(conf.SSID);
			if (ssid.equals(tmp)) {
				// SSID已存在，检查是否加密
				if (conf.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
					return true;
				} else if (conf.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
						|| conf.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
					return true;
				} else {
					// WEP
					return conf.wepKeys[0] != null;
				}
			}
		}
		return false;
	}

	/**
	 * Description: 检验wifi是否已加密
	 * @param wifiManager wifi实例
	 * @param ssid ssid
	 * @return
	 */
	public static boolean isScannedNetworkEncrypted(WifiManager wifiManager, String ssid) {
		// ssid must be non-null. The first scan result whose parsed SSID equals it decides,
		// through isEncrypted on its capabilities. No match or no results gives false.
		List<ScanResult> scanResult = null;
		try {
			scanResult = wifiManager.getScanResults();
		} catch (Throwable e) {
			DRLog.e("CameraAPMonitor", "onReceive wifiManager.getScanResults()",e);
			scanResult = null;
		}
		if (null != scanResult) {
			for (int i = 0; i < scanResult.size(); i++) {
				ScanResult scan = scanResult.get(i);
				String tmp = SsidParser.parse(scan.SSID);
				if(ssid.equals(tmp)){

					return isEncrypted(scan.capabilities);
				}
			}
		}
		return false;
	}

	/**
	 * Description: 处理已连接到摄像头热点
	 * @return 是否连接成功
	 */
	private boolean onConnected() {
		DRLog.d("CameraAPMonitor", "onConnected isCancel = " + isCancel);
		// With isCancel set it returns true straight away; onAPConnected is not called and
		// hasConnected stays false.
		if (isCancel) {
			return true;
		}
		WifiManager wifiManager =
				(WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
		if (null == wifiManager) {
			return false;
		}
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (null == wifiInfo) {
			return false;
		}
		String ssid = CameraAPMonitor.isCameraAPSsid(wifiInfo.getSSID());
		DRLog.d("CameraAPMonitor", "onConnected ssid = " + DRLog.convertSecretLog(ssid)
				+ " wifiInfo.getSSID() "+DRLog.convertSecretLog(wifiInfo.getSSID()));
		if (ssid == null) {
			return false;
		}
		// With no target ssid recorded, any camera-prefixed SSID is accepted. Otherwise
		// CameraAP.isSameSsid must agree.
		if (!TextUtils.isEmpty(this.ssid)) {
			if (!CameraAP.isSameSsid(ssid, this.ssid)) {
				return false;
			}
		}

		String mobileIP = getIP(wifiInfo.getIpAddress());
		DRLog.d("CameraAPMonitor", "onConnected mobileIP = " + DRLog.convertSecretLog(mobileIP));
		if (mobileIP.equals("0.0.0.0")) {
			return false;
		}
		// The DHCP gateway on the camera hotspot is taken as the camera's address and stored as
		// the AP's IP.
		int gateway = wifiManager.getDhcpInfo().gateway;
		DRLog.d("CameraAPMonitor", "onConnected gateway cameraIP = " + DRLog.convertSecretLog(gateway));

		CameraAP connectedCameraAP = new CameraAP();
		connectedCameraAP.setSSID(ssid);
		connectedCameraAP.setMac(wifiInfo.getBSSID());
		connectedCameraAP.setRssi(wifiInfo.getRssi());
		connectedCameraAP.setEncrypted(CameraAPMonitor.isSavedNetworkEncrypted(wifiManager, ssid));
		connectedCameraAP.setType(DrConstants.WIFI_AP_TYPE.U2_AP);
		connectedCameraAP.setState(WIFI_AP_STATE.CONNECTED);
		connectedCameraAP.setIP(getIP(gateway));
		DRLog.d("CameraAPMonitor", "onConnected connectedCameraAP.getIp() = " + DRLog.convertSecretLog(connectedCameraAP.getIp()));

		// After the hook, any pending wrong-password and handshake timers are cancelled so no
		// password error follows a success. hasConnected is set last.
		onAPConnected(connectedCameraAP);
		if (null != this.handler
		&& null != this.wrongPasswordRunnable) {
			this.handler.removeCallbacks(this.wrongPasswordRunnable);
		}
		removeHandShakeTimeOut();
		hasConnected = true;
		return true;
	}

	/**
	 * 将int形式的地址转换为IP字符串
	 * @param value value
	 * @return
	 */
	protected String getIP(int value) {
		// Takes the lowest byte as the first octet. For example 0x0101A8C0 gives 192.168.1.1.
		// Masking with 0xff keeps every octet in 0 to 255 even for negative values.
		StringBuilder sb = new StringBuilder();
		sb.append(value & 0xff).append(".");
		sb.append((value >> 8) & 0xff).append(".");
		sb.append((value >> 16) & 0xff).append(".");
		sb.append((value >> 24) & 0xff);
		return sb.toString();
	}

	private void onFinishApScan() {
		// Triggered by the scan-results broadcast. The list passed on is null when no WifiManager
		// is available.
		List<CameraAP> availableCameraAPList = this.getAvailableCameraAPList();
		this.onAPScanResultsAvailable(availableCameraAPList);
	}

	public List<CameraAP> getAvailableCameraAPList() {
		return getAvailableCameraAPList(this.context);
	}

	/**
	 * Snapshot of a camera AP, run as a timer for either a handshake timeout or an authentication
	 * error; name only appears in logs. When it fires, a connected or connecting link to ssid
	 * cancels it. Otherwise the saved configurations for ssid are forgotten and
	 * onAPConnectPasswordError receives a CONNECTING entry.
	 */
	final class WrongPasswordRunnable implements Runnable {
		WifiManager manager;
		String ssid;
		String bssid;
		int rssi;
		private String name;
		public WrongPasswordRunnable(WifiManager manager, String ssid, String bssid, int rssi, String name) {
			this.manager = manager;
			this.ssid = ssid;
			this.bssid = bssid;
			this.rssi = rssi;
			this.name = name;
		}

		@Override
		public final void run() {
			DRLog.d("CameraAPMonitor", "2006WrongPasswordRunable run name = " + this.name);
			if (ConnectType.RightSSID == CameraAPMonitor.this.isCurrentConnectedOrConnectingAP(this.ssid)) {
				return;
			}
			CameraAPMonitor.forget(this.manager, this.ssid);
			CameraAP cameraAP = new CameraAP();
			cameraAP.setSSID(this.ssid);
			cameraAP.setMac(this.bssid);
			cameraAP.setRssi(this.rssi);
			cameraAP.setEncrypted(CameraAPMonitor.isSavedNetworkEncrypted(this.manager, this.ssid));
			cameraAP.setType(DrConstants.WIFI_AP_TYPE.U2_AP);
			cameraAP.setState(WIFI_AP_STATE.CONNECTING);
			CameraAPMonitor.this.onAPConnectPasswordError(cameraAP);
		}
	}

	/**
	 * Created lazily in onReceive with new Handler(), so it posts to the thread that delivers the
	 * broadcasts.
	 */
	Handler handler;
	WrongPasswordRunnable wrongPasswordRunnable;
	/**
	 * Only one handshake timer is kept. removeHandShakeTimeOut cancels it and sets it back to
	 * null.
	 */
	private WrongPasswordRunnable handShakeTimeOutRunnable;

	private void removeHandShakeTimeOut() {
		DRLog.d("CameraAPMonitor", "2006removeHandShakeTimeOut"
		+ " mHandShakeTimeOutRunalbe = " + this.handShakeTimeOutRunnable
		+ " mHandler = " + this.handler);

		// Does nothing when no timer is pending or no handler exists yet.
		if (null != this.handShakeTimeOutRunnable
		&& null != this.handler) {
			this.handler.removeCallbacks(this.handShakeTimeOutRunnable);
			this.handShakeTimeOutRunnable = null;
		}
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		DRLog.d("CameraAPMonitor", "onReceive action = " + action);
		if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
			onFinishApScan();
		} else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
			NetworkInfo netInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			if (null == netInfo) {
				return;
			}
			DRLog.d("CameraAPMonitor", "onReceive state = " + netInfo.getState()
					+ " isRegisterNetworkequest = " + isRegisterNetworkRequest
					+ " hasConnected = " + hasConnected);

			// CONNECTED is skipped while a network request is registered, since its callback
			// reports the connection, and after this attempt has already been reported.
			if (NetworkInfo.State.CONNECTED.equals(netInfo.getState())) {
				if (isRegisterNetworkRequest) {
					return;
				}

				if (hasConnected) {
					return;
				}

				onConnected();
			} else if (NetworkInfo.State.CONNECTING.equals(netInfo.getState())) {
				// A new connection attempt has begun, so a pending password-error report is
				// dropped.
				if (null != this.handler && null != this.wrongPasswordRunnable) {
					this.handler.removeCallbacks(this.wrongPasswordRunnable);
				}
			} else if (NetworkInfo.State.DISCONNECTED.equals(netInfo.getState())) {
				// A disconnect is reported only if the current WifiInfo still shows a
				// camera-prefixed SSID. It is not compared with the target ssid.
				WifiManager wifiManager =
						(WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
				if (null == wifiManager) {
					return;
				}
				WifiInfo wifiInfo = null;
				try {
					wifiInfo = wifiManager.getConnectionInfo();
				} catch (Throwable e) {
					e.printStackTrace();
				}
				if (null == wifiInfo) {
					return;
				}
				String ssid = CameraAPMonitor.isCameraAPSsid(wifiInfo.getSSID());
				if (null == ssid) {
					return;
				}
				CameraAP cameraAP = new CameraAP();
				cameraAP.setSSID(ssid);
				cameraAP.setMac(wifiInfo.getBSSID());
				cameraAP.setRssi(wifiInfo.getRssi());
				cameraAP.setEncrypted(isSavedNetworkEncrypted(wifiManager, ssid));
				cameraAP.setType(DrConstants.WIFI_AP_TYPE.U2_AP);
				cameraAP.setState(WIFI_AP_STATE.DISCONNECTED);

				DRLog.e("CameraAPMonitor", "before onAPDisconnected, ssid:"
						+ DRLog.convertSecretLog(ssid));
				onAPDisconnected(cameraAP);
			}
		} else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
			WifiManager wifiManager =
					(WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
			if (null == wifiManager) {
				return;
			}

			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (null == wifiInfo) {
				return;
			}
			String ssid = CameraAPMonitor.isCameraAPSsid(wifiInfo.getSSID());
			if (null == ssid) {
				return;
			}
			SupplicantState connect = wifiInfo.getSupplicantState();
			// Only events for a camera SSID that isSameSsid matches to the target are handled.
			// errorCode is -1 when the extra is absent.
			SupplicantState state = (SupplicantState) intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
			int errorCode = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
			boolean isSameSsid = CameraAP.isSameSsid(ssid, this.ssid);
			DRLog.d("CameraAPMonitor", "2006SUPPLICANT_STATE_CHANGED_ACTION"
					+ " state = " + state + " connect = " + connect
					+ " errorCode = " + errorCode
					+ " isSameSsid = " + isSameSsid);

			if(isSameSsid){
				switch (state) {
				// Starts or restarts a 10-second timer. If no SCANNING, ASSOCIATING or COMPLETED
				// event cancels it, the handshake is treated as a password error.
				case FOUR_WAY_HANDSHAKE:
					if (null == this.handler) {
						this.handler = new Handler();
					}
					removeHandShakeTimeOut();
					this.handShakeTimeOutRunnable = new WrongPasswordRunnable(wifiManager,
							ssid, wifiInfo.getBSSID(), wifiInfo.getRssi(), "mHandShakeTimeOutRunalbe");
					this.handler.postDelayed(this.handShakeTimeOutRunnable, 10*1000);
					break;
				case DISCONNECTED:
					// An authentication error replaces the handshake timer with a wrong-password
					// runnable. Below KITKAT it fires after 10 seconds; otherwise it is posted at
					// once and still checks for a RightSSID link before reporting.
					if(errorCode == WifiManager.ERROR_AUTHENTICATING){
						removeHandShakeTimeOut();
						if (null == this.handler) {
							this.handler = new Handler();
						} else {
							if (null != this.wrongPasswordRunnable) {
								this.handler.removeCallbacks(this.wrongPasswordRunnable);
							}
						}
						this.wrongPasswordRunnable =
								new WrongPasswordRunnable(wifiManager, ssid, wifiInfo.getBSSID(), wifiInfo.getRssi(), "mWrongPasswordRunable");
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
							this.handler.postDelayed(this.wrongPasswordRunnable, 10*1000);
						} else {
							this.handler.post(this.wrongPasswordRunnable);
						}
					}
					break;
				// Progress or completion shows the password was accepted, so both timers are
				// cancelled.
				case SCANNING:
				case ASSOCIATING:
				case COMPLETED:
					if (null != this.handler && null != this.wrongPasswordRunnable) {
						this.handler.removeCallbacks(this.wrongPasswordRunnable);
					}
					removeHandShakeTimeOut();
					break;
				default:;
				}
			}
		} else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
			WifiManager wifiManager =
					(WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
			if (null == wifiManager) {
				return;
			}
			// Only a change to WIFI_STATE_ENABLED reaches onWifiOpened. Other Wi-Fi state changes
			// are ignored.
			if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
				this.onWifiOpened();
				DRLog.d("CameraAPMonitor", "onWifiOpened()");
			}
		}
	}

	/**
	 * Called from onReceive on a disconnect of a camera-prefixed SSID. This and the following
	 * hooks are empty, so a subclass overrides the ones it needs.
	 */
	protected void onAPDisconnected(CameraAP cameraAP) {
	}

	/**
	 * Called by WrongPasswordRunnable after the saved configurations for the SSID have been
	 * forgotten.
	 */
	protected void onAPConnectPasswordError(CameraAP cameraAP) {
	}

	/**
	 * Called from onConnected with the gateway address set as the camera IP.
	 */
	protected void onAPConnected(CameraAP cameraAP) {
	}

	/**
	 * Called from onFinishApScan with the current connected hotspot first when there is one.
	 */
	protected void onAPScanResultsAvailable(List<CameraAP> cameraAPList) {
	}

	/**
	 * Called when a WIFI_STATE_CHANGED broadcast finds Wi-Fi enabled.
	 */
	protected void onWifiOpened() {
	}
}
