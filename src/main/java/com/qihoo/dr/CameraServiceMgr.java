/*
 * Keeps one process-wide manager for the phone's link to a camera. connect starts a connection
 * attempt to a camera access point. login then builds a command connection, probes the camera,
 * copies its device info into the Camera and registers a state listener. logout or setCamera(null)
 * releases that connection. The manager is itself the connection's ResultCallback, so onResult and
 * onFinish turn connection events into messages on the SDK's connector handler. The public fields
 * context, cloudCameraStore and cancelLogin are not initialized here, and context is needed before
 * any connector is built.
 */
package com.qihoo.dr;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.dr.camera.CameraStatus;
import com.qihoo.dr.connector.ResultCallback;
import com.qihoo.dr.connector.StateListener;
import com.qihoo.dr.connector.cam511.CommandConnection;
import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.connector.j511.connectivity.CmdChannel;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.pojo.Constants;
import com.qihoo.dr.pojo.DeviceInfo;
import com.qihoo.dr.pojo.ErrorResponse;
import com.qihoo.dr.pojo.LoginResponse;
import com.qihoo.dr.pojo.RemoteControlAction;
import com.qihoo.dr.pojo.RemoteControlResponse;
import com.qihoo.dr.pojo.Result;
import com.qihoo.dr.sdkAuthentication.SdkAuthenticationHelper;
import com.qihoo.dr.utils.DRLog;

public class CameraServiceMgr implements ResultCallback {
    private static CameraServiceMgr instance;
    /**
     * Active command connection. It is null until login or resetConnector builds one, and
     * setCamera(null) sets it back to null after releasing it. isLoggedIn and sendRemoteControl
     * both treat null as not connected.
     */
    public com.qihoo.dr.connector.CameraConnector connector;

    private long lastActionTime = 0;

    public CloudCameraStore cloudCameraStore;

    private long lastCheckTime = 0;

    public Context context;

    /**
     * Checked between login steps: setting it true makes login return ERROR_CODE_CANCEL_LOGIN at
     * its next checkpoint. connect clears it.
     */
    public boolean cancelLogin;

    /**
     * Pending connection attempt started by connect. disconnect cancels and drops it before a new
     * one is made.
     */
    private CameraConnector cameraConnector = null;

    /**
     * cameraId是当前连接上的camera id
     */
    public String cameraId;
    public Camera camera;
    /**
     * When true, isLoggedIn reports false and onFinish posts no disconnect message. login and
     * forgetWifi reset it to false.
     */
    public boolean ignoreDisconnect = false;

    /**
     * Lazily creates the single shared instance on the first call, taking the class lock only
     * while it is still null.
     */
    public static CameraServiceMgr getInstance() {
        if (instance == null) {
            synchronized (CameraServiceMgr.class) {
                if (instance == null) {
                    instance = new CameraServiceMgr();
                }
            }
        }
        return instance;
    }

    /**
     * Maps a model string to a numeric type, then builds a CommandConnection. R50 and J501 (types
     * 0 and 1) get a null context. Every other model gets the manager's context, including J501C
     * (type 5) and unknown models that leave type at -1. model must not be null, since a switch on
     * a null String throws NullPointerException.
     */
    public static com.qihoo.dr.connector.CameraConnector getConnectorByModel(String model) {
        DRLog.d("CameraServiceMgr", "getIConnectorByModel model = " + model);
        int type = -1;
        switch (model) {
            case "R50":
                type = 0;
                break;
            case "J501":
                type = 1;
                break;
            case "J511": {
                type = 2;
            }
            break;
            case "J521": {
                type = 3;
            }
            break;
            case "J631": {
                type = 7;
            }
            break;
            case "J632": {
                type = 8;
            }
            break;
            case "J633": {
                type = 9;
            }
            break;
            case "J701": {
                type = 10;
            }
            break;
            case "J501C": {
                type = 5;
            }
            break;
            case "J511C":{
                type = 4;
            }
            break;
            case "J521P":{
                type = 6;
            }
            break;
        }
        switch (type){
            case 0:
            case 1:
                return new CommandConnection(null);
            default:
                return new CommandConnection(CameraServiceMgr.getInstance().context);
        }
    }

