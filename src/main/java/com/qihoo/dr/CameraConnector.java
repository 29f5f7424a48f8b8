/*
 * Drives one connection session to a camera's Wi-Fi access point and the login that follows.
 * manualConnect starts a worker thread with its own Looper and a ConnectHandler, and the base
 * monitor's scan-result, connect and password-error callbacks become worker messages, as do the
 * two 30-second timeouts, so their handling runs in order on that one thread. Candidate access
 * points are tried one at a time from candidateAPList: each is scanned for, joined, then logged
 * into. The outcome reaches the caller as a message on the UI handler. The session ends in
 * resetConnect, which drops the UI handler, quits the worker Looper and clears all per-session
 * state; cancelConnect sets a flag and posts that reset.
 */
package com.qihoo.dr;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.dr.camera.CameraStatus;
import com.qihoo.dr.connector.StateListener;
import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.pojo.Constants;
import com.qihoo.dr.pojo.ErrorResponse;
import com.qihoo.dr.pojo.LoginResponse;
import com.qihoo.dr.pojo.Result;
import com.qihoo.dr.utils.DRLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class CameraConnector extends CameraAPMonitor
{
    /**
     * Guards workerHandler, which the worker thread sets and clears and callback and timer threads
     * read; every access to workerHandler in this class holds it.
     */
    final Object handlerLock = new Object();
    /**
     * Guards uiHandler between getUiHandler and setUiHandler, which are called from both the
     * caller's thread and the worker thread.
     */
    private final Object uiHandlerLock = new Object();
    private CameraServiceMgr host = null;
    /**
     * Written from the caller's thread by cancelConnect and read on the worker thread through
     * isCancelled.
     */
    private boolean cancelled;
    private CloudCameraStore localCameraStore = null;
    /**
     * Access points still to try, consumed from the front by connectNextAP; null means no scan
     * result has been taken yet, which the 151 scan-timeout check relies on.
     */
    List<CameraAP> candidateAPList = null;
    private CameraAP loginCameraAP;
    /**
     * The access point currently being joined or logged into; callbacks for other SSIDs are
     * ignored by comparing against it, and its error code is what the caller sees in a failure
     * report.
     */
    CameraAP connectingAP = null;
    /**
     * Set around the loginCamera call in the 102 case, which starts a login only while it is
     * false.
     */
    private boolean isLogining = false;
    /**
     * READY until scan results are accepted, ING while an AP is being tried, FINISH once the
     * session is over; the 102, 103 and 147 cases act only in ING, and doScanWifiSuccess only in
     * READY.
     */
    private CONNECT_STATE connectState = CONNECT_STATE.READY;
    /**
     * Each timer posts its timeout message every 30 seconds until cancelled; both are cancelled by
     * their setter when passed false and by resetConnect.
     */
    private Timer scanTimeoutTimer = null;
    private Timer connectTimeoutTimer = null;
    /**
     * Handler on the worker thread's Looper; null before the thread sets it and after the Looper
     * quits, and while null every post is discarded.
     */
    Handler workerHandler = null;
    /**
     * Created on first use by connectNextAP and reused for later candidates; it runs a scan for
     * one SSID before each join.
     */
    private SingleCameraAPMonitor wifiConnector;
    private Handler uiHandler = null;
    /**
     * Passed on to connectCameraAP for each join attempt.
     */
    private Runnable finishCallback;

    /**
     * Handed to host.login; the confirmation request it forwards as 4102 is the same message the
     * 102 case sends when login itself ends with that error code.
     */
    private StateListener loginCallback = new StateListener()
    {
        @Override
        public final void onStateChanged(LoginResponse loginResponse)
        {
            DRLog.i("CameraConnector", "mLoginCallback onLoginBlockError loginResponse = " + loginResponse);
            if ((loginResponse != null) && loginResponse.errorCode.equals(Constants.ERROR_CODE_CAMERA_NEED_CONFORM)) {
                notifyUi(4102, "first_connect_confirm");
            }
        }
    };

    /**
     * Sends a message to the caller's UI handler; if none is set, for example after cancelConnect
     * or resetConnect, the message is dropped without error, and a failed send is only logged.
     */
    private void notifyUi(int msgWhat, Object msgObject)
    {
        Handler handlerUI = getUiHandler();

        DRLog.d("CameraConnector", "notifyUI handlerUI = " + handlerUI + " msgObject = " + msgObject);
        if (handlerUI == null) {
            return;
        }
        Message msg = uiHandler.obtainMessage();
        msg.what = msgWhat;
        msg.obj = msgObject;
        try {
            uiHandler.sendMessage(msg);
        } catch (Exception e) {
            DRLog.e("CameraConnector", "notifyUI", e);
        }
    }

    /**
     * Queues a message for ConnectHandler; if the worker Looper has not started or has already
     * quit, the message is discarded, so late timer or Wi-Fi callbacks after a reset do nothing.
     */
    private void postWorkerMessage(int msgWhat, Object msgObject)
    {
        synchronized (handlerLock) {
            if (workerHandler != null) {
                Message msg = workerHandler.obtainMessage();
                msg.what = msgWhat;
                msg.obj = msgObject;
                try {
                    workerHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Looper.quit discards messages still queued, and clearing workerHandler under the same lock
     * turns later posts into no-ops; returns true on every path.
     */
    private boolean quitWorkerLooper()
    {
        synchronized (handlerLock) {
            if (workerHandler != null) {
                try {
                    workerHandler.getLooper().quit();
                } catch (Exception e) {
                }
                workerHandler = null;
            }
        }
        return true;
    }

    /**
     * Replaces any running scan-timeout timer; with true, a new one posts 151 after 30 seconds and
     * every 30 seconds after that, and the 151 case cancels it when it handles the message.
     */
    private void setScanTimer(boolean bStart)
    {
        Timer timer = scanTimeoutTimer;
        if (timer != null) {
            timer.cancel();
            scanTimeoutTimer = null;
        }
        if (bStart) {
            try {
                scanTimeoutTimer = new Timer();
                scanTimeoutTimer.schedule(new TimerTask() {
                    @Override
                    public final void run() {
                        postWorkerMessage(151, null);
                    }
                }, 30000, 30000);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same pattern as setScanTimer for the join timeout; the SSID rides in the 147 message so the
     * handler can tell whether the timeout still belongs to the AP being joined.
     */
    private void setCheckConnectWifiFailTimer(boolean bStart, final String ssid)
    {
        DRLog.d("CameraConnector", "setCheckConnectWifiFailTimer bStart = " + bStart + " ssid = "
                + DRLog.convertSecretLog(ssid));
        Timer timer = connectTimeoutTimer;
        if (timer != null) {
            timer.cancel();
            connectTimeoutTimer = null;
        }
        if (bStart) {
            connectTimeoutTimer = new Timer();
            connectTimeoutTimer.schedule(new TimerTask() {
                @Override
                public final void run() {
                    postWorkerMessage(147, ssid);
                }
            }, 30000, 30000);
        }
    }

    /**
     * Worker-thread state machine for the session; every Wi-Fi callback, timeout and reset arrives
     * here as a message and is handled one at a time.
     */
    static final class ConnectHandler extends Handler
    {
        /**
         * Holds the connector weakly, so messages still queued do not keep it reachable.
         */
        private final WeakReference<CameraConnector> connectorRef;

        public ConnectHandler(CameraConnector connector)
        {
            this.connectorRef = new WeakReference(connector);
        }

        @Override
        public final void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            try {
                CameraConnector connector = (CameraConnector) connectorRef.get();
                // Once cancelConnect has set the flag, every queued message but the reset (100) is
                // dropped here.
                if (connector.isCancelled() && (msg.what != 100)) {
                    DRLog.d("CameraConnector", "handleMessage isCancel() = true");
                    return;
                }

                Object msgObject;
                CameraAP cameraAP;
                LoginResponse loginResponse;
                Object cameraInfo;
                // Worker codes are 100 reset, 101 scan results, 102 AP joined, 103 wrong Wi-Fi
                // password, 147 join timeout and 151 scan timeout; any exception, including a
                // failed cast, is logged by the catch below and that message is dropped.
                switch (msg.what) {
                    case 100:
                        connector.resetConnect();
                        break;
                    case 101:
                        // When no stored camera is in range, this list object itself becomes
                        // candidateAPList, so later removals change it.
                        List<CameraAP> scanResult = (List) msg.obj;

                        connector.doScanWifiSuccess(scanResult);
                        break;
                    case 103:
                        cameraAP = (CameraAP) msg.obj;
                        // Only a password error for the AP currently being joined in state ING
                        // counts; a late callback for an earlier AP is ignored.
                        if ((CONNECT_STATE.ING == connector.connectState)
                                && (connector.connectingAP != null)
                                && (connector.connectingAP.getSSID().equals(cameraAP.getSSID())))
                        {
                            connector.setCheckConnectWifiFailTimer(false, cameraAP.getSSID());
                            DRLog.e("zzz", "doConnectWifiPasswordError, ssid: " + DRLog.convertSecretLog(cameraAP.getSSID()));
                            // The invalid-password code stays on this AP, so if it was the last
                            // candidate, connectNextAP reports it to the UI in a 4098 message.
                            connector.connectingAP.setLoginErrorcode(Constants.ERROR_CODE_INVALID_PASSWORD);
                            connector.connectNextAP();
                        }
                        break;
                    case 102:
                        cameraAP = (CameraAP) msg.obj;
                        if ((CONNECT_STATE.ING == connector.connectState)
                                && (connector.connectingAP != null)
                                && (connector.connectingAP.getSSID().equals(cameraAP.getSSID())))
                        {
                            // The IP comes from the connected callback; loginCamera uses it as the
                            // camera address.
                            connector.connectingAP.setIP(cameraAP.getIp());
                            connector.setCheckConnectWifiFailTimer(false, cameraAP.getSSID());
                            DRLog.e("zzz", "doConnectWifiSuccess......, ssid: " + DRLog.convertSecretLog(cameraAP.getSSID()) + ", mIsLoging: " + connector.isLogining);
                            if (!connector.isLogining) {
                                connector.isLogining = true;
                                DRLog.e("zzz", "doConnectWifiSuccess start login, ssid: " + DRLog.convertSecretLog(cameraAP.getSSID()));
                                DRLog.d("connectFW wifi   Success", "time:" + System.currentTimeMillis() / 1000L);
                                msgObject = connector.connectingAP;
                                DRLog.d("connectFW Camera   start", "time:" + System.currentTimeMillis() / 1000L);
                                ((CameraAP) msgObject).setCancelConformDlg(false);
                                connector.isLogining = true;
                                // loginCamera blocks this thread, so later messages, including the
                                // reset posted by cancelConnect, wait until it returns;
                                // cancellation is seen through the flag instead.
                                cameraInfo = connector.loginCamera((CameraAP) msgObject);
                                connector.isLogining = false;
                                // A cancel during login ends the session here without any UI
                                // message, since cancelConnect has already cleared the UI handler.
                                if (connector.isCancelled()) {
                                    DRLog.d("CameraConnector", "loginCamera isCancel = true");
                                    connector.resetConnect();
                                    return;
                                }
                                // On success the camera goes to the UI as 4097, and the remaining
                                // candidates are cleared together with connectingAP, so
                                // connectNextAP finds an empty list and ends the session without a
                                // 4098.
                                if ((cameraInfo instanceof Camera)) {
                                    DRLog.e("CameraConnector", "login success, mHandler");
                                    Camera myCamera = (Camera) cameraInfo;
                                    myCamera.connectCameraWifiError = ((CameraAP) msgObject).connectCameraWifiError;
                                    connector.notifyUi(4097, cameraInfo);
                                    connector.connectingAP = null;
                                    if (connector.candidateAPList != null) {
                                        connector.candidateAPList.clear();
                                    }
                                    connector.connectNextAP();
                                }
                                else {
                                    // When the AP's cancel-confirm flag was set during login, the
                                    // session is reset and no result message is sent.
                                    if (((CameraAP) msgObject).getCancelConformDlg()) {
                                        connector.resetConnect();
                                        return;
                                    }

                                    loginResponse = (LoginResponse) cameraInfo;
                                    DRLog.e("CameraConnector", "login error: " + loginResponse.errorCode);
                                    // This branch sends 4102 and clears connectingAP before
                                    // finishing, so no 4098 follows it.
                                    if (loginResponse.errorCode.equals(Constants.ERROR_CODE_CAMERA_NEED_CONFORM)) {
                                        DRLog.i("CameraConnector", "login, camera need conform.");
                                        connector.notifyUi(4102, "first_connect_confirm");
                                        connector.connectingAP = null;
                                        if (connector.candidateAPList != null) {
                                            connector.candidateAPList.clear();
                                        }
                                        connector.connectNextAP();
                                    }
                                    else if (loginResponse.errorCode.equals(Constants.ERROR_CODE_CAMERA_NEED_CONFORM_SELECT_NO)) {
                                        // This and the next three branches end the session the
                                        // same way: release the host, record the code on the AP,
                                        // send 4098 with that AP, then clear the list and
                                        // connectingAP so connectNextAP only resets.
                                        DRLog.i("CameraConnector", "login, ERROR_CODE_CAMERA_NEED_CONFORM_SELECT_NO");
                                        connector.releaseHost();
                                        ((CameraAP) msgObject).setLoginErrorcode(loginResponse.errorCode);
                                        connector.notifyUi(4098, msgObject);
                                        connector.connectingAP = null;
                                        if (connector.candidateAPList != null) {
                                            connector.candidateAPList.clear();
                                        }
                                        connector.connectNextAP();
                                    }
                                    else if (loginResponse.errorCode.equals(Constants.ERROR_CODE_NO_WIFI_MAC)) {
                                        DRLog.i("CameraConnector", "login, ERROR_CODE_NO_WIFI_MAC");
                                        connector.releaseHost();
                                        ((CameraAP) msgObject).setLoginErrorcode(loginResponse.errorCode);
                                        connector.notifyUi(4098, msgObject);
                                        connector.connectingAP = null;
                                        if (connector.candidateAPList != null) {
                                            connector.candidateAPList.clear();
                                        }
                                        connector.connectNextAP();
                                    }
                                    else if (loginResponse.errorCode.equals(Constants.ERROR_CODE_CAMERA_OCCUPIED)) {
                                        DRLog.i("CameraConnector", "login, ERROR_CODE_CAMERA_OCCUPIED");
                                        connector.releaseHost();
                                        ((CameraAP) msgObject).setLoginErrorcode(loginResponse.errorCode);
                                        connector.notifyUi(4098, msgObject);
                                        connector.connectingAP = null;
                                        if (connector.candidateAPList != null) {
                                            connector.candidateAPList.clear();
                                        }
                                        connector.connectNextAP();
                                    }
                                    else if (loginResponse.errorCode.equals(Constants.ERROR_CODE_CAMERA_EMERGENCY_VIDEO)
                                            || loginResponse.errorCode.equals(Constants.ERROR_CODE_CANT_CONNECT_WHEN_PARKINGMODE))
                                    {
                                        DRLog.i("CameraConnector", "login, -52 or -42");
                                        connector.releaseHost();
                                        ((CameraAP) msgObject).setLoginErrorcode(loginResponse.errorCode);
                                        connector.notifyUi(4098, msgObject);
                                        connector.connectingAP = null;
                                        if (connector.candidateAPList != null) {
                                            connector.candidateAPList.clear();
                                        }
                                        connector.connectNextAP();
                                    }
                                    else
                                    {
                                        // For any other login error the host is released,
                                        // ignoreDisconnect is set on it, this network is
                                        // forgotten, and the next candidate is tried with the list
                                        // kept; with candidates A and B, if A fails here B is
                                        // tried, and if B then fails the 4098 carries B.
                                        connector.releaseHost();
                                        connector.host.ignoreDisconnect = true;
                                        connector.forgetWifi(((CameraAP) msgObject).getSSID());
                                        ((CameraAP) msgObject).setLoginErrorcode(loginResponse.errorCode);
                                        connector.connectNextAP();
                                    }
                                }
                            }
                        }
                        break;
                    case 147: {
                        String connectingSSID = (String) msg.obj;
                        DRLog.d("CameraConnector", "doCheckConnectWifitFail ssid = " + DRLog.convertSecretLog(connectingSSID)
                                + " mConnectingCameraAP = " + connector.connectingAP
                                + " getConnectState = " + connector.connectState);

                        // The timeout counts only if the AP it was started for is still the one
                        // being joined in state ING.
                        boolean bTimeout = (connectingSSID != null)
                                && (connector.connectingAP != null)
                                && (connector.connectingAP.getSSID() != null)
                                && (connector.connectingAP.getSSID().equals(connectingSSID))
                                && (CONNECT_STATE.ING == connector.connectState);

                        if (bTimeout) {
                            DRLog.d("CameraConnector", "doCheckConnectWifitFail timeout !!!!");
                        }
                        String curAP = (connector.connectingAP == null) ? "" : connector.connectingAP.getSSID();
                        DRLog.e("CameraConnector", "doCheckConnectWifitFail, bTimeout: " + bTimeout + ", last ap: "
                                + DRLog.convertSecretLog(connectingSSID) + ", cur ap: " + DRLog.convertSecretLog(curAP));
                        // The timer is cancelled whether or not the timeout still applies; only a
                        // valid timeout moves on to the next candidate.
                        connector.setCheckConnectWifiFailTimer(false, connectingSSID);
                        if (bTimeout) {
                            connector.connectNextAP();
                        }
                        break;
                    }
                    case 151: {
                        // A scan timeout counts only while still in READY with no scan result
                        // taken yet.
                        boolean bTimeout = (CONNECT_STATE.READY == connector.connectState) && (connector.candidateAPList == null);

                        DRLog.e("zzz", "doCheckScanWifiFail, bTimeout: " + bTimeout);
                        connector.setScanTimer(false);
                        if (bTimeout) {
                            // The empty list flows through 101 to doScanWifiSuccess, which sends
                            // 4099 and ends the session.
                            connector.onAPScanResultsAvailable(new ArrayList());
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                DRLog.e("CameraConnector", "ThreadHandler.handleMessage", e);
            }
        }
    }

    /**
     * Session phase kept in connectState; FINISH is set by connectNextAP when candidates run out,
     * by resetConnect, and by startAutoConnect when no scan can start.
     */
    enum CONNECT_STATE {
        READY, ING, FINISH;
    }

    /**
     * The camera store is built from the host's context; doScanWifiSuccess uses it to prefer
     * access points whose SSIDs it holds.
     */
    public CameraConnector(CameraServiceMgr host, Runnable finish)
    {
        super(host.context);

        this.host = host;
        this.localCameraStore = new CloudCameraStore(host.context);
        this.finishCallback = finish;
    }

    /**
     * Starts a session on a new thread and returns true at once, so whether it started is reported
     * only through the UI handler, as a 4098 when nothing could start; a null cameraAP asks for
     * automatic selection from a scan, otherwise only that AP is tried.
     */
    public final boolean manualConnect(Handler uiHandler, final CameraAP cameraAP)
    {
        DRLog.d("CameraConnector", "manualConnect cameraAP = " + cameraAP);

        setUiHandler(uiHandler);

        final Runnable finish = this.finishCallback;

        DRLog.d("CameraConnector", "runConnect cameraAP = " + cameraAP);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isStartConnect = false;
                // Looper.prepare must come before creating ConnectHandler so that the handler
                // binds to this thread's Looper; messages posted before Looper.loop below stay
                // queued until it runs.
                Looper.prepare();
                ConnectHandler mWorkerHandler = new ConnectHandler(CameraConnector.this);
                synchronized (handlerLock) {
                    workerHandler = mWorkerHandler;
                }

                if (cameraAP == null) {
                    isStartConnect = startAutoConnect();
                } else if (checkIfConnectedAndSetEncrypted(cameraAP)) {
                    // Already on this AP's network: checkIfConnectedAndSetEncrypted has set state
                    // ING and posted 102, so login starts as soon as the Looper runs.
                    connectingAP = cameraAP;
                    connectingAP.setLoginErrorcode(Constants.ERROR_CODE_UNKNOWN);
                    isStartConnect = true;
                } else if (startMonitor(false)) {
                    // Otherwise the single AP becomes the whole candidate list, so a failure
                    // reports it directly instead of moving on to another AP.
                    isStartConnect = true;
                    if (candidateAPList != null)
                        candidateAPList.clear();
                    else {
                        candidateAPList = new ArrayList();
                    }
                    candidateAPList.add(cameraAP);
                    connectNextAP();
                }

                // Nothing started: report failure with the given AP, or with a blank AP carrying
                // the unknown error code for auto-connect, then let the thread end without
                // looping.
                if (!isStartConnect) {
                    CameraAP tmp = cameraAP;
                    if (tmp == null) {
                        tmp = new CameraAP();
                        tmp.setLoginErrorcode(Constants.ERROR_CODE_UNKNOWN);
                    }
                    notifyUi(4098, tmp);
                    setUiHandler(null);
                    synchronized (handlerLock) {
                        workerHandler = null;
                    }
                    return;
                }

                // Runs until quitWorkerLooper is called from resetConnect.
                Looper.loop();
            }
        }).start();
        return true;
    }

    /**
     * The flag is set first so the login retry loop and all queued messages but the reset stop;
     * the UI handler is dropped so the caller gets no further messages.
     */
    public final boolean cancelConnect()
    {
        DRLog.d("CameraConnector", "setCancel isCancel = true");
        cancelled = true;
        setUiHandler(null);
        // The reset runs on the worker thread behind whatever message it is handling, while
        // destroying wifiConnector here does not wait for that queue.
        postWorkerMessage(100, null);
        if (wifiConnector != null) {
            wifiConnector.destroy();
        }
        return true;
    }

    private Handler getUiHandler()
    {
        synchronized (uiHandlerLock) {
            return uiHandler;
        }
    }

    public final void setUiHandler(Handler h)
    {
        synchronized (uiHandlerLock) {
            uiHandler = h;
        }
    }

    /**
     * Opens Wi-Fi and, if the cached scan already lists camera APs, hands them straight to the
     * scan-result path; otherwise starts a fresh scan. Returns false, with the monitor stopped,
     * when Wi-Fi cannot be opened or the scan cannot start.
     */
    final boolean startAutoConnect()
    {
        boolean bRetCode = super.openWifi();
        DRLog.d("CameraConnector", "startAutoConnect bRetCode = " + bRetCode);
        if (!bRetCode) {
            super.stopMonitor();
            return false;
        }
        connectState = CONNECT_STATE.READY;
        List<CameraAP> listCameraAP = getAvailableCameraAPList();
        DRLog.d("CameraConnector", "startAutoConnect listCameraAP = " + listCameraAP);
        boolean isStarted;
        if ((listCameraAP != null) && (listCameraAP.size() > 0)) {
            startMonitor(false);
            onAPScanResultsAvailable(listCameraAP);
            isStarted = true;
        } else {
            // no cached result yet, wait for a fresh scan
            startMonitor(true);
            isStarted = super.startAPScan();
            if (!isStarted) {
                super.stopMonitor();
                connectState = CONNECT_STATE.FINISH;
            } else {
                // Armed only when the scan started, so a scan that never reports still ends in the
                // 151 timeout.
                setScanTimer(true);
            }
        }
        return isStarted;
    }

    @Override
    public final void onWifiOpened()
    {
        startAPScan();
    }

    @Override
    protected final void onAPScanResultsAvailable(List<CameraAP> scanResult)
    {
        DRLog.e("zzz", "onAPScanResultsAvailable, sys");
        // Like the connect and password-error callbacks below, this only posts to the worker, so
        // the handling is kept in order with timeouts and resets.
        postWorkerMessage(101, scanResult);
    }

    @Override
    protected final void onAPConnected(CameraAP cameraAP)
    {
        DRLog.e("zzz", "onAPConnected, sys");
        postWorkerMessage(102, cameraAP);
    }

    @Override
    protected final void onAPDisconnected(CameraAP cameraAP)
    {
        // A lost connection is only logged; it changes no state and posts nothing.
        if (CONNECT_STATE.ING != connectState) {
            return;
        }

        if ((connectingAP != null) && (connectingAP.getSSID().equals(cameraAP.getSSID())))
            DRLog.e("zzz", "onAPDisconnected, ssid: " + DRLog.convertSecretLog(cameraAP.getSSID()));
    }

    @Override
    protected final void onAPConnectPasswordError(CameraAP cameraAP)
    {
        DRLog.e("zzz", "onAPConnectPasswordError, sys");
        postWorkerMessage(103, cameraAP);
    }

    /**
     * Chooses candidates: stored cameras that appear in the scan, in stored order, or the whole
     * scan list when none do. For example, stored [X, Y] with scanned [Y, Z] gives [Y]; stored [X]
     * with scanned [Z, W] gives [Z, W].
     */
    private void doScanWifiSuccess(List<CameraAP> totalApList)
    {
        // Results that arrive once an AP is being tried or the session is over are ignored.
        if (CONNECT_STATE.READY != connectState) {
            return;
        }

        DRLog.e("zzz", "doScanWifiSuccess.....");
        setScanTimer(false);
        List<CameraAP> local_cameras = localCameraStore.loadCameras();
        List<CameraAP> online_cameras = new ArrayList();
        for (int idx = 0; (local_cameras != null) && (idx < local_cameras.size()); idx++) {
            CameraAP localCamera = local_cameras.get(idx);
            DRLog.e("zzz", "local camera(" + idx + "): " + DRLog.convertSecretLog(localCamera.getSSID())
                    + ", pwd:" + DRLog.convertSecretLog(localCamera.getPassword()));
            CameraAP cameraAP = findCameraAPBySSID(totalApList, localCamera.getSSID());
            if (cameraAP != null) {
                online_cameras.add(cameraAP);
                DRLog.e("zzz", "local online camera(" + idx + "): " + DRLog.convertSecretLog(cameraAP.getSSID())
                        + ", pwd:" + DRLog.convertSecretLog(cameraAP.getPassword()));
            }
        }
        if (online_cameras.isEmpty()) {
            candidateAPList = totalApList;
        } else {
            candidateAPList = online_cameras;
        }

        // With no candidates the UI gets 4099, then connectNextAP ends the session.
        if ((candidateAPList == null) || (candidateAPList.isEmpty())) {
            DRLog.e("zzz", "do not find any camera ap");
            notifyUi(4099, null);
        }
        connectNextAP();
    }

    /**
     * Tears the session down in the order shown, ending in FINISH; it runs on the worker thread
     * for message 100 and from connectNextAP when candidates run out.
     */
    private boolean resetConnect()
    {
        setUiHandler(null);
        super.stopMonitor();
        quitWorkerLooper();
        if (scanTimeoutTimer != null) {
            scanTimeoutTimer.cancel();
            scanTimeoutTimer = null;
        }

        if (connectTimeoutTimer != null) {
            connectTimeoutTimer.cancel();
            connectTimeoutTimer = null;
        }
        connectingAP = null;

        if (candidateAPList != null) {
            candidateAPList.clear();
            candidateAPList = null;
        }
        if (wifiConnector != null) {
            wifiConnector.destroy();
        }
        connectState = CONNECT_STATE.FINISH;
        return true;
    }

    /**
     * Takes the next candidate, or ends the session when none remain. When ending, it sends 4098
     * only if connectingAP is still set, which is how a failed last AP reaches the UI; paths that
     * have already reported clear connectingAP first.
     */
    final void connectNextAP()
    {
        if ((candidateAPList == null) || (candidateAPList.isEmpty())) {
            connectState = CONNECT_STATE.FINISH;
            candidateAPList = null;

            if (connectingAP != null) {
                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wm != null) {
                    reenableAllWiFi(wm);
                }
                // reenableAllWiFi runs on the system WifiManager before this failure report.
                notifyUi(4098, connectingAP);
                connectingAP = null;
            }
            resetConnect();
            DRLog.e("zzz", "connectFinish");
            return;
        }

        connectState = CONNECT_STATE.ING;

        // Removing index 0 tries candidates in list order and shrinks the list, so each AP in it
        // is tried at most once.
        connectingAP = candidateAPList.remove(0);

        // Clears any code left from an earlier attempt, so the final 4098 carries only this
        // attempt's result.
        connectingAP.setLoginErrorcode(Constants.ERROR_CODE_UNKNOWN);

        if (wifiConnector == null) {
            wifiConnector = new SingleCameraAPMonitor(context);
        }

        // Both scan outcomes lead to startConnectCamera, so a targeted scan that times out still
        // goes on to the join attempt.
        wifiConnector.startScan(connectingAP.getSSID(), new SingleCameraAPMonitor.ScanCallback()
        {
            @Override
            public final void onScanSuccess()
            {
                startConnectCamera();
            }

            @Override
            public final void onScanTimeout() { startConnectCamera(); } } );
    }

    /**
     * Records from scan results whether the AP's network is encrypted. If the device is already on
     * that SSID, it takes the DHCP gateway as the camera IP, sets state ING and posts 102 so that
     * login starts without a new join; returns whether that shortcut was taken.
     */
    private boolean checkIfConnectedAndSetEncrypted(CameraAP cameraAP)
    {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            cameraAP.setEncrypted(isScannedNetworkEncrypted(wm, cameraAP.getSSID()));
        }
        if (isCurrentConnectedAP(this.context, cameraAP.getSSID())) {
            requestNetWork(cameraAP, cameraAP.getSSID(), false);
            cameraAP.setIP(getIP(wm.getDhcpInfo().gateway));
            DRLog.e("zzz", "checkIfConnectedAndSetEncrypted: " + DRLog.convertSecretLog(cameraAP.getSSID())
                    + ", getEncrypted: " + cameraAP.getEncrypted() + ", already connected, IP = "
                    + DRLog.convertSecretLog(cameraAP.getIp()));
            connectState = CONNECT_STATE.ING;
            onAPConnected(cameraAP);
            return true;
        }
        return false;
    }

    /**
     * Returns the first AP in the list with exactly this SSID, or null for a null list or a null
     * or empty SSID.
     */
    private static CameraAP findCameraAPBySSID(List<CameraAP> apList, String ssid)
    {
        if ((apList != null) && (ssid != null) && (!ssid.isEmpty())) {
            for (int i = 0; i < apList.size(); i++) {
                CameraAP ap = apList.get(i);
                if ((ap != null) && (ap.getSSID().equals(ssid))) {
                    return ap;
                }
            }
        }
        return null;
    }

    /**
     * Releases the host before a failure is reported; does nothing when no host is set.
     */
    private void releaseHost() {
        if (host != null)
            host.uninit();
    }

    /**
     * Logs into the camera at the AP's IP. Returns the populated CameraStatus on success or the
     * last LoginResponse on failure, and null only when the AP is null or cancellation came before
     * the first attempt.
     */
    private Object loginCamera(CameraAP connectingCameraAP)
    {
        if (connectingCameraAP == null) {
            return null;
        }

        CameraStatus loginCamera = new CameraStatus();
        loginCamera.setCameraName(connectingCameraAP.getSSID());
        loginCamera.setName(connectingCameraAP.getSSID());
        loginCamera.setCameraID(connectingCameraAP.getSSID());
        loginCamera.setIp(connectingCameraAP.getIp());
        // The camera is addressed on the fixed ports 80 and 554, the latter for RTSP.
        loginCamera.setPort("80");
        loginCamera.setRtspPort("554");

        loginCamera.connected = connectingCameraAP.getEncrypted();

        int i = 0;
        LoginResponse loginResponse = null;
        // Runs up to four rounds while not cancelled: the counter is checked only after a
        // retryable failure and stops once it exceeds 2, so rounds 0 to 3 run with 500 ms pauses
        // between them.
        for (boolean retry = true; !isCancelled(); i++) {
            String pwd = "";
            // An unencrypted AP is tried with an empty password first.
            if (connectingCameraAP.getEncrypted()) {
                pwd = connectingCameraAP.getPassword();
            }

            boolean retryPwd = false;
            String secondPwd = pwd;
            loginCameraAP = connectingCameraAP;
            DRLog.e("CameraConnector", "first try login, need pwd:" + connectingCameraAP.getEncrypted() + "pwd:" + DRLog.convertSecretLog(pwd));
            loginResponse = host.login(loginCamera, connectingCameraAP, loginCallback);
            DRLog.d("CameraConnector", "tryLoginCamera loginResponse = " + loginResponse);
            if (loginResponse.getResultStatus().equals(Result.Result_OK)) {
                connectingCameraAP.setPassword(pwd);
            }
            else if (loginResponse.errorCode.equals(Constants.ERROR_CODE_INVALID_PASSWORD))
            {
                // Alternate password on a wrong-password reply: empty for an encrypted AP and the
                // stored one for an open AP; a second login runs only when it differs, so an
                // encrypted AP with password p is tried with p, then with an empty password.
                if (connectingCameraAP.getEncrypted()) {
                    secondPwd = "";
                } else {
                    secondPwd = connectingCameraAP.getPassword();
                }

                if (!secondPwd.equals(pwd)) {
                    retryPwd = true;
                }
            }

            if (retryPwd) {
                DRLog.e("CameraConnector", "second try login, pwd:" + DRLog.convertSecretLog(secondPwd));
                loginResponse = host.login(loginCamera, connectingCameraAP, loginCallback);
                if (loginResponse.getResultStatus().equals(Result.Result_OK)) {
                    connectingCameraAP.setPassword(secondPwd);
                }
            }

            // Stops on success or cancellation; a set cancel-confirm flag returns the failure at
            // once.
            if ((loginResponse.getResultStatus().equals(Result.Result_OK)) || (isCancelled())) {
                break;
            }
            if (connectingCameraAP.getCancelConformDlg()) {
                return loginResponse;
            }
            // These codes are final and stop the loop without another round; any other code is
            // retried until the round limit.
            switch (loginResponse.errorCode)
            {
                case Constants.ERROR_CODE_CHANEL_NO_VERIFICATION_FAIL:
                case Constants.ERROR_CODE_CANT_CONNECT_WHEN_PARKINGMODE:
                case Constants.ERROR_CODE_CAMERA_EMERGENCY_VIDEO:
                case Constants.ERROR_CODE_CAMERA_UPDATEING:
                case Constants.ERROR_CODE_INVALID_PACKAGE:
                case Constants.ERROR_CODE_INVALID_DATA:
                case Constants.ERROR_CODE_CAMERA_OCCUPIED:
                case Constants.ERROR_CODE_CAMERA_NEED_CONFORM_SELECT_NO:
                case Constants.ERROR_CODE_CAMERA_NEED_CONFORM:
                case Constants.ERROR_CODE_INVALID_PASSWORD:
                    retry = false;
                    break;
            }
            if (!retry) break;
            DRLog.d("CameraConnector", "doLoginCamera break  retry !!!! i = " + i);
            if (i > 2) {
                DRLog.d("CameraConnector", "doLoginCamera break over retry !!!! i = " + i);
                break;
            }

            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                DRLog.e("CameraConnector", "doLoginCamera", e);
            }
        }

        // Anything but an explicit Fail status counts as logged in, but an empty session still
        // turns it into a failure with code -10.
        if ((loginResponse != null) && (!loginResponse.getResultStatus().equals(Result.Result_Fail))) {
            if (loginResponse.session.equals("")) {
                LoginResponse cameraInfo = new LoginResponse();
                cameraInfo.errorCode = "-10";
                cameraInfo.setResultStatus(Result.Result_Fail);
                return cameraInfo;
            }

            loginCamera.setFwVersion(loginResponse.fwVer);
            loginCamera.setModel(loginResponse.model);
            loginCamera.setSession(loginResponse.session);
            loginCamera.setMode(loginResponse.mode);
            loginCamera.setPn(loginResponse.pn);
            // Values from the login reply replace the SSID-based ID and name set above only when
            // present.
            if (!TextUtils.isEmpty(loginResponse.camId)) {
                loginCamera.setCameraID(loginResponse.camId);
            }

            if (!TextUtils.isEmpty(loginResponse.camName)) {
                loginCamera.setCameraName(loginResponse.camName);
            }
            if (!TextUtils.isEmpty(loginResponse.mac)) {
                loginCamera.setMAC(loginResponse.mac);
            }
            if (!TextUtils.isEmpty(connectingCameraAP.getMac())) {
                loginCamera.setMac(connectingCameraAP.getMac());
            }
            if (!TextUtils.isEmpty(loginResponse.reserved)) {
                loginCamera.setSn(loginResponse.reserved);
            }
            loginCamera.setH264Path(true);

            loginCamera.setCameraPassword(connectingCameraAP.getPassword());
            if (loginCamera.getModel().equals("J501")) {
                loginCamera.setBluetoothStatus(loginResponse.btStatus);
            }

            if (TextUtils.isEmpty(loginCamera.streamState)) {
                loginCamera.streamState = "on";
            }
            // The camera ID, name and password are saved through the host only when DrSdk allows
            // saving passwords.
            if (DrSdk.isSavePwd()) {
                host.saveCloudCamera(loginCamera.getCameraID(), loginCamera.getCameraName(), loginCamera.getCameraPassword());
            }

            // The session becomes host.cameraId, and the host is given this camera before the time
            // sync, which goes through host.connector.
            host.cameraId = loginCamera.getSession();
            host.setCamera(loginCamera);

            DRLog.e("zzz", "setCameraTimeInfo start...");
            // The sync result is not checked, so login succeeds even if all five attempts fail.
            setCameraTimeInfo();
            DRLog.e("zzz", "setCameraTimeInfo end...");

            return loginCamera;
        }
        return loginResponse;
    }

    /**
     * Sends the device's current time to the camera in up to five tries, stopping at the first
     * non-null reply; an exception counts as a failed try. Returns whether a reply arrived.
     */
    private boolean setCameraTimeInfo()
    {
        ErrorResponse jsonObject = null;
        for (int cnt = 0; jsonObject == null; cnt++) {
            if (cnt >= 5) {
                break;
            }
            try {
                jsonObject = host.connector.syncTime(Calendar.getInstance());
            } catch (Exception e) {
                DRLog.e("CameraConnector", "setCameraTimeInfo", e);
            }
        }

        return jsonObject != null;
    }

    /**
     * Every check is logged, so the login loop writes a log line on each round.
     */
    private boolean isCancelled()
    {
        DRLog.d("CameraConnector", "isCancel mIsCancel = " + cancelled);
        return cancelled;
    }

    /**
     * Starts the Wi-Fi join for connectingAP and arms the 30-second join timeout when it starts;
     * any failure to start moves on to the next candidate with the AP's error code set. Runs from
     * the SingleCameraAPMonitor scan callback.
     */
    private void startConnectCamera() {
        DRLog.e("zzz", "start connect camera: " + DRLog.convertSecretLog(connectingAP.getSSID()));
        boolean isConnectRet = false;

        CameraAP cameraAP = connectingAP;
        Runnable finish = finishCallback;

        if (cameraAP != null) {
            if (checkIfConnectedAndSetEncrypted(cameraAP)) {
                isConnectRet = true;
            } else {
                DRLog.d("CameraConnector", "connect cameraAP.getEncrypted() = " + cameraAP.getEncrypted() + " cameraAP.getPassword() = " + DRLog.convertSecretLog(cameraAP.getPassword()));
                if (cameraAP.getEncrypted()) {
                    String pwd = cameraAP.getPassword();
                    // An encrypted AP with no password is not joined; it fails with the
                    // need-password code.
                    if ((pwd == null) || (pwd.isEmpty()))
                    {
                        DRLog.e("CameraConnector", "start connet wifi: " + DRLog.convertSecretLog(cameraAP.getSSID()) + ", need pwd:" + cameraAP.getEncrypted());
                        DRLog.d("CameraConnector", "connect pwd.isEmpty() exist wifiConfiguration isTryConnectOld = false");
                        cameraAP.setLoginErrorcode(Constants.ERROR_CODE_NEED_PASSWORD);
                    } else if (pwd.length() < 8) {
                        // Passwords shorter than 8 characters are rejected before joining, since
                        // WPA passphrases need at least 8.
                        DRLog.e("CameraConnector", "start connet wifi: " + DRLog.convertSecretLog(cameraAP.getSSID()) + ", need pwd:" + cameraAP.getEncrypted() + ", too short pwd:" + DRLog.convertSecretLog(cameraAP.getPassword()));
                        cameraAP.setLoginErrorcode(Constants.ERROR_CODE_INVALID_PASSWORD);
                    } else {
                        DRLog.i("CameraConnector", "start connet wifi: " + DRLog.convertSecretLog(cameraAP.getSSID()) + ", need pwd:" + cameraAP.getEncrypted() + ", pwd:" + DRLog.convertSecretLog(cameraAP.getPassword()));
                        isConnectRet = connectCameraAP(cameraAP.getSSID(), pwd, finish, cameraAP);
                    }
                } else {
                    DRLog.e("zzz", "start connet wifi: " + DRLog.convertSecretLog(cameraAP.getSSID()) + ", need pwd:" + cameraAP.getEncrypted());
                    isConnectRet = connectCameraAP(cameraAP.getSSID(), null, finish, cameraAP);
                }
            }
        }

        // The timer is armed even on the already-connected path; the 102 case then cancels it.
        if (isConnectRet) {
            setCheckConnectWifiFailTimer(true, connectingAP.getSSID());
        } else {
            // When isNeedCloseMobileData is set on the AP, the remaining candidates are dropped so
            // connectNextAP reports this AP's failure at once.
            if (connectingAP.isNeedCloseMobileData) {
                candidateAPList.clear();
            }
            connectNextAP();
        }
    }
}
