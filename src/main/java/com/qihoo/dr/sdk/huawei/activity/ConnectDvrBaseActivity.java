/*
 * Connects the phone to a camera Wi-Fi access point and reports the outcome to subclasses.
 * connectDvrAuto tries persisted credentials first and falls back to an SSID and password supplied
 * through hostCommunicator. connectDvr then requires GPS (on API M and above) and location
 * permission before doConnect throttles the attempt and hands it to DrSdk.manualConnect. Results
 * return through connectCallback, which is registered in onStart and doConnect and removed in
 * onDestroy; failures become a password prompt, a one-time host retry or an error dialog whose OK
 * button restarts connectDvrAuto. The static timestamps spread the throttling across all
 * instances, and activityStop suppresses UI after onStop.
 */
package com.qihoo.dr.sdk.huawei.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.dr.CameraAPMonitor;
import com.qihoo.dr.CameraConnectCallback;
import com.qihoo.dr.DrConstants;
import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.pojo.Constants;
import com.qihoo.dr.sdk.common.json.ConnectStatusHelper;
import com.qihoo.dr.sdk.common.json.ContextHolder;
import com.qihoo.dr.sdk.common.status.ConnectStatus;
import com.qihoo.dr.sdk.huawei.App;
import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.sdk.huawei.bean.DeviceInfoPersistence;
import com.qihoo.dr.sdk.huawei.communicate.host.GetSsidAndPwdResult;
import com.qihoo.dr.sdk.huawei.communicate.host.HostCommunicateHelper;
import com.qihoo.dr.sdk.huawei.communicate.host.SsidPwdCallback;
import com.qihoo.dr.sdk.huawei.dialog.LoadingDialog;
import com.qihoo.dr.sdk.huawei.dialog.MessageDialog;
import com.qihoo.dr.sdk.huawei.dialog.WifiPasswordDialog;
import com.qihoo.dr.sdk.huawei.utils.DeviceInfoPersistenceUtils;
import com.qihoo.dr.sdk.huawei.utils.PermissionHelper;
import com.qihoo.dr.sdk.huawei.utils.PermissionResultRunnable;
import com.qihoo.dr.sdk.huawei.utils.PluginUtils;
import com.qihoo.dr.utils.DRLog;
import com.qihoo.dr.utils.SysUtil;

import java.util.List;

/**
 * 连接盒子的基类
 */

public abstract class ConnectDvrBaseActivity extends BaseActivity {
    
    private static final String TAG = "ConnectDvrBaseActivity";
    
    /**
     * Delayed reconnects and early failure reports are posted here, on the main looper;
     * removeDelayConnectRunnable cancels only what was posted to this handler, so
     * delayConnectRunnable must always go through it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    
    /**
     * Created lazily once and then reused; its OK listener is replaced on each use so it always
     * requests permission for the latest cameraAP.
     */
    MessageDialog locationPermissionDialog;
    /**
     * Created on the first openWlan call; its context is used only to reach the application-level
     * WifiManager.
     */
    private ContextHolder wlanOpener;
    private MessageDialog gpsDialog;
    /**
     * Set only when the user taps OK in the GPS dialog. The next onResume runs it if GPS is now
     * on, then clears it either way, so it runs at most once.
     */
    private Runnable pendingGpsAction;
    
    /**
     * True only while the current attempt uses persisted credentials from connectDvrAuto. A
     * password error then triggers a single fallback to connectFromHostInfo instead of a prompt,
     * and the flag is cleared before that fallback.
     */
    private boolean retryFromHostInfo;
    /**
     * AP of the attempt in progress; the GPS-deferred runnable in connectDvr reads this field when
     * it runs, so it picks up whatever AP was stored last.
     */
    private CameraAP currentCameraAP;
    private LoadingDialog connectingDialog;
    
    /**
     * Entry point for every automatic or user-triggered retry. Example: persisted SSID "A" with a
     * stale password fails with ERROR_CODE_INVALID_PASSWORD; because retryFromHostInfo is true,
     * handleCameraConnectFail asks the host for fresh credentials once instead of showing the
     * password dialog.
     */
    public final void connectDvrAuto() {
        DRLog.d(TAG, "connectDvrAuto");
        // Cleared first so that only an attempt that starts from persisted credentials can trigger
        // the host fallback.
        retryFromHostInfo = false;
        DRLog.d(TAG, "connectDvrAuto isRunInHost");
        // The loading view stays up across the asynchronous steps below; failure paths and
        // onCameraConnectSuccess close it.
        showConnectingView();
        CameraAP cameraAP = getCameraApFromPersistence();
        DRLog.d(TAG, "connectDvrAuto getCameraApFromPersistenceByDeviceId cameraAP = " + cameraAP);
        if (cameraAP != null) {
            retryFromHostInfo = true;
            connectWithCameraAp(cameraAP);
        } else {
            connectFromHostInfo();
        }
    }
    