    /**
     * Clears any cancel request and cancels the previous attempt through disconnect, so only one
     * attempt exists at a time. It then starts a manual connect for cameraAP, hands runnable to
     * the new attempt, and returns whatever manualConnect reports.
     */
    public final boolean connect(Handler handler, CameraAP cameraAP, Runnable runnable) {
        cancelLogin = false;
        disconnect();
        cameraConnector = new CameraConnector(this, runnable);
        return cameraConnector.manualConnect(handler, cameraAP);
    }


    /**
     * Always returns true, and does nothing when no attempt is pending. The command connection in
     * connector is left untouched.
     */
    public final boolean disconnect() {
        if (cameraConnector != null) {
            cameraConnector.cancelConnect();
            cameraConnector = null;
        }
        return true;
    }

    /**
     * Re-enables disconnect notifications, then asks a new CameraAPMonitor to forget and
     * reassociate the given network, returning its result.
     */
    public final boolean forgetWifi(String ssid) {
        ignoreDisconnect = false;
        CameraAPMonitor monitor = new CameraAPMonitor(context);
        return monitor.forgetAndReassociateWifi(ssid);
    }


    /**
     * Logged in means all of these hold: notifications are not suppressed, a command connection
     * exists, cameraId is non-empty and a Camera is set. logout clears the last two.
     */
    public final boolean isLoggedIn() {
        if (ignoreDisconnect) {
            return false;
        }

        if (connector == null) {
            return false;
        }
        return cameraId != null && !cameraId.equals("") && camera != null;

    }

    /**
     * Afterwards isLoggedIn returns false, because cameraId and camera are null and
     * setCamera(null) has released the connector.
     */
    public final void logout() {
        DRLog.d("CameraServiceMgr", "202105071425logout");
        cameraId = null;
        setCamera(null);
        DrSdk.clearProcessBindNetWork();
    }

    /**
     * Storing null doubles as teardown: it releases the current connector and nulls it, ending the
     * command link. A non-null camera only logs its details.
     */
    public final void setCamera(Camera camera) {
        this.camera = camera;
        if (camera != null) {
            DRLog.d("CameraServiceMgr", "setCamera camera = " + camera.toString());
            DRLog.d("CameraServiceMgr", "setCamera camera model = " + camera.getModel());
        }
        if (camera == null && connector != null) {
            connector.release();
            connector = null;
        }
    }


    /**
     * Recreates the command channel lock, then releases the connector, logging any failure instead
     * of throwing. connector is not nulled here, so callers that keep using the manager must
     * replace it, as resetConnector does.
     */
    public final void uninit() {
        DRLog.d("CameraServiceMgr", "uninit");
        CmdChannel.recreateLock();
        try {
            if (connector != null) {
                connector.release();
            }
        } catch (Throwable t) {
            DRLog.e("CameraServiceMgr", "uninit", t);
        }
    }

    /**
     * Tears down through uninit, then opens a new CommandConnection with the SDK's HTTP client and
     * registers this manager as its callback. login calls it before probing and again before
     * reading device info, so each step starts on a fresh connection.
     */
    private void resetConnector() {
        uninit();
        connector = new CommandConnection(context);
        connector.connect(DrSdk.getHttpClient(), this);
    }

    /**
     * Runs synchronously and returns a LoginResponse on every path, reporting failures as status
     * plus error code rather than as exceptions. Which of two paths runs depends on whether the
     * camera ID is a J501 SSID.
     */
    public final LoginResponse login(CameraStatus camera, CameraAP cameraAP, StateListener stateListener) {
        ignoreDisconnect = false;
        // First cancel checkpoint. The same check repeats after each connection step, so a cancel
        // set while login runs takes effect at the next one.
        if (isCancelLogin()) {
            DRLog.d("CameraServiceMgr", "loginCamera isCancelLogin = true 1");

            LoginResponse response = new LoginResponse();
            response.setResultStatus(Result.Result_Fail);
            response.errorCode = Constants.ERROR_CODE_CANCEL_LOGIN;
            return response;

        }
        DRLog.d("CameraServiceMgr", "loginCamera start BuildConfig.SUPPORT_J511 = true currentThread = " + Thread.currentThread());
        if (!DrConstants.isJ501Ssid(camera.getCameraID())) {
            DRLog.d("CameraServiceMgr", "loginCamera !DrConstants.isJ501Ssid(camera.getCameraID())");
            LoginResponse response;
            try {
                resetConnector();
                // A failed probe ends login with the probe's status and code, except a socket
                // error, which is let through to the info request. Any Throwable here, such as a
                // null probe result or a null errorCode, is only logged and login continues.
                ErrorResponse errorResponse = connector.probeCamera(camera);
                if (errorResponse.getResultStatus() != Result.Result_OK && !errorResponse.errorCode.equals(Constants.ERROR_CODE_SOCKET_ERROR)) {
                    response = new LoginResponse();
                    response.setResultStatus(errorResponse.getResultStatus());
                    response.errorCode = errorResponse.errorCode;
                    return response;
                }
            } catch (Throwable t) {
                DRLog.e("CameraServiceMgr", "checkConnect " + t);
            }

            // Second fresh connection, so device info is requested on a connector the probe did
            // not use.
            resetConnector();
            if (isCancelLogin()) {
                DRLog.d("CameraServiceMgr", "loginCamera isCancelLogin = true 2");

                response = new LoginResponse();
                response.setResultStatus(Result.Result_Fail);
                response.errorCode = Constants.ERROR_CODE_CANCEL_LOGIN;
                return response;

            }
            DeviceInfo cameraInfo = connector.getCameraInfo(camera);
            // Only an OK info response fills the camera. A null or non-OK response returns
            // Result_Fail with code -10005.
            if (cameraInfo != null && cameraInfo.getResultStatus().equals(Result.Result_OK)) {
                // mac, sn, btStatus and imei overwrite the camera's values only when non-empty, so
                // a blank field keeps the old value. The fields further down are copied
                // unconditionally.
                String mac = cameraInfo.mac;
                if (!TextUtils.isEmpty(mac)) {
                    camera.setMAC(mac);
                }
                String sn = cameraInfo.sn;
                if (!TextUtils.isEmpty(sn)) {
                    camera.setSn(sn);
                }
                String btStatus = cameraInfo.btStatus;
                if (!TextUtils.isEmpty(btStatus)) {
                    camera.setBluetoothStatus(btStatus);
                }
                String imei = cameraInfo.imei;
                if (!TextUtils.isEmpty(imei)) {
                    camera.setImei(imei);
                }
                String rearTips = cameraInfo.rearTips;
                // recording is true only when rearTips is "on" in any letter case: "ON" gives
                // true, while "off" or an empty value gives false.
                camera.recording = !TextUtils.isEmpty(rearTips) && rearTips.equalsIgnoreCase("on");
                camera.gpsState = cameraInfo.gpsStatus;
                camera.edogState = cameraInfo.edogStatus;
                camera.edogVer = cameraInfo.edogVersion;
                camera.edogType = cameraInfo.edogType;
                camera.protocolVer = cameraInfo.protocolVer;
                camera.needBind = cameraInfo.needBind;
                camera.captureVideo = cameraInfo.captureVideo;
                camera.capturePhoto = cameraInfo.capturePhoto;
                camera.peccancyVideo = cameraInfo.peccancyVideo;
                camera.guardVideo = cameraInfo.guardVideo;
                camera.productType = cameraInfo.productType;
                camera.rearVideo = cameraInfo.rearVideo;
                camera.iccid = cameraInfo.iccid;
                camera.simStatus = cameraInfo.simStatus;
                camera.timelapse = cameraInfo.timelapse;
                camera.gyrogps = cameraInfo.gyrogps;
                camera.rtdata = cameraInfo.rtdata;
                camera.channel = cameraInfo.channel;
                camera.setVerCode(cameraInfo.versionCode);
                // productVer is stored as the model on the Camera and, when one is passed, on the
                // CameraAP.
                camera.setModel(cameraInfo.productVer);


                if (cameraAP != null) {
                    cameraAP.setModel(cameraInfo.productVer);
                }

                // The channel reported by the camera must pass the SDK authentication check.
                // Otherwise login fails with code -100002 before any listener is registered.
                if (!SdkAuthenticationHelper.checkChannelNo(context, camera.getChannel())) {
                    DRLog.d("CameraServiceMgr", "loginCamera checkChanelNo fail");
                    response = new LoginResponse();
                    response.setResultStatus(Result.Result_Fail);
                    response.errorCode = "-100002";
                    return response;

                } else {

                    if (isCancelLogin()) {
                        DRLog.d("CameraServiceMgr", "loginCamera isCancelLogin = true 3");

                        response = new LoginResponse();
                        response.setResultStatus(Result.Result_Fail);
                        response.errorCode = Constants.ERROR_CODE_CANCEL_LOGIN;
                        return response;

                    }
                    // Success path: the response from registering the listener is returned as the
                    // login result.
                    return connector.registerListener(camera, stateListener);
                }
            } else {
                response = new LoginResponse();
                response.setResultStatus(Result.Result_Fail);
                response.errorCode = "-10005";
                return response;

            }
        } else {
            // J501-SSID path. It replaces the connector without uninit, so the command channel
            // lock is not recreated, and it skips the probe, the device info and the channel
            // check.
            if (connector != null) {
                connector.release();
            }
            connector = new CommandConnection(context);
            connector.connect(DrSdk.getHttpClient(), this);
            if (isCancelLogin()) {
                DRLog.d("CameraServiceMgr", "loginCamera isCancelLogin = true 4");

                LoginResponse response = new LoginResponse();
                response.setResultStatus(Result.Result_Fail);
                response.errorCode = Constants.ERROR_CODE_CANCEL_LOGIN;
                return response;

            }
            return connector.registerListener(camera, stateListener);
        }
    }