    /**
     * Registers the callback that receives SSID and password from hostCommunicator; the connection
     * continues only when it calls onSuccess or onFailure.
     */
    private void connectFromHostInfo() {
        DRLog.d(TAG, "connectDvrSsidAndPwdFromHost");
        hostCommunicator.setSsidPwdCallback(new SsidPwdCallback() {
            
            @Override
            public void onSuccess(GetSsidAndPwdResult result) {
                DRLog.d(TAG, "connectDvrAuto onSuccess result = " + result);
                // A null result or an empty SSID is treated like a failure: fall back to persisted
                // credentials, else report ERROR_CODE_UNKNOWN through handleCameraConnectFail.
                if (result == null || TextUtils.isEmpty(result.ssid)) {
                    CameraAP cameraAP = getCameraApFromPersistence();
                    if (cameraAP != null) {
                        // retryFromHostInfo is already false on this path, so a password error
                        // with these persisted credentials leads to the password dialog instead of
                        // another host lookup.
                        connectWithCameraAp(cameraAP);
                    } else {
                        closeConnectingView();
                        CameraAP cameraAP1 = new CameraAP();
                        cameraAP1.setLoginErrorcode(Constants.ERROR_CODE_UNKNOWN);
                        handleCameraConnectFail(cameraAP1);// 获取不到ssid与pwd时需要进行连接失败的操作.
                    }
                } else {
                    // 保存pwd
                    String deviceId = HostCommunicateHelper.deviceId;
                    DeviceInfoPersistence deviceInfoPersistence = DeviceInfoPersistenceUtils.obtainDeviceInfo(ConnectDvrBaseActivity.this,
                            DeviceInfoPersistenceUtils.getKey(deviceId));
                    DRLog.d("DeviceInfoPersistenceUtils", "saveSsidAndPwdIfVoid deviceInfoPersistence = " + deviceInfoPersistence);
                    // Host credentials are written only when no SSID is stored yet, so an existing
                    // record is never overwritten here; onCameraConnectSuccess replaces the record
                    // after a successful connect.
                    if (TextUtils.isEmpty(deviceInfoPersistence.ssid)) {
                        deviceInfoPersistence.deviceId = deviceId;
                        deviceInfoPersistence.ssid = result.ssid;
                        deviceInfoPersistence.pwd = result.password;
                        DeviceInfoPersistenceUtils.saveDeviceInfo(ConnectDvrBaseActivity.this, deviceInfoPersistence);
                    }
                    // SSID and password are logged only through convertSecretLog.
                    DRLog.d(TAG, "connectDvr ssid = " + DRLog.convertSecretLog(result.ssid) + " pwd = " + DRLog.convertSecretLog(result.password));
                    CameraAP cameraAP = new CameraAP();
                    cameraAP.setSSID(result.ssid);
                    cameraAP.setPassword(result.password);
                    connectWithCameraAp(cameraAP);
                }
            }
            
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                DRLog.d(TAG, "connectDvrAuto onFail errcode = " + errorCode + " msg = " + errorMsg);
                // Same fallback as the empty-result case in onSuccess.
                CameraAP cameraAP = getCameraApFromPersistence();
                if (cameraAP != null) {
                    connectWithCameraAp(cameraAP);
                } else {
                    CameraAP cameraAP1 = new CameraAP();
                    closeConnectingView();
                    cameraAP1.setLoginErrorcode(Constants.ERROR_CODE_UNKNOWN);
                    handleCameraConnectFail(cameraAP1);// 获取不到信息时需要进行连接失败的操作.
                }
            }
        });
    }
    
    /**
     * Returns null when there is no record or its SSID is empty; the password is copied as stored,
     * even when it is empty.
     */
    private CameraAP getCameraApFromPersistence() {
        DeviceInfoPersistence deviceInfoPersistence = DeviceInfoPersistenceUtils.getDeviceInfo(ConnectDvrBaseActivity.this, HostCommunicateHelper.deviceId);
            if (deviceInfoPersistence != null && !TextUtils.isEmpty(deviceInfoPersistence.ssid)) {
                CameraAP cameraAP = new CameraAP();
                cameraAP.setSSID(deviceInfoPersistence.ssid);
                cameraAP.setPassword(deviceInfoPersistence.pwd);
                return cameraAP;
            }
            return null;
    }
    
    /**
     * Stores the AP before connectDvr because the GPS-deferred runnable reads currentCameraAP
     * rather than a captured copy.
     */
    private void connectWithCameraAp(CameraAP cameraAP) {
        this.currentCameraAP = cameraAP;
        connectDvr();
    }
    
    
    private void connectDvr() {
        DRLog.d(TAG, "connectDvr");
        // Already joined to this SSID: skip the GPS and permission gates and connect directly.
        if (isCameraApConnected(currentCameraAP)) {
            doConnect(currentCameraAP);
            return;
        }
        
        // Otherwise the location-permission step runs only once GPS is on, either now or after the
        // user returns from GPS settings.
        runWhenGpsOn(new Runnable() {
            @Override
            public void run() {
                connectWithLocationPermission(currentCameraAP);
            }
        });
    }
    
    /**
     * Rechecks the connected state because this can run later, in onResume, after the phone may
     * have joined the AP meanwhile. With the permission already held, the request runs at once;
     * otherwise an explanatory dialog comes first and its OK button starts the same request.
     */
    private void connectWithLocationPermission(final CameraAP cameraAP) {
        if (isCameraApConnected(cameraAP)) {
            doConnect(cameraAP);
            return;
        }
        final Runnable permByLocation = new Runnable() {
            @Override
            public void run() {
                requestLocationPermission(new Runnable() {
                    @Override
                    public void run() {
                        doConnect(cameraAP);
                    }
                });
            }
        };
        if (PermissionHelper.hasPermissions(ConnectDvrBaseActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            permByLocation.run();
            return;
        }
        if (locationPermissionDialog == null) {
            locationPermissionDialog = new MessageDialog(ConnectDvrBaseActivity.this);
            locationPermissionDialog.setTitle(R.string.dr_dlg_title_get_location_permission_v2);
            locationPermissionDialog.setMessageText(R.string.dr_tps_scan_wifi_need_location_permission_v2);
        }
        // The listener is reassigned on every call so that the reused dialog runs the
        // permByLocation built for this cameraAP.
        locationPermissionDialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (locationPermissionDialog != null) {
                    locationPermissionDialog.dismiss();
                }
                if (permByLocation != null) {
                    permByLocation.run();
                }
            }
        });
        locationPermissionDialog.show();
    }
    
    // GPS未打开时先提示去打开, 回到页面后再执行
    private void runWhenGpsOn(final Runnable action) {
        // Below API M, or with GPS already on, the action runs immediately; otherwise it waits for
        // the dialog and onResume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !SysUtil.isGpsSwitchOn(this)) {
            showGpsDialog(new Runnable() {
                @Override
                public void run() {
                    // Stored just before the settings screen opens, so onResume finds it when the
                    // user comes back.
                    pendingGpsAction = action;
                }
            });
            return;
        }
        action.run();
    }
    
    /**
     * A new non-cancelable dialog is built on each call and replaces the gpsDialog reference.
     */
    private void showGpsDialog(final Runnable runnable) {
        gpsDialog = new MessageDialog(this);
        gpsDialog.setTitle(R.string.dr_need_gps_on_dlg_title);
        gpsDialog.setMessageText(R.string.dr_need_gps_on_dlg_content);
        gpsDialog.setOkText(R.string.dr_permissions_set_go);
        gpsDialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gpsDialog != null) {
                    gpsDialog.dismiss();
                }
                if (runnable != null) {
                    // Runs before gotoGpsSettings so pendingGpsAction is already set when the
                    // activity pauses.
                    runnable.run();
                }
                SysUtil.gotoGpsSettings(v.getContext());
            }
        });
        gpsDialog.setCancelable(false);
        gpsDialog.show();
    }
    
    /**
     * Turns Wi-Fi on if it is off; any Throwable is logged and swallowed, so doConnect continues
     * whatever happens here.
     */
    private void openWlan() {
        if (wlanOpener == null) {
            wlanOpener = new ContextHolder(this);
        }
        try {
            WifiManager wifiManager = (WifiManager) wlanOpener.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            boolean wifiEnabled = wifiManager.isWifiEnabled();
            DRLog.d("OpenWlanHelper", "openWlanSwitcher isWifiOpen = " + wifiEnabled);
            if (!wifiEnabled) {
                wifiManager.setWifiEnabled(true);
            }
        } catch (Throwable e) {
            DRLog.e("OpenWlanHelper", "openWlanSwitcher", e);
        }
    }
    
    /**
     * Created in onCreate; requestLocationPermission returns without calling back while this is
     * null.
     */
    protected PermissionHelper permissionHelper;
    /**
     * Only the most recent callback is kept; both the immediate path and
     * onRequestPermissionsResult invoke it through this field.
     */
    private Runnable permissionCallback;
    
    /**
     * When checkPermission returns non-zero, the permission is requested with code 8 and the
     * callback waits for onRequestPermissionsResult; when it returns 0 the callback runs at once.
     */
    public final void requestLocationPermission(Runnable callback) {
        PermissionHelper permissionHelper = this.permissionHelper;
        if (permissionHelper == null) {
            return;
        }
        permissionCallback = callback;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (permissionCallback != null) {
                    permissionCallback.run();
                }
            }
        };
        if (permissionHelper.checker.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION) != 0) {
            String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION};
            // 8: 定位权限的请求码
            permissionHelper.checker.requestPermissions(perms, 8);
            return;
        }
        runnable.run();
    }
    
    /**
     * 连接Dvr wifi.
     */
    private void doConnect(final CameraAP cameraAP) {
        DRLog.d(TAG, "doConnect cameraAP = " + cameraAP);
        // A missing AP or empty SSID is reported as ERROR_CODE_UNKNOWN through connectCallback,
        // posted to the main handler instead of being called inline, so it ends in
        // handleCameraConnectFail.
        if (cameraAP == null || TextUtils.isEmpty(cameraAP.getSSID())) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    CameraAP cameraAP = new CameraAP();
                    cameraAP.setLoginErrorcode(Constants.ERROR_CODE_UNKNOWN);
                    connectCallback.onCameraConnectFail(cameraAP);
                }
            });
            return;
        }
        
        App.setCameraSsid(cameraAP.getSSID());
        // Cancels any delayed attempt already queued, so only the latest cameraAP is retried.
        removeDelayConnectRunnable();
        openWlan();
        // 校验上次连接的时间: 断开相机wifi后至少间隔25秒, 两次连接至少间隔10秒
        if (System.currentTimeMillis() - lastLostWifiTime < 25000L) {
            DRLog.d(TAG, "doConnect need delay RECONNECT_INTERVAL_MIN_WHEN_LOST_CAMERA_WIFI");
            delayConnectRunnable.cameraAP = cameraAP;
            mainHandler.postDelayed(delayConnectRunnable,
                    25000L - (System.currentTimeMillis() - lastLostWifiTime));
            return;
        }
        // Here the delay is always the full 10000 ms: if the last connect was 8000 ms ago, the
        // retry runs 10000 ms from now. lastConnectTime changes only through recordConnectTime.
        if (System.currentTimeMillis() - lastConnectTime < 10000L) {
            DRLog.d(TAG, "doConnect need delay CONNECT_DVR_INTERVAL_MIN");
            delayConnectRunnable.cameraAP = cameraAP;
            mainHandler.postDelayed(delayConnectRunnable, 10000L);
            return;
        }
        // Registers the callback before the attempt so that results of this connect reach
        // connectCallback.
        DrSdk.addConnectCallbackList(connectCallback);
        // The Runnable passed to manualConnect shows the fail dialog with the
        // dr_dlg_connect_dvr_fail_need_close_mobile_data message and hides the loading view.
        DrSdk.manualConnect(cameraAP, new Runnable() {
            @Override
            public void run() {
                showLostConnectDialog(R.string.dr_dlg_connect_dvr_fail_need_close_mobile_data);
                closeConnectingView();
            }
        });
    }
    
    /**
     * Static, so the 10-second spacing holds across activity instances and subclasses.
     */
    private static long lastConnectTime;// 上次连接时间
    /**
     * Set when the camera reports it is occupied and in scheduleDisconnectDialog; doConnect waits
     * until 25 seconds after this moment.
     */
    private static long lastLostWifiTime;// 上次断开连接时间
    
    /**
     * One instance per activity, so removeCallbacks can find it; each scheduling overwrites its
     * cameraAP, and the last one wins.
     */
    private ConnectDvrBaseActivity.DelayConnectRunnable delayConnectRunnable = new ConnectDvrBaseActivity.DelayConnectRunnable();
    
    /**
     * A null AP counts as not missing. An empty or null scan list counts as missing; otherwise the
     * AP is missing unless a scanned entry matches its SSID by CameraAP.isSameSsid. Null entries
     * are skipped.
     */
    private boolean isCameraApMissing(CameraAP cameraAP) {
        if (cameraAP == null) {
            return false;
        }
        List<CameraAP> aps = CameraAPMonitor.getAvailableCameraAPList(this);
        if (aps == null || aps.size() <= 0) {
            return true;
        }
        for (CameraAP ap : aps) {
            if (ap == null) {
                continue;
            }
            if (CameraAP.isSameSsid(ap.getSSID(), cameraAP.getSSID())) {
                return false;
            }
        }
        return true;
    }
    
    private boolean isCameraApConnected(CameraAP cameraAP) {
        if (cameraAP == null || TextUtils.isEmpty(cameraAP.getSSID())) {
            return false;
        }
        return CameraAPMonitor.isCurrentConnectedAP(this, cameraAP.getSSID());
    }
    
    /**
     * Posted by doConnect when a throttle interval has not yet elapsed; it reruns doConnect with
     * the stored AP.
     */
    final class DelayConnectRunnable implements Runnable {
        
        com.qihoo.dr.pojo.CameraAP cameraAP;
        
        @Override
        public void run() {
            DRLog.d(TAG, "DelayConnectRunnable run");
            doConnect(cameraAP);
        }
    }
    
    private void removeDelayConnectRunnable() {
        DRLog.d(TAG, "removeDelayConnectRunnable");
        mainHandler.removeCallbacks(delayConnectRunnable);
    }
    
    /**
     * Receives DrSdk connection events for this activity; it stays registered from onStart until
     * onDestroy, including while the activity is stopped.
     */
    private CameraConnectCallback connectCallback = new CameraConnectCallback() {
        @Override
        public void onCameraConnecting() {
            DRLog.d(TAG, "onCameraConnecting " + this);
            showConnectingView();
        }
        
        @Override
        public void onCameraConnectSuccess(Camera camera) {
            DRLog.d(TAG, "onCameraConnectSuccess camera = " + camera + " " + ConnectDvrBaseActivity.this);
            closeConnectingView();
            // The persisted record is replaced with one built from the connected camera and the
            // device id, so the next connectDvrAuto starts from these credentials.
            DeviceInfoPersistenceUtils.saveDeviceInfo(ConnectDvrBaseActivity.this, new DeviceInfoPersistence(camera, HostCommunicateHelper.deviceId));
            onCameraConnected(camera);
        }
        
        @Override
        public void onCameraConnectFail(CameraAP cameraAP) {
            DRLog.d(TAG, "onCameraConnecting onCameraConnectFail cameraAP = " + cameraAP);
            handleCameraConnectFail(cameraAP);
        }
        
        @Override
        public void onCameraNotFind() {
            // Only logged; no dialog or retry follows.
            DRLog.d(TAG, "onCameraNotFind");
        }
        
        @Override
        public void onCameraDisconnected(boolean reconnecting) {
            DRLog.d(TAG, "onCameraDisconnected bReconnect = " + reconnecting);
            handleCameraDisconnected(reconnecting);
        }
        
        @Override
        public void onCameraStatusError(String errorCode) {
            DRLog.d(TAG, "onCameraStatusError errorCode = " + errorCode);
            // Only the lost-Wi-Fi error code reacts; every other status error is just logged.
            if (Constants.ERROR_CODE_LOST_WIFI_CONNECT.equals(errorCode)) {
                scheduleDisconnectDialog();
            }
        }
        
        @Override
        public void onCameraMsgArrvied(String notifyInfo, String data) {
            DRLog.d(TAG, "onCameraMsgArrvied notifyInfo = " + notifyInfo + " extra = " + data);
        }
        
    };
    
    /**
     * Empty hook; subclasses receive the camera from a successful connect here and from onStart
     * when the status is already connected.
     */
    protected void onCameraConnected(Camera camera) {
    
    }
    
    /**
     * Empty hook that receives the reconnecting flag from onCameraDisconnected.
     */
    protected void handleCameraDisconnected(boolean reconnecting) {
    
    }
    
    /**
     * After onStop, or with a null AP, the only action is to hide the loading view. Otherwise the
     * login error code picks a password prompt, a silent close or one of several error dialogs.
     */
    protected void handleCameraConnectFail(CameraAP cameraAP) {
        DRLog.e(TAG, "onCameraConnectFail cameraAP = " + cameraAP + " isActivityStop = " + activityStop);
        if (activityStop) {
            closeConnectingView();
            return;
        }
        if (cameraAP == null) {
            closeConnectingView();
            return;
        }
        String errorCode = cameraAP.getLoginErrorCode();
        int id = R.string.dr_camera_connect_fail;
        DRLog.e(TAG, "onCameraConnectFail errorCode = " + errorCode);
        switch (errorCode) {
            case Constants.ERROR_CODE_NEED_PASSWORD:
            case Constants.ERROR_CODE_INVALID_PASSWORD:
                DRLog.d(TAG, "onCameraConnectFail need input password isNeedRetryByDeviceInfoFromHost = " + retryFromHostInfo);
                // A single host retry per connectDvrAuto: the flag is cleared before
                // connectFromHostInfo, so a second password error lands in the dialog below.
                if (retryFromHostInfo) {
                    retryFromHostInfo = false;
                    connectFromHostInfo();
                    return;
                }
                closeConnectingView();
                // OK writes the typed password into the same CameraAP and calls doConnect
                // directly, bypassing the GPS and permission gates and the host lookup.
                final WifiPasswordDialog passwordDialog = new WifiPasswordDialog(this);
                passwordDialog.setTitle(R.string.dr_dlg_input_wifi_pwd_title);
                passwordDialog.tipsView.setText(R.string.dr_dlg_input_wifi_pwd_title_tips);
                final CameraAP finalCameraAP = cameraAP;
                passwordDialog.setSsid(finalCameraAP.getSSID());
                passwordDialog.setOkListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        passwordDialog.dismiss();
                        passwordDialog.getPassword();
                        finalCameraAP.setPassword(passwordDialog.getPassword());
                        doConnect(finalCameraAP);
                    }
                });
                
                passwordDialog.show();
                return;
            // Closes the loading view without showing a dialog.
            case Constants.ERROR_CODE_CAMERA_NEED_CONFORM_SELECT_NO:
                closeConnectingView();
                return;
            
            default:
                closeConnectingView();
                // When isNeedCloseMobileData is set, the loading view is closed and nothing else
                // is shown here.
                if (!cameraAP.isNeedCloseMobileData) {
                    if (Constants.ERROR_CODE_CAMERA_OCCUPIED.equals(errorCode)) {
                        // An occupied camera starts the same 25-second backoff as a lost Wi-Fi
                        // connection.
                        lastLostWifiTime = System.currentTimeMillis();
                    }
                    // Known codes show their mapped message; only an unknown code goes on to the
                    // scan and Wi-Fi-error diagnostics below.
                    id = DrConstants.errorCode2StrResID(errorCode);
                    if (R.string.error_unknown == id) {
                        if (isCameraApMissing(cameraAP)) {
                            DRLog.d(TAG, "onCameraConnectFail cameraAP.getSSID() = " + DRLog.convertSecretLog(cameraAP.getSSID()));
                            showLostConnectDialog(R.string.dr_not_scaned_camera_ap);
                        } else if (cameraAP.connectCameraWifiError == CameraAP.CONNECT_CAMERA_WIFI_ERROR_REMOVE_WIFI_CONFIG_FAIL) {
                            // 加对话框
                            cameraAP.connectCameraWifiError = CameraAP.CONNECT_CAMERA_WIFI_ERROR_NONE;
                            // The shared dialog is reconfigured only when it is not already
                            // visible, so a dialog on screen is never changed underneath the user.
                            if (connectFailDialog == null || !connectFailDialog.isShowing()) {
                                ensureConnectFailDialog();
                                connectFailDialog.setOkText(R.string.dr_permissions_set_go);
                                connectFailDialog.setOkListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (connectFailDialog != null) {
                                            connectFailDialog.dismiss();
                                        }
                                        SysUtil.gotoWlanSettings(ConnectDvrBaseActivity.this);
                                    }
                                });
                                connectFailDialog.setMessageText(R.string.dr_dlg_forget_wifi_config_tips2);
                                connectFailDialog.show();
                            }
                        } else if (cameraAP.connectCameraWifiError == CameraAP.CONNECT_CAMERA_WIFI_ERROR_SECURITY_EXCEPTION) {
                            // Same handling as above, but OK opens the write-settings permission
                            // screen instead of the WLAN settings.
                            cameraAP.connectCameraWifiError = CameraAP.CONNECT_CAMERA_WIFI_ERROR_NONE;
                            if (connectFailDialog == null || !connectFailDialog.isShowing()) {
                                ensureConnectFailDialog();
                                connectFailDialog.setOkText(R.string.dr_permissions_set_go);
                                connectFailDialog.setOkListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (connectFailDialog != null) {
                                            connectFailDialog.dismiss();
                                        }
                                        SysUtil.gotoPermissionWriteSettings(ConnectDvrBaseActivity.this);
                                    }
                                });
                                connectFailDialog.setMessageText(R.string.dr_dlg_connect_wifi_need_security_permissions);
                                connectFailDialog.show();
                            }
                        } else {
                            showLostConnectDialog(R.string.dr_camera_connect_fail);
                        }
                    } else {
                        showLostConnectDialog(id);
                    }
                }
                return;
            
        }
    }
    
    /**
     * Shared by every connection-failure dialog; created lazily with a fixed title and
     * reconfigured before each show.
     */
    MessageDialog connectFailDialog;
    
    private void ensureConnectFailDialog() {
        if (connectFailDialog == null) {
            connectFailDialog = new MessageDialog(this);
            connectFailDialog.setTitle(R.string.dr_dlg_connect_dvr_fail_title);
        }
    }
    
    /**
     * OK restarts connectDvrAuto. Cancel calls cancel(), which fires the OnCancelListener and so
     * reaches onConnectCancelled. A request made while the dialog is visible is ignored, so its
     * msgId is never shown.
     */
    private void showLostConnectDialog(int msgId) {
        DRLog.d(TAG, "showLostConnectDialog msgId = " + msgId);
        if (connectFailDialog == null || !connectFailDialog.isShowing()) {
            ensureConnectFailDialog();
            connectFailDialog.setCancelText(R.string.dr_dlg_connect_dvr_fail_cancel_btn);
            connectFailDialog.setOkText(R.string.dr_dlg_connect_dvr_fail_ok_btn);
            connectFailDialog.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (connectFailDialog != null) {
                        connectFailDialog.dismiss();
                    }
                    connectDvrAuto();
                }
            });
            connectFailDialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (connectFailDialog != null) {
                        connectFailDialog.cancel();
                    }
                }
            });
            connectFailDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onConnectCancelled();
                }
            });
            connectFailDialog.setMessageText(msgId);
            connectFailDialog.show();
        }
    }
    
    /**
     * By default, giving up on the connection closes every activity; subclasses can override this.
     */
    protected void onConnectCancelled() {
        sendCloseAllActivityBroadcast();// 通知退出应用
    }
    
    /**
     * Disconnects through App first, then lets subclasses react in onDisconnectDvr.
     */
    protected final void disconnectDvr() {
        DRLog.d(TAG, "disconnectDvr");
        App.getInstance();
        App.doDisconnectCamera();
        onDisconnectDvr();
    }
    
    protected void onDisconnectDvr() {
    
    }
    
    MessageDialog disconnectDialog;
    
    /**
     * Records the loss time first, so any doConnect in the next 25 seconds is postponed. After 600
     * ms the dialog is skipped if the activity has stopped, if shouldShowDisconnectDialog returns
     * false or if one already exists.
     */
    protected void scheduleDisconnectDialog() {
        lastLostWifiTime = System.currentTimeMillis();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activityStop) {
                    return;
                }
                if (shouldShowDisconnectDialog() && disconnectDialog == null) {
                    disconnectDialog = new MessageDialog(ConnectDvrBaseActivity.this);
                    disconnectDialog.setCancelable(false);
                    disconnectDialog.setCanceledOnTouchOutside(false);
                    disconnectDialog.setTitle(R.string.dr_dialog_camera_connect_disconnect_title);
                    disconnectDialog.setMessageVisible(true);
                    disconnectDialog.setMessageText(R.string.dr_dialog_camera_connect_disconnect_tips);
                    disconnectDialog.setCancelVisible(true);
                    disconnectDialog.setOkText(R.string.dr_dlg_connect_dvr_fail_ok_btn);
                    disconnectDialog.setOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // dismiss fires the OnDismissListener, which clears disconnectDialog
                            // before the reconnect starts.
                            disconnectDialog.dismiss();
                            ConnectDvrBaseActivity.this.connectDvrAuto();
                        }
                    });
                    disconnectDialog.setCancelText(R.string.dr_dlg_connect_dvr_fail_cancel_btn);
                    disconnectDialog.setCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            disconnectDialog.dismiss();
                            ConnectDvrBaseActivity.this.sendCloseAllActivityBroadcast();
                        }
                    });
                    disconnectDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Both the cancel and dismiss listeners null the field so that the
                            // next disconnect can build a fresh dialog.
                            disconnectDialog = null;
                        }
                    });
                    disconnectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            disconnectDialog = null;
                        }
                    });
                    disconnectDialog.show();
                }
            }
        }, 600);
    }
    
    /**
     * Hook that lets subclasses suppress the delayed disconnect dialog; the default always allows
     * it.
     */
    protected boolean shouldShowDisconnectDialog() {
        return true;
    }
    
    /**
     * With the callback cleared, host credentials that arrive later no longer start a connection.
     */
    protected final void cancelHostCallback() {
        hostCommunicator.setSsidPwdCallback(null);
    }
    
    /**
     * Bound to this activity at construction and unbound in onDestroy.
     */
    protected HostCommunicateHelper hostCommunicator = new HostCommunicateHelper(this);
    
    /**
     * Feeds the 10-second spacing check in doConnect.
     */
    public static void recordConnectTime() {
        lastConnectTime = System.currentTimeMillis();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionHelper = new PermissionHelper(this);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The deferred GPS action runs only if GPS is now on; it is dropped either way, so
        // declining in settings cancels the attempt.
        if (pendingGpsAction != null) {
            if (SysUtil.isGpsSwitchOn(this)) {
                pendingGpsAction.run();
            }
            pendingGpsAction = null;
        }
    }
    
    /**
     * True between onStop and the next onStart; while set, the loading view and failure dialogs
     * are not shown.
     */
    private boolean activityStop;

    /**
     * The dialog is created once and reused; the text is set on every call.
     */
    protected void showConnectingView() {
        DRLog.d(TAG, "showConnectingView isActivityStop = " + activityStop);
        if (activityStop) {
            return;
        }
        if (connectingDialog == null) {
            connectingDialog = new LoadingDialog(this);
            connectingDialog.setCancelable(false);
            
        }
        connectingDialog.setLoadingText(R.string.connecting_dvr);
        connectingDialog.show();
    }
    
    protected final void closeConnectingView() {
        DRLog.d(TAG, "closeConnectingView mConnectingDialog = " + connectingDialog);
        if (connectingDialog != null) {
            connectingDialog.dismiss();
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Registers again on every start; activityStop is cleared before any connect so that its
        // UI can appear.
        DrSdk.addConnectCallbackList(connectCallback);
        activityStop = false;
        // App's foreground flag ensures that automatic connecting happens only when the app moves
        // into the foreground, not on every activity start.
        if (!App.isForeground()) {
            App.setForeground(true);
            connectIfAllowed();
        }
        // 2: 已连接
        if (getConnectStatus().connectStatus == 2) {
            closeConnectingView();
            onCameraConnected(DrSdk.getCamera());
        }
    }
    
    /**
     * Auto-connects only if the subclass allows it, PluginUtils.isRunInHost is true and the status
     * is not 2.
     */
    protected final void connectIfAllowed() {
        if (canAutoConnect() && PluginUtils.isRunInHost(this) && getConnectStatus().connectStatus != 2) {
            connectDvrAuto();
        }
    }
    
    /**
     * Hook for subclasses to disable automatic connecting; the default allows it.
     */
    protected boolean canAutoConnect() {
        return true;
    }

    
    @Override
    public void onStop() {
        super.onStop();
        // Cancels any delayed connect so no attempt starts while stopped; connectCallback stays
        // registered until onDestroy.
        activityStop = true;
        removeDelayConnectRunnable();
    }
    
    /**
     * Queries the status using the persisted SSID, or null when nothing is stored.
     */
    protected final ConnectStatus getConnectStatus() {
        DeviceInfoPersistence deviceInfoPersistence = DeviceInfoPersistenceUtils.getDeviceInfo(ConnectDvrBaseActivity.this, HostCommunicateHelper.deviceId);
        DRLog.d(TAG, "getConnectStatus deviceInfoPersistence = " + deviceInfoPersistence);
        ConnectStatus connectStatus = ConnectStatusHelper
                .queryConnectStatus((deviceInfoPersistence != null ? deviceInfoPersistence.ssid : null));
        DRLog.d(TAG, "getConnectStatus connectStatus = " + connectStatus);
        return connectStatus;
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 8: 定位权限的请求码
        PermissionHelper permissionHelper = this.permissionHelper;
        // Only the location request (code 8) is handled, and only once permissionHelper exists.
        if (requestCode == 8 && permissionHelper != null) {
            Runnable callback = new Runnable() {
                @Override
                public void run() {
                    if (permissionCallback != null) {
                        permissionCallback.run();
                    }
                }
            };
            // Empty permission or result arrays are ignored, so permissionCallback does not run
            // for that request; otherwise PermissionResultRunnable is posted to the main looper
            // together with the callback.
            if (permissions != null && permissions.length > 0 && grantResults != null && grantResults.length > 0) {
                new Handler(Looper.getMainLooper()).post(new PermissionResultRunnable(permissionHelper, requestCode, grantResults, callback));
            }
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from DrSdk, then unbinds the host service so that host callbacks stop.
        DrSdk.removeConnectCallbackList(connectCallback);
        if (hostCommunicator != null) {
            hostCommunicator.unbindService();
        }
    }
}