    /**
     * Returns null when no command connection exists. A LOGOUT action is executed first and then
     * logout releases the connector, so its response is returned after the link is gone.
     */
    public final RemoteControlResponse sendRemoteControl(RemoteControlAction action) {
        if (connector == null) {
            return null;
        }
        RemoteControlResponse result = connector.executeAction(action);
        if (action == RemoteControlAction.LOGOUT) {
            logout();
        }
        return result;
    }

    /**
     * 在后台保存云摄像头记录
     */
    public final boolean saveCloudCamera(final String cameraId, final String cameraName, final String password) {
        // Saving runs on an AsyncTask and the method returns true at once, so the result of
        // saveCameras is discarded. cloudCameraStore must be non-null by the time the background
        // task runs.
        new AsyncTask() {
            @Override
            public final Object doInBackground(Object[] objects) {
                return cloudCameraStore.saveCameras(cameraId, cameraName, password);
            }
        }.execute();
        return true;
    }

    /**
     * Reports a lost connection. Unless ignoreDisconnect is set, and only when the connector
     * handler exists, it posts message 4100 carrying ERROR_CODE_LOST_WIFI_CONNECT.
     * handleNetConnectException reuses this path.
     */
    @Override
    public final void onFinish() {
        DRLog.d("CameraServiceMgr", "onDisconnected");
        if (!ignoreDisconnect) {
            Handler handler = DrSdk.getCameraConnectorHandler();
            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.what = 4100;
                msg.obj = Constants.ERROR_CODE_LOST_WIFI_CONNECT;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Treats a network error as a disconnect only when a camera is set and the phone is no longer
     * on the access point named after that camera. Otherwise it returns without notifying.
     */
    public final void handleNetConnectException() {
        DRLog.d("CameraServiceMgr", "onNetConnectException");
        Camera current = camera;
        if (current == null) {
            return;
        }
        CameraAPMonitor monitor = new CameraAPMonitor(context);

        String cameraDevice = current.getName();
        if (CameraAPMonitor.isCurrentConnectedAP(context, cameraDevice)) {
            return;
        }

        onFinish();

    }

    /**
     * Forwards each connector result to the connector handler as message 4102, with the result
     * string as obj and the Bundle as data. The result is dropped when no handler exists.
     */
    @Override
    public final void onResult(String result, Bundle data) {
        Handler handler = DrSdk.getCameraConnectorHandler();
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = 4102;
            msg.obj = result;
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    /**
     * Logs cancelLogin on every read, so each login checkpoint shows up in the log.
     */
    private boolean isCancelLogin() {
        DRLog.d("CameraServiceMgr", "isCancelLogin isCancelLogin = " + cancelLogin);
        return cancelLogin;
    }

}
