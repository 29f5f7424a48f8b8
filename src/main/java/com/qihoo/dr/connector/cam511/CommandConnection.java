/*
 * Connects the app to a dashboard camera over Wi‑Fi, sending JSON requests tagged with a msg_id
 * over TCP channels and fetching media files over HTTP. The expected order is connect to supply
 * the OkHttp client and result callback, optionally getCameraInfo to read firmware and model, then
 * registerListener, which logs in, stores the session token on cmdChannel and builds photoUrl for
 * later downloads. Many requests first check cmdChannel.unlock() or checkSession(), send one
 * message, hand the reply string to a parser, and turn any exception into a failed result through
 * handleException. Setting names produced by getCameraSetting and getCameraSettingSupport are the
 * same keys that sendCommandWithParam and sendCommandWithFlag translate back into camera field
 * names. Camera-initiated events reach onConnectionLost and onMessage through the channels and are
 * forwarded to the result callback.
 */
package com.qihoo.dr.connector.cam511;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qihoo.dr.VersionUtils;
import com.qihoo.dr.connector.CameraConnector;
import com.qihoo.dr.connector.IFirmwareUpdate;
import com.qihoo.dr.connector.ProgressCallback;
import com.qihoo.dr.connector.ResultCallback;
import com.qihoo.dr.connector.StateListener;
import com.qihoo.dr.connector.j511.connectivity.ChannelListener;
import com.qihoo.dr.connector.j511.connectivity.CmdChannel;
import com.qihoo.dr.connector.j511.connectivity.CmdChannelWifi;
import com.qihoo.dr.connector.j511.connectivity.CmdChannelWifiRtsp;
import com.qihoo.dr.connector.j511.connectivity.DataChannelWifi;
import com.qihoo.dr.connector.j511.connectivity.DefaultCmdChannel;
import com.qihoo.dr.connector.j511.model.AuthRequest;
import com.qihoo.dr.connector.j511.model.FileInfoResponse;
import com.qihoo.dr.connector.j511.model.SchemaResponse;
import com.qihoo.dr.connector.j511.model.SettingOption;
import com.qihoo.dr.connector.j511.model.SettingsResponse;
import com.qihoo.dr.connector.j511.parser.DeviceInfoParser;
import com.qihoo.dr.connector.j511.parser.ParsedBody;
import com.qihoo.dr.connector.j511.parser.PhotoListParser;
import com.qihoo.dr.connector.j511.parser.RemoteControlParser;
import com.qihoo.dr.connector.j511.parser.ResultParser;
import com.qihoo.dr.connector.j511.parser.SettingsParser;
import com.qihoo.dr.connector.j511.parser.VideoListParser;
import com.qihoo.dr.exception.ResponseException;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.CameraFileInfo;
import com.qihoo.dr.pojo.CameraSetting;
import com.qihoo.dr.pojo.CameraSettingSupport;
import com.qihoo.dr.pojo.CameraStatus;
import com.qihoo.dr.pojo.Constants;
import com.qihoo.dr.pojo.DeviceInfo;
import com.qihoo.dr.pojo.ErrorResponse;
import com.qihoo.dr.pojo.LoginResponse;
import com.qihoo.dr.pojo.PhotoInfo;
import com.qihoo.dr.pojo.RemoteControlAction;
import com.qihoo.dr.pojo.RemoteControlResponse;
import com.qihoo.dr.pojo.Result;
import com.qihoo.dr.pojo.SignInfo;
import com.qihoo.dr.pojo.VideoInfo;
import com.qihoo.dr.utils.CommonUtil;
import com.qihoo.dr.utils.DRLog;
import com.qihoo.dr.utils.progress.ProgressInterceptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Keeps per-connection state (the channels, the token held by cmdChannel, the camera address, the
 * photo base URL and a cached settings schema), so one instance serves one camera session;
 * registerListener rebinds the channels and clears the cached schema for each login.
 */
public final class CommandConnection implements CameraConnector, ChannelListener {

    /**
     * Directory used by captureAndDownload when the capture reply carries an empty prefix; it is
     * joined after photoUrl to form the photo's HTTP path.
     */
    private static String photoPathDefault = "/tmp/SD0/DCIM";

    /**
     * Every channel is built with this object as its ChannelListener, so dropped connections and
     * camera events come back through onConnectionLost and onMessage. cmdChannel also holds the
     * session token that registerListener parses from the login reply and that the JSON requests
     * embed as "token".
     */
    CmdChannelWifi cmdChannel = new CmdChannelWifi(this);
    /**
     * Its host and port are assigned directly at login, unlike the other channels which use
     * setAddress; release only closes its streams.
     */
    DataChannelWifi dataChannel = new DataChannelWifi(this);
    /**
     * Declared as CmdChannelWifi but built as the RTSP variant; registerListener points it at port
     * 7879 and release resets it.
     */
    private CmdChannelWifi rtspChannel = new CmdChannelWifiRtsp(this);
    /**
     * Used only by probeCamera, which addresses it at port 7880 before any login.
     */
    private DefaultCmdChannel defaultChannel = new DefaultCmdChannel(this);

    /**
     * Derived in connect with a 60-second read timeout; it is null until connect runs, so a
     * download attempted earlier fails inside downloadBuffer's catch block and is reported as an
     * unknown error.
     */
    private OkHttpClient httpClient;
    /**
     * Receives onFinish on connection loss and onResult for channel messages; both listener
     * methods do nothing while it is null.
     */
    private ResultCallback resultCallback;
    private Context context;
    /**
     * Set only after a successful login and passed to the list parsers, which receive null before
     * that.
     */
    private String cameraIp;
    private String photoUrl;
    /**
     * Filled from the msg_id 11 reply in getCameraInfo and copied over the login response's fwVer
     * and model when non-empty; registerListener does not clear them, so they keep the last values
     * read until getCameraInfo runs again.
     */
    private String firmwareVersion;
    private String cameraModel;

    /**
     * Cache for getCameraSettingSupport; null means the schema must be fetched again, and
     * registerListener sets it to null so each login refetches.
     */
    private CameraSettingSupport settingSupport = null;

    /**
     * Shared by the two settings methods; the other replies are parsed with a fresh Gson each
     * time.
     */
    private Gson gson = new Gson();

    /**
     * The context is used only by getWifiIp, to reach the Wi‑Fi system service through the
     * application context.
     */
    public CommandConnection(Context context) {
        this.context = context;
    }

    /**
     * Fills resp from any exception caught by the request methods, so callers see a failed result
     * instead of a throw. Every branch sets Result_Fail; only a ResponseException carries the
     * camera's own errorCode and errorMessage, while timeouts, socket and host-lookup failures map
     * to fixed constants that callers such as captureAndDownload compare against.
     */
    private static void handleException(Exception e, ErrorResponse resp) {
        DRLog.e("ConnectorService", "Exception:", e);
        resp.setException(e);

        if (e instanceof ResponseException) {
            resp.setException(e);
            ResponseException re = (ResponseException) e;
            resp.errorCode = re.getErrorResponse().errorCode;
            resp.errorMessage = re.getErrorResponse().errorMessage;
            resp.setResultStatus(Result.Result_Fail);
        } else if (e instanceof SocketTimeoutException) {
            resp.setException(e);
            resp.errorCode = Constants.ERROR_CODE_TIMEOUT;
            resp.setResultStatus(Result.Result_Fail);
        } else if (e instanceof SocketException || e instanceof UnknownHostException) {
            resp.setException(e);
            resp.errorCode = Constants.ERROR_CODE_SOCKET_ERROR;
            resp.setResultStatus(Result.Result_Fail);
        } else {
            // Parsing faults, such as a NullPointerException from a missing JSON field, and plain
            // IOExceptions land here and report ERROR_CODE_UNKNOWN with no message.
            resp.errorCode = Constants.ERROR_CODE_UNKNOWN;
            resp.setResultStatus(Result.Result_Fail);
        }
    }

    /**
     * Stores the callback and builds a separate client from the supplied one with a 60-second read
     * timeout, leaving the caller's client unchanged; the derived client is the base for every
     * download. It returns true without contacting the camera.
     */
    @Override
    public final boolean connect(OkHttpClient httpClient, ResultCallback callback) {
        this.resultCallback = callback;
        this.httpClient = httpClient.newBuilder().readTimeout(60, TimeUnit.SECONDS).build();
        return true;
    }

    /**
     * Tears down all four channels; each call has its own try block so a failure on one channel is
     * logged and the rest are still reset. LOGOUT in executeAction calls this right after stopping
     * the session.
     */
    @Override
    public final void release() {
        DRLog.d("ConnectorService", "uninit");
        try {
            if (cmdChannel != null) {
                cmdChannel.reset();
            }
        } catch (Throwable e) {
            DRLog.e("ConnectorService", "uninit", e);
        }

        try {
            if (dataChannel != null) {
                dataChannel.closeStreams();
            }
        } catch (Throwable e) {
            DRLog.e("ConnectorService", "uninit", e);
        }

        try {
            if (rtspChannel != null) {
                rtspChannel.reset();
            }
        } catch (Throwable e) {
            DRLog.e("ConnectorService", "uninit", e);
        }

        try {
            if (defaultChannel != null) {
                defaultChannel.reset();
            }
        } catch (Throwable e) {
            DRLog.e("ConnectorService", "uninit", e);
        }
    }

    /**
     * Returns the phone's own Wi‑Fi IPv4 address as dotted text, or null when the Wi‑Fi service or
     * its connection info is unavailable.
     */
    final String getWifiIp() {
        WifiManager mgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (mgr == null) {
            return null;
        }
        WifiInfo wifiinfo = null;
        // A throwable from getConnectionInfo is printed and then handled the same way as a missing
        // connection, by returning null.
        try {
            wifiinfo = mgr.getConnectionInfo();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (wifiinfo == null) {
            return null;
        }
        int ipAddress = wifiinfo.getIpAddress();
        String ip = "";
        ip = ip + (ipAddress & 0xFF) + ".";
        ip = ip + (ipAddress >> 8 & 0xFF) + ".";
        ip = ip + (ipAddress >> 16 & 0xFF) + ".";
        ip = ip + (ipAddress >> 24 & 0xFF);
        return ip;
    }

    /**
     * Reads device info with msg_id 11 on command port 7878 without a session token, so it can run
     * before registerListener. The result is OK only when rval is 0; otherwise rval becomes the
     * error code. It also records firmware version and model for the next login.
     */
    @Override
    public final DeviceInfo getCameraInfo(Camera camera) {
        cmdChannel.setAddress(camera.getIp(), 7878);
        try {
            // If unlock returns false, control falls through to the socket-error result below the
            // try.
            if (cmdChannel.unlock()) {
                String json = cmdChannel.sendQuick("{\"msg_id\":11}");
                // Gson returns null for a null reply, and the rval access then throws; the catch
                // block turns that into an unknown-error result.
                DeviceInfo info = new Gson().fromJson(json, DeviceInfo.class);
                if (info.rval == 0) {
                    info.setResultStatus(Result.Result_OK);
                } else {
                    info.setResultStatus(Result.Result_Fail);
                    info.errorCode = String.valueOf(info.rval);
                }
                firmwareVersion = info.fwVer;
                cameraModel = info.productVer;

                // A productVer of "Y190" switches the static PortConfig.port to 8080, which
                // registerListener later uses for photoUrl; being static, the change is seen by
                // every instance. A null productVer throws here and is reported through
                // handleException, after firmwareVersion and cameraModel were already assigned.
                if (cameraModel.equals("Y190")) {
                    PortConfig.port = 8080;
                }

                return info;
            }
        } catch (Exception e) {
            // Any exception from the exchange or parsing returns a fresh DeviceInfo carrying only
            // the status and error code from handleException.
            DeviceInfo fileInfo = new DeviceInfo();
            handleException(e, fileInfo);
            return fileInfo;
        }
        // Reached only when unlock failed; reported as a socket error so callers can treat it like
        // a network failure.
        DeviceInfo fileInfo = new DeviceInfo();
        fileInfo.setResultStatus(Result.Result_Fail);
        fileInfo.errorCode = Constants.ERROR_CODE_SOCKET_ERROR;
        return fileInfo;
    }

    //Login
    @Override
    public final LoginResponse registerListener(Camera camera, StateListener listener) {
        // Clearing the cached schema makes getCameraSettingSupport query the newly logged-in
        // camera instead of returning the previous camera's options.
        settingSupport = null;
        // The channels use fixed ports on the camera's IP: 7878 for commands, 8787 for data and
        // 7879 for the RTSP channel.
        cmdChannel.setAddress(camera.getIp(), 7878);
        dataChannel.host = camera.getIp();
        dataChannel.port = 8787;
        rtspChannel.setAddress(camera.getIp(), 7879);

        LoginResponse response = null;
        if (cmdChannel.unlock()) {
            try {
                // handshake receives 45 and the listener; its reply text goes to DeviceInfoParser,
                // and only a Result_OK parse fills in the camera identity and session.
                String loginCamera = cmdChannel.handshake(45, listener);
                DRLog.d("ConnectorService", "loginCamera = " + loginCamera);

                DeviceInfoParser parser = new DeviceInfoParser();
                response = parser.parseDeviceInfo(loginCamera);
                if (response.getResultStatus().equals(Result.Result_OK)) {
                    response.camId = camera.getCameraID();
                    response.camName = camera.getCameraName();

                    // Values learned from getCameraInfo replace what the login reply carried, but
                    // only when they are non-empty.
                    if (!TextUtils.isEmpty(firmwareVersion)) {
                        response.fwVer = firmwareVersion;
                    }
                    if (!TextUtils.isEmpty(cameraModel)) {
                        response.model = cameraModel;
                    }
                    // The session string must be a decimal int; a non-numeric value throws
                    // NumberFormatException, which the catch turns into an unknown-error response,
                    // leaving cameraIp and photoUrl unchanged.
                    cmdChannel.token = Integer.parseInt(response.session);
                    cameraIp = camera.getIp();

                    photoUrl = String.format("http://%s:%s", cameraIp, PortConfig.port);
                }
            } catch (Exception e) {
                response = new LoginResponse();
                handleException(e, response);
            }
        } else {
            // No handshake is attempted when unlock fails; the result is a socket-error
            // LoginResponse.
            response = new LoginResponse();
            response.setResultStatus(Result.Result_Fail);
            response.errorCode = Constants.ERROR_CODE_SOCKET_ERROR;
        }

        return response;
    }

    /**
     * Each call returns a new FirmwareUpdater bound to this connection.
     */
    @Override
    public final IFirmwareUpdate getFirmwareUpdater() {
        return new FirmwareUpdater(this);
    }

    /**
     * Sends the status message with the current token and reports only whether any reply arrived;
     * the reply's content is not parsed. It does not call unlock or checkSession first.
     */
    @Override
    public final CameraStatus getCameraStatus() {
        CmdChannel cc = cmdChannel;
        String s = cc.sendQuick("{\"token\":" + cc.token + ",\"msg_id\":268435457}");
        CameraStatus resultInfo = new CameraStatus();
        if (s == null) {
            resultInfo.setResultStatus(Result.Result_Fail);
            resultInfo.errorCode = Constants.ERROR_CODE_UNKNOWN;
        } else {
            resultInfo.setResultStatus(Result.Result_OK);
        }
        return resultInfo;
    }

    /**
     * Fetches the video and photo totals. A failed unlock returns Result_Fail with no error code.
     */
    @Override
    public final CameraFileInfo getMediaCounts() {
        if (cmdChannel.unlock()) {

            try {
                // When checkSession is false no request is sent and parseMediaCounts receives
                // null; how that is reported is left to the parser.
                String json = !cmdChannel.checkSession() ? null
                        : cmdChannel.sendQuick(String.format("{" +
                                "\"token\":%s," +
                                "\"msg_id\":6," +
                                "\"type\":\"total\"" + "}", cmdChannel.token));
                return SettingsParser.parseMediaCounts(json);
            } catch (Exception e) {
                CameraFileInfo settingInfo = new CameraFileInfo();
                handleException(e, settingInfo);
                return settingInfo;
            }
        } else {
            CameraFileInfo settingInfo = new CameraFileInfo();
            settingInfo.setResultStatus(Result.Result_Fail);
            return settingInfo;
        }
    }

    /**
     * Lists one page of event videos: listFiles is given a type string, a start uid and a page
     * size, and VideoListParser builds the result using cameraIp.
     */
    @Override
    public final VideoInfo listEventVideos(String startUid, int numPerPage) {
        // A failed unlock returns Result_Fail with no error code and never reaches listFiles.
        if (!cmdChannel.unlock()) {
            VideoInfo videoInfo = new VideoInfo();
            videoInfo.setResultStatus(Result.Result_Fail);
            return videoInfo;
        }

        VideoListParser parser = new VideoListParser();

        try {
            // Null and empty start uids are both sent as "0", so callers need not build a start
            // value for their first request.
            if (TextUtils.isEmpty(startUid)) {
                startUid = "0";
            }
            String json = cmdChannel.listFiles("event", startUid, numPerPage);

            // Exceptions from listFiles or the parser go through handleException, so timeouts and
            // socket failures come back as failed VideoInfo values rather than throws.
            return parser.parseVideoList(cameraIp, json);

        } catch (Exception e) {
            VideoInfo response = new VideoInfo();
            handleException(e, response);
            return response;
        }
    }

    /**
     * Same flow as listEventVideos, listing type "record".
     */
    @Override
    public final VideoInfo listLoopVideos(String startUid, int numPerPage) {
        if (!cmdChannel.unlock()) {
            VideoInfo videoInfo = new VideoInfo();
            videoInfo.setResultStatus(Result.Result_Fail);
            return videoInfo;
        }

        VideoListParser parser = new VideoListParser();

        try {
            if (TextUtils.isEmpty(startUid)) {
                startUid = "0";
            }
            String json = cmdChannel.listFiles("record", startUid, numPerPage);
            return parser.parseVideoList(cameraIp, json);

        } catch (Exception e) {
            VideoInfo response = new VideoInfo();
            handleException(e, response);
            return response;
        }
    }

    /**
     * Same flow as listEventVideos, listing type "secvideo".
     */
    @Override
    public final VideoInfo listTimelapseVideos(String startUid, int numPerPage) {
        if (!cmdChannel.unlock()) {
            VideoInfo videoInfo = new VideoInfo();
            videoInfo.setResultStatus(Result.Result_Fail);
            return videoInfo;
        }

        VideoListParser parser = new VideoListParser();

        try {
            if (TextUtils.isEmpty(startUid)) {
                startUid = "0";
            }
            String json = cmdChannel.listFiles("secvideo", startUid, numPerPage);
            return parser.parseVideoList(cameraIp, json);
        } catch (Exception e) {
            VideoInfo response = new VideoInfo();
            handleException(e, response);
            return response;
        }
    }

    /**
     * Same flow as listEventVideos, listing type "hsec_video".
     */
    @Override
    public final VideoInfo listRearTimelapseVideos(String startUid, int numPerPage) {
        if (!cmdChannel.unlock()) {
            VideoInfo videoInfo = new VideoInfo();
            videoInfo.setResultStatus(Result.Result_Fail);
            return videoInfo;
        }

        VideoListParser parser = new VideoListParser();
        try {
            if (TextUtils.isEmpty(startUid)) {
                startUid = "0";
            }
            String json = cmdChannel.listFiles("hsec_video", startUid, numPerPage);
            return parser.parseVideoList(cameraIp, json);
        } catch (Exception e) {
            VideoInfo response = new VideoInfo();
            handleException(e, response);
            return response;
        }
    }

    /**
     * Same flow as listEventVideos, listing type "peccancy_video".
     */
    @Override
    public final VideoInfo listViolationVideos(String startUid, int numPerPage) {
        if (!cmdChannel.unlock()) {
            VideoInfo videoInfo = new VideoInfo();
            videoInfo.setResultStatus(Result.Result_Fail);
            return videoInfo;
        }

        VideoListParser parser = new VideoListParser();

        try {
            if (TextUtils.isEmpty(startUid)) {
                startUid = "0";
            }
            String json = cmdChannel.listFiles("peccancy_video", startUid, numPerPage);
            return parser.parseVideoList(cameraIp, json);

        } catch (Exception e) {
            VideoInfo response = new VideoInfo();
            handleException(e, response);
            return response;
        }
    }

    /**
     * Same flow as listEventVideos, listing type "guard_video".
     */
    @Override
    public final VideoInfo listGuardVideos(String startUid, int numPerPage) {
        if (!cmdChannel.unlock()) {
            VideoInfo videoInfo = new VideoInfo();
            videoInfo.setResultStatus(Result.Result_Fail);
            return videoInfo;
        }


        VideoListParser parser = new VideoListParser();

        try {
            if (TextUtils.isEmpty(startUid)) {
                startUid = "0";
            }
            String json = cmdChannel.listFiles("guard_video", startUid, numPerPage);
            return parser.parseVideoList(cameraIp, json);
        } catch (Exception e) {
            VideoInfo response = new VideoInfo();
            handleException(e, response);
            return response;
        }
    }

    /**
     * Lists items of type "bt_photo" through a direct msg_id 1282 request instead of listFiles,
     * then parses the reply with PhotoListParser using cameraIp.
     */
    @Override
    public final PhotoInfo listPhotos(String startUid, int numPerPage) {
        if (!cmdChannel.unlock()) {
            PhotoInfo photoInfo = new PhotoInfo();
            photoInfo.setResultStatus(Result.Result_Fail);
            return photoInfo;
        }

        PhotoListParser parser = new PhotoListParser();
        try {
            if (TextUtils.isEmpty(startUid)) {
                startUid = "0";
            }

            // numPerPage and startUid are placed unquoted, so startUid must be numeric text for
            // the request to be valid JSON; with the default the field becomes "start_uid":0. A
            // failed checkSession sends nothing and passes null to the parser.
            String json = !cmdChannel.checkSession() ? null
                    : cmdChannel.sendQuick(String.format("{" +
                    "\"token\":%s," +
                    "\"msg_id\":1282," +
                    "\"type\":\"bt_photo\"," +
                    "\"param\":%s," +
                    "\"start_uid\":%s" + "}", cmdChannel.token, numPerPage, startUid));

            DRLog.i("ConnectorService", "getBluetoothPhotoList json=" + json);

            return parser.parsePhotoList(cameraIp, json);
        } catch (Exception e) {
            PhotoInfo response = new PhotoInfo();
            handleException(e, response);
            return response;
        }
    }

    /**
     * Same steps as listEventVideos, with the type string "bt_video".
     */
    @Override
    public final VideoInfo listRemoteVideos(String startUid, int numPerPage) {
        if (!cmdChannel.unlock()) {
            VideoInfo videoInfo = new VideoInfo();
            videoInfo.setResultStatus(Result.Result_Fail);
            return videoInfo;
        }

        VideoListParser parser = new VideoListParser();
        try {
            if (TextUtils.isEmpty(startUid)) {
                startUid = "0";
            }

            String json = cmdChannel.listFiles("bt_video", startUid, numPerPage);
            return parser.parseVideoList(cameraIp, json);

        } catch (Exception e) {
            VideoInfo response = new VideoInfo();
            handleException(e, response);
            return response;
        }
    }

    /**
     * Same steps as listEventVideos, with the type string "rear_video".
     */
    @Override
    public final VideoInfo listRearLoopVideos(String startUid, int numPerPage) {
        if (!cmdChannel.unlock()) {
            VideoInfo videoInfo = new VideoInfo();
            videoInfo.setResultStatus(Result.Result_Fail);
            return videoInfo;
        }

        VideoListParser parser = new VideoListParser();
        try {
            if (TextUtils.isEmpty(startUid)) {
                startUid = "0";
            }
            String json = cmdChannel.listFiles("rear_video", startUid, numPerPage);
            return parser.parseVideoList(cameraIp, json);
        } catch (Exception e) {
            VideoInfo response = new VideoInfo();
            handleException(e, response);
            return response;
        }
    }

    /**
     * Same steps as listEventVideos, with the type string "hurg_video".
     */
    @Override
    public final VideoInfo listRearEventVideos(String startUid, int numPerPage) {
        if (!cmdChannel.unlock()) {
            VideoInfo videoInfo = new VideoInfo();
            videoInfo.setResultStatus(Result.Result_Fail);
            return videoInfo;
        }

        VideoListParser parser = new VideoListParser();
        try {
            if (TextUtils.isEmpty(startUid)) {
                startUid = "0";
            }
            String json = cmdChannel.listFiles("hurg_video", startUid, numPerPage);
            return parser.parseVideoList(cameraIp, json);
        } catch (Exception e) {
            VideoInfo response = new VideoInfo();
            handleException(e, response);
            return response;
        }
    }

    /**
     * Runs one of four remote actions and parses the reply with RemoteControlParser; any other
     * action returns a failure with errorMessage "not support" and sends nothing after the unlock.
     */
    @Override
    public final RemoteControlResponse executeAction(RemoteControlAction action) {
        // This failure path leaves response.action unset, unlike the unsupported-action path
        // below.
        if (!cmdChannel.unlock()) {
            RemoteControlResponse response = new RemoteControlResponse();
            response.setResultStatus(Result.Result_Fail);
            return response;
        }

        String json;
        if (action.equals(RemoteControlAction.DEFAULT)) {
            //恢复出厂设置
            json = cmdChannel.queryInfo("default_setting", "on");
        } else if (action.equals(RemoteControlAction.FORMATSD)) {
            // FORMATSD and SD_UNLOAD pass the enum's toString() to getFileInfo, so renaming those
            // constants changes what getFileInfo is given.
            json = cmdChannel.getFileInfo(RemoteControlAction.FORMATSD.toString());
        } else if (action.equals(RemoteControlAction.LOGOUT)) {
            // The stop reply is kept for parsing even though release resets every channel and
            // DrSdk.stopRefreshCameraStatus(true) runs right after it.
            json = cmdChannel.stopSession();
            this.release();
            DrSdk.stopRefreshCameraStatus(true);
        } else if (action.equals(RemoteControlAction.SD_UNLOAD)) {
            json = cmdChannel.getFileInfo(RemoteControlAction.SD_UNLOAD.toString());
        } else {
            RemoteControlResponse remoteControlResponse = new RemoteControlResponse();
            remoteControlResponse.action = action;
            remoteControlResponse.setResultStatus(Result.Result_Fail);
            remoteControlResponse.errorMessage = "not support";
            return remoteControlResponse;
        }

        RemoteControlParser parser = new RemoteControlParser();
        try {
            // Parser exceptions become a failed response through handleException; that response
            // carries no action.
            RemoteControlResponse result = parser.parseRemoteControl(json, action);
            return result;
        } catch (Exception e) {
            RemoteControlResponse response = new RemoteControlResponse();
            handleException(e, response);
            return response;
        }
    }

    //批量删除视频
    @Override
    public final RemoteControlResponse deleteFiles(List<String> fileIds) {
        // An empty list fails at once with action DELETE set; a null list throws
        // NullPointerException here, before the try block.
        if (fileIds.isEmpty()) {
            RemoteControlResponse response = new RemoteControlResponse();
            response.action = RemoteControlAction.DELETE;
            response.setResultStatus(Result.Result_Fail);
            return response;
        }

        try {
            RemoteControlParser parser = new RemoteControlParser();

            // Ids are sent in batches of 50; a batch is flushed only when the next id arrives, so
            // after the loop a non-empty list always leaves 1 to 50 ids for the tail step below.
            List<String> temp = new ArrayList<String>(Math.min(50, fileIds.size()));

            // With 120 ids, the 51st id flushes ids 1–50 and starts a new batch, the 101st flushes
            // ids 51–100, and ids 101–120 remain for the tail.
            for (String fileId : fileIds) {
                if (temp.size() < 50) {
                    temp.add(fileId);
                    continue;
                }

                String json = cmdChannel.deleteMultiFiles(temp);
                temp.clear();
                temp.add(fileId);

                RemoteControlResponse response = parser.parseRemoteControl(json, RemoteControlAction.DELETE);
                // A failed batch returns at once; batches already sent are not repeated or undone,
                // and later ids are never sent.
                if (response.getResultStatus().equals(Result.Result_Fail)) {
                    return response;
                }
            }

            if (!temp.isEmpty()) {
                String json;
                // Several leftover ids go through deleteMultiFiles; a single one uses msg_id 1281
                // with the id as a quoted "param". With 101 ids, id 101 alone takes the single
                // form.
                if (temp.size() > 1) {
                    json = cmdChannel.deleteMultiFiles(temp);
                } else {
                    String file = temp.get(0);
                    json = !cmdChannel.checkSession() ? null
                            : cmdChannel.sendQuick(String.format("{" +
                            "\"token\":%s," +
                            "\"msg_id\":1281," +
                            "\"param\":\"%s\"" + "}", cmdChannel.token, file));
                }
                RemoteControlResponse response = parser.parseRemoteControl(json, RemoteControlAction.DELETE);
                if (response.getResultStatus().equals(Result.Result_Fail)) {
                    return response;
                }
            }

            // The success response carries no action field, unlike the empty-list failure.
            RemoteControlResponse response = new RemoteControlResponse();
            response.setResultStatus(Result.Result_OK);
            return response;
        } catch (Exception e) {
            RemoteControlResponse response = new RemoteControlResponse();
            handleException(e, response);
            return response;
        }
    }

    /**
     * Sends a move request for the paths with the same batching of 50 as deleteFiles. An empty
     * list fails without contacting the camera.
     */
    @Override
    public final ErrorResponse moveFiles(List<String> paths) {
        // A null list throws before the try, as in deleteFiles.
        if (paths.isEmpty()) {
            ErrorResponse response = new RemoteControlResponse();
            response.setResultStatus(Result.Result_Fail);
            return response;
        }

        try {
            ResultParser parser = new ResultParser();

            // Unlike the delete path, a final batch of one still goes through the list form of
            // msg 1027.
            List<String> temp = new ArrayList<String>(Math.min(50, paths.size()));

            for (String path : paths) {
                if (temp.size() < 50) {
                    temp.add(path);
                    continue;
                }

                // Each full batch goes to cmdChannel.deleteFiles rather than deleteMultiFiles, and
                // its reply is judged by ResultParser rather than RemoteControlParser.
                String json = cmdChannel.deleteFiles(temp);
                temp.clear();
                temp.add(path);

                ErrorResponse response = parser.parseResult(json);
                if (response.getResultStatus().equals(Result.Result_Fail)) {
                    return response;
                }
            }

            // Holds the last 1 to 50 paths left over after the loop.
            if (!temp.isEmpty()) {
                String json = cmdChannel.deleteFiles(temp);
                ErrorResponse response = parser.parseResult(json);
                if (response.getResultStatus().equals(Result.Result_Fail)) {
                    return response;
                }
            }

            // Success and empty-list results are RemoteControlResponse instances typed as
            // ErrorResponse; only the exception path yields a plain ErrorResponse.
            ErrorResponse response = new RemoteControlResponse();
            response.setResultStatus(Result.Result_OK);
            return response;
        } catch (Exception e) {
            ErrorResponse response = new ErrorResponse();
            handleException(e, response);
            return response;
        }
    }

    /**
     * Shared by the setting and time methods: ResultParser reads the reply, and any exception it
     * throws comes back as a failed ErrorResponse filled by handleException.
     */
    private static ErrorResponse parseResponse(String json) {
        try {
            ResultParser parser = new ResultParser();
            return parser.parseResult(json);
        } catch (Exception e) {
            ErrorResponse response = new ErrorResponse();
            handleException(e, response);
            return response;
        }
    }

    //同步摄像机时间
    @Override
    public final ErrorResponse syncTime(Calendar time) {
        // Calendar.MONTH counts from 0, so one is added to send the calendar month.
        int month = time.get(Calendar.MONTH) + 1;
        int day = time.get(Calendar.DAY_OF_MONTH);
        int year = time.get(Calendar.YEAR);

        int hour = time.get(Calendar.HOUR_OF_DAY);
        int minute = time.get(Calendar.MINUTE);
        int second = time.get(Calendar.SECOND);

        String tz = time.getTimeZone().getID();

        // The layout is month-day-year hour:minute:second followed by the Calendar's time-zone ID;
        // fields are not zero-padded, so minute 5 is sent as "5", not "05", and HOUR_OF_DAY gives
        // a 24-hour value.
        String timeStr = month + "-" + day + "-" + year + " " + hour + ":" + minute + ":" + second + " " + tz;
        // Sent as the "datetime" field through queryInfo with no unlock call here; the reply goes
        // to parseResponse.
        String json = cmdChannel.queryInfo("datetime", timeStr);
        return parseResponse(json);
    }

    /**
     * Sends pwd as the AP_PASSWD field of a msg_id 1538 request of type "json"; when checkSession
     * fails nothing is sent and parseResponse gets null.
     */
    @Override
    public final ErrorResponse setApPassword(String pwd) {
        CmdChannel cc = cmdChannel;

        String json = !cc.checkSession() ? null
                : cc.sendQuick(String.format("{" +
                "\"token\":%s," +
                "\"msg_id\":1538," +
                "\"type\":\"json\"," +
                "\"AP_PASSWD\":\"%s\"" + "}", cc.token, pwd));
        return parseResponse(json);
    }

    /**
     * Sends msg_id 10007 with no token as a long request on defaultChannel, so it can run before
     * login. A failed unlock returns a socket-error response; parser exceptions are not caught
     * here and reach the caller.
     */
    @Override
    public final ErrorResponse probeCamera(Camera camera) {
        defaultChannel.setAddress(camera.getIp(), 7880);
        if (defaultChannel.unlock()) {
            // The msg_id is formatted in as a number, producing {"msg_id":10007}.
            String json = defaultChannel.sendLongRequest(String.format("{\"msg_id\":%s}", 10007));
            DRLog.d("ConnectorService", "String json =  " + json);

            ResultParser parser = new ResultParser();
            return parser.parseResult(json);
        } else {
            ErrorResponse response = new ErrorResponse();
            response.setResultStatus(Result.Result_Fail);
            response.errorCode = Constants.ERROR_CODE_SOCKET_ERROR;
            return response;
        }
    }

    /**
     * Sends msg_id 10008 with the current token over cmdChannel with no unlock or session check,
     * and returns whatever ResultParser makes of the reply; parser exceptions are not caught.
     */
    @Override
    public final ErrorResponse getVersion() {
        CmdChannel cc = cmdChannel;
        String json = cc.sendQuick(String.format("{\"token\":%s,\"msg_id\":%s}", cc.token, 10008));
        ResultParser parser = new ResultParser();
        return parser.parseResult(json);
    }

    /**
     * Requests msg_id 10009 with the current token and copies imei, sign and timestamp into a
     * SignInfo when returnValue is 0.
     */
    @Override
    public final SignInfo getAuthSign() {
        CmdChannel cc = cmdChannel;
        String json = cc.sendQuick(String.format("{\"token\":%s,\"msg_id\":%s}", cc.token, 10009));
        SignInfo response = new SignInfo();
        // A null reply makes Gson return null, which takes the failure branch with no error code;
        // a non-zero returnValue sets errorCode from getErrorMessage().
        AuthRequest authResponse = new Gson().fromJson(json, AuthRequest.class);
        if (authResponse != null) {
            if (authResponse.returnValue == 0) {
                response.setResultStatus(Result.Result_OK);
                response.imei = authResponse.imei;
                response.sign = authResponse.sign;
                response.timestamp = authResponse.timestamp;
            } else {
                response.setResultStatus(Result.Result_Fail);
                response.errorCode = authResponse.getErrorMessage();
            }
        } else {
            response.setResultStatus(Result.Result_Fail);
        }
        return response;
    }

    /**
     * Reads current settings with msg_id 3 and type "settings", turning known fields into
     * SettingItems named with the keys sendCommandWithParam and sendCommandWithFlag accept. Each
     * on/off item is added only when its field is non-empty, while G_SENSOR, RESOLUTION, DURATION,
     * ADAS_FCW, ADAS_LDW, time_sync and timelapse are added even when their value is null.
     */
    @Override
    public final CameraSetting getCameraSetting() {
        CameraSetting cameraSetting = new CameraSetting();
        String json = !cmdChannel.checkSession() ? null
                : cmdChannel.sendQuick(String.format("{" +
                "\"token\":%s," +
                "\"msg_id\":3," +
                "\"type\":\"settings\"" + "}", cmdChannel.token));
        DRLog.d("ConnectorService", "getCameraSetting 511 json = " + json);
        // No reply, or a failed checkSession, yields errorCode "-4" rather than one of the named
        // constants.
        if (json == null) {
            cameraSetting.setResultStatus(Result.Result_Fail);
            cameraSetting.errorCode = "-4";
        } else {
            try {
                SettingsResponse response = gson.fromJson(json, SettingsResponse.class);
                // A reply that parses to null or lacks a settings object throws on access and is
                // reported by the catch below; a well-formed reply that reports failure returns
                // here with its error message and no items.
                if (!response.isSuccess()) {
                    cameraSetting.setResultStatus(Result.Result_Fail);
                    cameraSetting.errorCode = response.getErrorMessage();
                    return cameraSetting;
                }
                CameraSetting.SettingItem item;

                // Sound counts as on for any value other than "off", so "low", "medium" and "high"
                // all give boolValue true while valueCode keeps the level.
                if (!TextUtils.isEmpty(response.settings.volume)) {
                    item = cameraSetting.new SettingItem();
                    item.name = "Sound";
                    item.paramType = CameraSetting.ParamType.SettingType_bool;
                    item.boolValue = !response.settings.volume.equals("off");
                    item.valueCode = response.settings.volume;
                    // Only the four listed levels get display text; any other value leaves
                    // valueDisplay unset.
                    switch (item.valueCode) {
                        case "off":
                            item.valueDisplay = "OFF";
                            break;
                        case "low":
                            item.valueDisplay = "low";
                            break;
                        case "medium":
                            item.valueDisplay = "medium";
                            break;
                        case "high":
                            item.valueDisplay = "high";
                            break;
                    }
                    cameraSetting.addSetting(item);
                }

                if (!TextUtils.isEmpty(response.settings.recordAudio)) {
                    item = cameraSetting.new SettingItem();
                    item.name = "VOICE_RECORDING";
                    item.paramType = CameraSetting.ParamType.SettingType_bool;
                    item.boolValue = !response.settings.recordAudio.equals("off");
                    cameraSetting.addSetting(item);
                }

                // When the camera sends the multi-value auto_off_screen_option field, LCD_TIMEOUT
                // is a string item; otherwise the on/off auto_off_screen field makes it a boolean.
                // sendCommandWithParam and sendCommandWithFlag use the same split when writing
                // LCD_TIMEOUT back.
                if (!TextUtils.isEmpty(response.settings.autoOffScreenOption)) {
                    item = cameraSetting.new SettingItem();
                    item.name = "LCD_TIMEOUT";
                    item.paramType = CameraSetting.ParamType.SettingType_String;
                    item.valueCode = response.settings.autoOffScreenOption;
                    switch (item.valueCode) {
                        case "off":
                            item.valueDisplay = "off";
                            break;
                        case "30s":
                            item.valueDisplay = "30s";
                            break;
                        case "60s":
                            item.valueDisplay = "60s";
                            break;
                    }
                    cameraSetting.addSetting(item);
                } else if (!TextUtils.isEmpty(response.settings.autoOffScreen)) {
                    item = cameraSetting.new SettingItem();
                    item.name = "LCD_TIMEOUT";
                    item.paramType = CameraSetting.ParamType.SettingType_bool;
                    item.boolValue = !response.settings.autoOffScreen.equals("off");
                    cameraSetting.addSetting(item);
                }

                if (!TextUtils.isEmpty(response.settings.handGesture)) {
                    item = cameraSetting.new SettingItem();
                    item.name = "HAND_GESTURE";
                    item.paramType = CameraSetting.ParamType.SettingType_bool;
                    item.boolValue = !response.settings.handGesture.equals("off");
                    cameraSetting.addSetting(item);
                }

                if (!TextUtils.isEmpty(response.settings.distortionCorrection)) {
                    item = cameraSetting.new SettingItem();
                    item.name = "DISTORTION_CORRECTION";
                    item.paramType = CameraSetting.ParamType.SettingType_bool;
                    item.boolValue = !response.settings.distortionCorrection.equals("off");
                    cameraSetting.addSetting(item);
                }

                if (!TextUtils.isEmpty(response.settings.videoBuiltSpeed)) {
                    item = cameraSetting.new SettingItem();
                    item.name = "video_built_speed";
                    item.paramType = CameraSetting.ParamType.SettingType_bool;
                    item.boolValue = !response.settings.videoBuiltSpeed.equals("off");
                    cameraSetting.addSetting(item);
                }

                if (!TextUtils.isEmpty(response.settings.fatigueDrive)) {
                    item = cameraSetting.new SettingItem();
                    item.name = "fatigue_drive";
                    item.paramType = CameraSetting.ParamType.SettingType_bool;
                    item.boolValue = !response.settings.fatigueDrive.equals("off");
                    cameraSetting.addSetting(item);
                }

                if (!TextUtils.isEmpty(response.settings.aiSpeech)) {
                    item = cameraSetting.new SettingItem();
                    item.name = "aispeech";
                    item.paramType = CameraSetting.ParamType.SettingType_bool;
                    item.boolValue = !response.settings.aiSpeech.equals("off");
                    cameraSetting.addSetting(item);
                }

                if (!TextUtils.isEmpty(response.settings.drivingAid)) {
                    item = cameraSetting.new SettingItem();
                    item.name = "driving_aid";
                    item.paramType = CameraSetting.ParamType.SettingType_bool;
                    item.boolValue = !response.settings.drivingAid.equals("off");
                    cameraSetting.addSetting(item);
                }

                if (!TextUtils.isEmpty(response.settings.driveBehavior)) {
                    item = cameraSetting.new SettingItem();
                    item.name = "drive_behavior";
                    item.paramType = CameraSetting.ParamType.SettingType_bool;
                    item.boolValue = !response.settings.driveBehavior.equals("off");
                    cameraSetting.addSetting(item);
                }

                // G_SENSOR is added unconditionally; a null sensitivity skips the switch and
                // leaves valueCode and valueDisplay null. "disable" is shown as "OFF", matching
                // getCameraSettingSupport.
                item = cameraSetting.new SettingItem();
                item.name = "G_SENSOR";
                item.paramType = CameraSetting.ParamType.SettingType_String;
                item.valueCode = response.settings.eventRecordSensitivity;
                if (item.valueCode != null) {
                    switch (item.valueCode) {
                        case "low":
                            item.valueDisplay = "Low";
                            break;
                        case "medium":
                            item.valueDisplay = "Medium";
                            break;
                        case "high":
                            item.valueDisplay = "High";
                            break;
                        case "disable":
                            item.valueDisplay = "OFF";
                            break;
                    }
                }
                cameraSetting.addSetting(item);

                // RESOLUTION, DURATION, ADAS_FCW and ADAS_LDW use the raw camera value as their
                // display text.
                item = cameraSetting.new SettingItem();
                item.name = "RESOLUTION";
                item.paramType = CameraSetting.ParamType.SettingType_String;
                item.valueCode = response.settings.videoResolution;
                item.valueDisplay = item.valueCode;
                cameraSetting.addSetting(item);

                item = cameraSetting.new SettingItem();
                item.name = "DURATION";
                item.paramType = CameraSetting.ParamType.SettingType_String;
                item.valueCode = response.settings.recordDuration;
                item.valueDisplay = item.valueCode;
                cameraSetting.addSetting(item);


                item = cameraSetting.new SettingItem();
                item.name = "ADAS_FCW";
                item.paramType = CameraSetting.ParamType.SettingType_String;
                item.valueCode = response.settings.adasFcwSensitivity;
                item.valueDisplay = item.valueCode;
                cameraSetting.addSetting(item);

                // amap_edog is read here as a string item, while sendCommandWithFlag also accepts
                // the same key as an on/off switch.
                if (!TextUtils.isEmpty(response.settings.amapEdog)) {
                    item = cameraSetting.new SettingItem();
                    item.name = "amap_edog";
                    item.paramType = CameraSetting.ParamType.SettingType_String;
                    item.valueDisplay = response.settings.amapEdog;
                    item.valueCode = response.settings.amapEdog;
                    cameraSetting.addSetting(item);
                }

                item = cameraSetting.new SettingItem();
                item.name = "ADAS_LDW";
                item.paramType = CameraSetting.ParamType.SettingType_String;
                item.valueCode = response.settings.adasLdwSensitivity;
                item.valueDisplay = item.valueCode;
                cameraSetting.addSetting(item);

                // Unlike the other switches, this one is on only for the exact value "on"; any
                // other value reads as off.
                if (!TextUtils.isEmpty(response.settings.passwdOption)) {
                    item = cameraSetting.new SettingItem();
                    item.name = "DISPLAY_CHAGNE_PASSWORD";
                    item.paramType = CameraSetting.ParamType.SettingType_bool;
                    item.boolValue = response.settings.passwdOption.equals("on");
                    item.valueDisplay = response.settings.passwdOption;
                    cameraSetting.addSetting(item);
                }
                // The value is upper-cased to match the upper-cased option keys from
                // getCameraSettingSupport, and sendCommandWithParam lower-cases it again before
                // sending. The item is added only when the camera reports a value.
                item = cameraSetting.new SettingItem();
                item.name = "BT_REMOTE";
                item.paramType = CameraSetting.ParamType.SettingType_String;
                item.valueCode = response.settings.btSnapshot;
                if (item.valueCode != null) {
                    item.valueCode = item.valueCode.toUpperCase();

                    switch (item.valueCode) {
                        case "VIDEO":
                            item.valueDisplay = "VIDEO";
                            break;
                        case "PHOTO":
                            item.valueDisplay = "PHOTO";
                            break;
                        case "CHANGE":
                            item.valueDisplay = "CHANGE";
                            break;
                        default:
                            item.valueDisplay = item.valueCode;
                            break;
                    }
                    cameraSetting.addSetting(item);
                }

                //add eDog setting
                if (!TextUtils.isEmpty(response.settings.electronicDog)) {
                    item = cameraSetting.new SettingItem();
                    item.name = "EDOG";
                    item.paramType = CameraSetting.ParamType.SettingType_bool;
                    item.boolValue = !response.settings.electronicDog.equals("off");
                    cameraSetting.addSetting(item);
                }

                // time_sync and timelapse are added even with null values, so callers see the
                // items on cameras that lack those fields.
                item = cameraSetting.new SettingItem();
                item.name = "time_sync";
                item.paramType = CameraSetting.ParamType.SettingType_String;
                item.valueCode = response.settings.timeSync;
                item.valueDisplay = item.valueCode;
                cameraSetting.addSetting(item);

                item = cameraSetting.new SettingItem();
                item.name = "timelapse";
                item.paramType = CameraSetting.ParamType.SettingType_String;
                item.valueCode = response.settings.timelapse;
                item.valueDisplay = item.valueCode;
                cameraSetting.addSetting(item);

                // PARKING_MONITOR is added only when the camera reports a value.
                if (!TextUtils.isEmpty(response.settings.parkingMonitor)) {
                    item = cameraSetting.new SettingItem();
                    item.name = "PARKING_MONITOR";
                    item.paramType = CameraSetting.ParamType.SettingType_String;
                    item.valueCode = response.settings.parkingMonitor;
                    item.valueDisplay = item.valueCode;
                    cameraSetting.addSetting(item);
                }
                cameraSetting.setResultStatus(Result.Result_OK);
            } catch (Exception e) {
                // Any exception during mapping marks the whole result as invalid data; items added
                // before the failure stay in cameraSetting.
                DRLog.e("ConnectorService", "getCameraSetting", e);
                cameraSetting.setResultStatus(Result.Result_Fail);
                cameraSetting.errorCode = Constants.ERROR_CODE_INVALID_DATA;
            }
        }
        return cameraSetting;
    }

    /**
     * Writes a multi-value setting by mapping the UI key to the camera field name and sending
     * value through queryInfo. Unknown keys are logged and return null instead of a failed
     * ErrorResponse, so callers must handle null.
     */
    @Override
    public final ErrorResponse sendCommandWithParam(String key, String value) {
        String json;
        switch (key) {
            case "LCD_TIMEOUT":
                json = cmdChannel.queryInfo("auto_off_screen_option", value);
                break;
            case "Sound":
                json = cmdChannel.queryInfo("volume", value);
                break;
            case "G_SENSOR":
                json = cmdChannel.queryInfo("event_record_sensitivity", value);
                break;
            case "BT_REMOTE":
                // Reverses the upper-casing that getCameraSetting and getCameraSettingSupport
                // apply to BT_REMOTE values.
                json = cmdChannel.queryInfo("bt_snapshot", value.toLowerCase());
                break;
            case "SIM_status":
                json = cmdChannel.queryInfo("SIM_status", value);
                break;
            case "time_sync":
                json = cmdChannel.queryInfo("time_sync", value);
                break;
            case "timelapse":
                json = cmdChannel.queryInfo("timelapse", value);
                break;
            case "RESOLUTION":
                json = cmdChannel.queryInfo("video_resolution", value);
                break;
            case "DURATION":
                json = cmdChannel.queryInfo("record_duration", value);
                break;
            case "ADAS_FCW":
                json = cmdChannel.queryInfo("adas_fcw_sensitivity", value);
                break;
            case "ADAS_LDW":
                json = cmdChannel.queryInfo("adas_ldw_sensitivity", value);
                break;
            case "amap_edog":
                json = cmdChannel.queryInfo("amap_edog", value);
                break;
            case "PARKING_MONITOR":
                json = cmdChannel.queryInfo("parking_monitor", value);
                break;
            default:
                DRLog.e("ConnectorService", "setCameraSetting " + key + " not support");
                return null;
        }

        return parseResponse(json);
    }

    /**
     * Writes an on/off setting as "on" or "off" through queryInfo, except Sound, which sends
     * "high" for true. A key with no case leaves json null, which is still passed to
     * parseResponse.
     */
    @Override
    public final ErrorResponse sendCommandWithFlag(String key, boolean value) {
        String json = null;
        switch (key) {
            case "VOICE_RECORDING":
                json = value ? cmdChannel.queryInfo("record_audio", "on") :
                        cmdChannel.queryInfo("record_audio", "off");
                break;
            case "HAND_GESTURE":
                json = value ? cmdChannel.queryInfo("hand_gesture", "on") :
                        cmdChannel.queryInfo("hand_gesture", "off");
                break;
            case "EDOG":
                json = value ? cmdChannel.queryInfo("electronic_dog", "on") :
                        cmdChannel.queryInfo("electronic_dog", "off");
                break;
            case "DISTORTION_CORRECTION":
                json = value ? cmdChannel.queryInfo("distortion_correction", "on") :
                        cmdChannel.queryInfo("distortion_correction", "off");
                break;
            case "LCD_TIMEOUT":
                json = value ? cmdChannel.queryInfo("auto_off_screen", "on") :
                        cmdChannel.queryInfo("auto_off_screen", "off");
                break;
            // Turning sound on picks the "high" level; the other levels go through
            // sendCommandWithParam with the Sound key.
            case "Sound":
                json = value ? cmdChannel.queryInfo("volume", "high") :
                        cmdChannel.queryInfo("volume", "off");
                break;
            case "aispeech":
                json = value ? cmdChannel.queryInfo("aispeech", "on") :
                        cmdChannel.queryInfo("aispeech", "off");
                break;
            case "driving_aid":
                json = value ? cmdChannel.queryInfo("driving_aid", "on") :
                        cmdChannel.queryInfo("driving_aid", "off");
                break;
            case "drive_behavior":
                json = value ? cmdChannel.queryInfo("drive_behavior", "on") :
                        cmdChannel.queryInfo("drive_behavior", "off");
                break;
            case "video_built_speed":
                json = value ? cmdChannel.queryInfo("video_built_speed", "on") :
                        cmdChannel.queryInfo("video_built_speed", "off");
                break;
            case "fatigue_drive":
                json = value ? cmdChannel.queryInfo("fatigue_drive", "on") :
                        cmdChannel.queryInfo("fatigue_drive", "off");
                break;
            case "amap_edog":
                json = value ? cmdChannel.queryInfo("amap_edog", "on") :
                        cmdChannel.queryInfo("amap_edog", "off");
                break;
        }

        return parseResponse(json);
    }

    /**
     * Fetches the settings schema (msg_id 3, type "options") once and caches it in settingSupport
     * until registerListener clears it. Each present schema field becomes an Item named as in
     * getCameraSetting and, for multi-value settings, an insertion-ordered map from camera value
     * to display text.
     */
    @Override
    public final CameraSettingSupport getCameraSettingSupport() {
        // Once a schema has been stored, later calls return it without contacting the camera.
        if (settingSupport == null) {
            try {
                String json = !cmdChannel.checkSession() ? null
                        : cmdChannel.sendQuick(String.format("{" +
                        "\"token\":%s," +
                        "\"msg_id\":3," +
                        "\"type\":\"options\"" + "}", cmdChannel.token));
                DRLog.d("ConnectorService", "getCameraSupportSettings 511 json = " + json);

                // A null reply, as when checkSession fails, makes Gson return null, so the
                // isSuccess call throws and the catch below runs.
                SchemaResponse response = gson.fromJson(json, SchemaResponse.class);
                // A reply that reports failure returns a fresh failed object without caching it,
                // so the next call asks the camera again.
                if (!response.isSuccess()) {
                    CameraSettingSupport setting = new CameraSettingSupport();
                    setting.setResultStatus(Result.Result_Fail);
                    setting.setErrorCode(response.getErrorMessage());
                    return setting;
                }

                settingSupport = new CameraSettingSupport();

                if (response.schema.volume != null) {
                    CameraSettingSupport.Item item = settingSupport.new Item();
                    item.name = "Sound";
                    SettingOption option = response.schema.volume;
                    // Sound becomes a multi-value item only when the camera offers more than two
                    // options; with two or fewer it is treated as on/off. Options other than the
                    // four known levels are left out of the map.
                    if (option != null && option.options != null && option.options.size() > 2) {
                        //if support param type
                        item.paramType = CameraSettingSupport.ParamType.SettingType_String;
                        item.supportParam = new LinkedHashMap<>();
                        for (String s : option.options) {
                            switch (s) {
                                case "off":
                                    item.supportParam.put(s, "OFF");
                                    break;
                                case "low":
                                    item.supportParam.put(s, "low");
                                    break;
                                case "medium":
                                    item.supportParam.put(s, "medium");
                                    break;
                                case "high":
                                    item.supportParam.put(s, "high");
                                    break;
                            }
                        }
                    } else {
                        item.paramType = CameraSettingSupport.ParamType.SettingType_bool;
                    }
                    settingSupport.addItem(item);
                }
                if (response.schema.recordAudio != null) {
                    CameraSettingSupport.Item item = settingSupport.new Item();
                    item.name = "VOICE_RECORDING";
                    item.paramType = CameraSettingSupport.ParamType.SettingType_bool;
                    settingSupport.addItem(item);
                }
                if (response.schema.autoOffScreenOption != null) {
                    CameraSettingSupport.Item item = settingSupport.new Item();
                    item.name = "LCD_TIMEOUT";
                    SettingOption option = response.schema.autoOffScreenOption;
                    // With more than one option LCD_TIMEOUT is a string item; addItem sits inside
                    // this check, so one or no options add no LCD_TIMEOUT item at all.
                    if (option != null && option.options != null && option.options.size() > 1) {
                        //if support param type
                        item.paramType = CameraSettingSupport.ParamType.SettingType_String;
                        item.supportParam = new LinkedHashMap<>();
                        for (String s : option.options) {
                            switch (s) {
                                case "off":
                                    item.supportParam.put(s, "off");
                                    break;
                                case "30s":
                                    item.supportParam.put(s, "30s");
                                    break;
                                case "60s":
                                    item.supportParam.put(s, "60s");
                                    break;

                            }
                        }

                        settingSupport.addItem(item);
                    }
                } else if (response.schema.autoOffScreen != null) {
                    // Cameras that only have the on/off auto_off_screen field get a boolean
                    // LCD_TIMEOUT, matching the fallback in getCameraSetting.
                    CameraSettingSupport.Item item = settingSupport.new Item();
                    item.name = "LCD_TIMEOUT";
                    item.paramType = CameraSettingSupport.ParamType.SettingType_bool;
                    settingSupport.addItem(item);
                }
                if (response.schema.handGesture != null) {
                    CameraSettingSupport.Item item = settingSupport.new Item();
                    item.name = "HAND_GESTURE";
                    item.paramType = CameraSettingSupport.ParamType.SettingType_bool;
                    settingSupport.addItem(item);
                }
                if (response.schema.distortionCorrection != null) {
                    CameraSettingSupport.Item item = settingSupport.new Item();
                    item.name = "DISTORTION_CORRECTION";
                    item.paramType = CameraSettingSupport.ParamType.SettingType_bool;
                    settingSupport.addItem(item);
                }
                if (response.schema.electronicDog != null) {
                    CameraSettingSupport.Item item = settingSupport.new Item();
                    item.name = "EDOG";
                    item.paramType = CameraSettingSupport.ParamType.SettingType_bool;
                    settingSupport.addItem(item);
                }
                if (response.schema.passwdOption != null) {
                    CameraSettingSupport.Item item = settingSupport.new Item();
                    item.name = "DISPLAY_CHAGNE_PASSWORD";
                    item.paramType = CameraSettingSupport.ParamType.SettingType_bool;
                    settingSupport.addItem(item);
                }
                if (response.schema.amapEdog != null) {
                    CameraSettingSupport.Item item = settingSupport.new Item();
                    item.name = "amap_edog";
                    item.paramType = CameraSettingSupport.ParamType.SettingType_String;
                    item.supportParam = new LinkedHashMap<>();
                    // Every amap_edog option maps to itself; a null options list throws and sends
                    // the method to the catch block.
                    List<String> list = response.schema.amapEdog.options;
                    for (String option : list) {
                        item.supportParam.put(option, option);
                    }
                    settingSupport.addItem(item);
                }
                if (response.schema.banmaStationOption != null) {
                    CameraSettingSupport.Item item = settingSupport.new Item();
                    item.name = "banma_station_option";
                    item.paramType = CameraSettingSupport.ParamType.SettingType_bool;
                    settingSupport.addItem(item);
                }
                if (response.schema.videoBuiltSpeed != null) {
                    CameraSettingSupport.Item item = settingSupport.new Item();
                    item.name = "video_built_speed";
                    item.paramType = CameraSettingSupport.ParamType.SettingType_bool;
                    settingSupport.addItem(item);
                }
                if (response.schema.fatigueDrive != null) {
                    CameraSettingSupport.Item item = settingSupport.new Item();
                    item.name = "fatigue_drive";
                    item.paramType = CameraSettingSupport.ParamType.SettingType_bool;
                    settingSupport.addItem(item);
                }
                if (response.schema.aiSpeech != null) {
                    CameraSettingSupport.Item item = settingSupport.new Item();
                    item.name = "aispeech";
                    item.paramType = CameraSettingSupport.ParamType.SettingType_bool;
                    settingSupport.addItem(item);
                }
                if (response.schema.drivingAid != null) {
                    CameraSettingSupport.Item item = settingSupport.new Item();
                    item.name = "driving_aid";
                    item.paramType = CameraSettingSupport.ParamType.SettingType_bool;
                    settingSupport.addItem(item);
                }
                if (response.schema.driveBehavior != null) {
                    CameraSettingSupport.Item item = settingSupport.new Item();
                    item.name = "drive_behavior";
                    item.paramType = CameraSettingSupport.ParamType.SettingType_bool;
                    settingSupport.addItem(item);
                }

                // Uses the same option-to-display mapping as getCameraSetting's G_SENSOR, so
                // "disable" is offered as "OFF"; options outside the four known values are
                // dropped.
                SettingOption option = response.schema.eventRecordSensitivity;
                if (option != null) {
                    CameraSettingSupport.Item item = settingSupport.new Item();
                    item.name = "G_SENSOR";
                    item.paramType = CameraSettingSupport.ParamType.SettingType_String;
                    item.supportParam = new LinkedHashMap<>();
                    for (String s : option.options) {
                        switch (s) {
                            case "low":
                                item.supportParam.put(s, "Low");
                                break;
                            case "high":
                                item.supportParam.put(s, "High");
                                break;
                            case "medium":
                                item.supportParam.put(s, "Medium");
                                break;
                            case "disable":
                                item.supportParam.put(s, "OFF");
                                break;
                        }
                    }
                    settingSupport.addItem(item);
                }

                option = response.schema.videoResolution;
                if (option != null) {
                    CameraSettingSupport.Item item = settingSupport.new Item();

                    item.name = "RESOLUTION";
                    item.paramType = CameraSettingSupport.ParamType.SettingType_String;
                    item.supportParam = new LinkedHashMap<>();
                    // Resolution, duration and both ADAS sensitivities use the camera's option
                    // strings as both key and display text, kept in the camera's order by the
                    // LinkedHashMap.
                    for (String s : option.options) {
                        item.supportParam.put(s, s);
                    }
                    settingSupport.addItem(item);
                }

                option = response.schema.recordDuration;
                if (option != null) {
                    CameraSettingSupport.Item item = settingSupport.new Item();
                    item.name = "DURATION";
                    item.paramType = CameraSettingSupport.ParamType.SettingType_String;
                    item.supportParam = new LinkedHashMap<>();
                    for (String s : option.options) {
                        item.supportParam.put(s, s);
                    }
                    settingSupport.addItem(item);
                }

                option = response.schema.adasFcwSensitivity;
                if (option != null) {
                    CameraSettingSupport.Item item = settingSupport.new Item();
                    item.name = "ADAS_FCW";
                    item.paramType = CameraSettingSupport.ParamType.SettingType_String;
                    item.supportParam = new LinkedHashMap<>();
                    for (String s : option.options) {
                        item.supportParam.put(s, s);
                    }
                    settingSupport.addItem(item);
                }

                option = response.schema.adasLdwSensitivity;
                if (option != null) {
                    CameraSettingSupport.Item item = settingSupport.new Item();
                    item.name = "ADAS_LDW";
                    item.paramType = CameraSettingSupport.ParamType.SettingType_String;
                    item.supportParam = new LinkedHashMap<>();
                    for (String s : option.options) {
                        item.supportParam.put(s, s);
                    }
                    settingSupport.addItem(item);
                }

                option = response.schema.btSnapshot;
                if (option != null) {
                    CameraSettingSupport.Item item = settingSupport.new Item();
                    item.name = "BT_REMOTE";
                    item.paramType = CameraSettingSupport.ParamType.SettingType_String;
                    item.supportParam = new LinkedHashMap<>();
                    for (String s : option.options) {
                        if (s != null) {
                            // Keys are upper-cased to match the BT_REMOTE valueCode from
                            // getCameraSetting, and null entries are skipped; two options
                            // differing only in case collapse into one key.
                            item.supportParam.put(s.toUpperCase(), s.toUpperCase());
                        }
                    }
                    settingSupport.addItem(item);
                }

                option = response.schema.timeSync;
                if (option != null) {
                    CameraSettingSupport.Item item = settingSupport.new Item();
                    item.name = "time_sync";
                    item.paramType = CameraSettingSupport.ParamType.SettingType_String;
                    item.supportParam = new LinkedHashMap<>();
                    for (String s : option.options) {
                        if (s != null) {
                            item.supportParam.put(s, s);
                        }
                    }
                    settingSupport.addItem(item);
                }


                option = response.schema.timelapse;
                if (option != null) {
                    CameraSettingSupport.Item item = settingSupport.new Item();
                    item.name = "timelapse";
                    item.paramType = CameraSettingSupport.ParamType.SettingType_String;
                    item.supportParam = new LinkedHashMap<>();
                    for (String s : option.options) {
                        if (s != null) {
                            item.supportParam.put(s, s);
                        }
                    }
                    settingSupport.addItem(item);
                }

                option = response.schema.parkingMonitor;
                if (option != null) {
                    CameraSettingSupport.Item item = settingSupport.new Item();
                    item.name = "PARKING_MONITOR";
                    item.paramType = CameraSettingSupport.ParamType.SettingType_String;
                    item.supportParam = new LinkedHashMap<>();
                    for (String s : option.options) {
                        if (s != null) {
                            item.supportParam.put(s, s);
                        }
                    }
                    settingSupport.addItem(item);
                }


                // Reached only when every present field was mapped without an exception.
                settingSupport.setResultStatus(Result.Result_OK);
            } catch (Exception e) {
                DRLog.e("ConnectorService", "getCameraSupportSettings", e);

                // If the failure came after settingSupport was created, the partly filled object
                // is marked failed and stays cached for later calls; if it came earlier, nothing
                // is cached and null is returned.
                if (settingSupport != null) {
                    settingSupport.setException(e);
                    settingSupport.setResultStatus(Result.Result_Fail);
                    settingSupport.setErrorCode(Constants.ERROR_CODE_INVALID_DATA);
                }
            }
        }
        return settingSupport;
    }

    /**
     * Downloads url into destFile by writing to destFile + ".tmp" and renaming only on success, so
     * a failed download leaves an existing destFile untouched. If the temp file cannot be opened
     * it returns null rather than a failed response.
     */
    @Override
    public final ErrorResponse downloadFile(String url, String destFile, ProgressCallback callback) {
        OutputStream output = null;
        try {
            String tempFile = destFile + ".tmp";
            try {
                output = new FileOutputStream(tempFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                DRLog.e("ConnectorService", "downloadFile " + url + " error. delete " + tempFile + " success=" + new File(tempFile).delete(), e);
                return null;
            }

            ErrorResponse resp = this.downloadBuffer(url, output, callback);
            // On failure the temp file is deleted and the outcome of that delete is only logged.
            if (resp.getResultStatus().equals(Result.Result_Fail)) {
                DRLog.e("ConnectorService", "downloadFile " + url + " error. delete " + tempFile + " success=" + new File(tempFile).delete());
            } else {
                // An existing destination is removed before the rename; the rename result is only
                // logged, and resp is returned exactly as downloadBuffer set it.
                File file = new File(destFile);
                if (file.exists() && !file.delete()) {
                    DRLog.e("ConnectorService", "downloadFile " + url + "ok . delete destfile" + destFile + " error");
                }
                DRLog.d("ConnectorService", "downloadFile " + url + " ok. rename " + tempFile + " success=" + new File(tempFile).renameTo(file));
            }
            return resp;
        } finally {
            // Closing happens in finally so the stream is released on every path, including the
            // early null return.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Streams one HTTP GET into out and reports the outcome in an ErrorResponse instead of
     * throwing. It builds a per-call client from httpClient with a ProgressInterceptor so the
     * callback sees progress, and checks the byte count against Content-Length when the header is
     * usable.
     */
    private ErrorResponse downloadBuffer(String url, OutputStream out, ProgressCallback cb) {
        ErrorResponse resp = new ErrorResponse();
        InputStream httpStream = null;
        try {
            HttpProgressListener progressListener = new HttpProgressListener(cb);
            OkHttpClient client = httpClient.newBuilder()
                    .addNetworkInterceptor(new ProgressInterceptor(progressListener))
                    .build();
            // The URL is passed through CommonUtil.appendM2Param before the request is built, the
            // same helper getLivePath uses.
            Request request = new Request.Builder().url(CommonUtil.appendM2Param(url)).build();
            Call call = client.newCall(request);
            // The listener is given the Call before execute, so it holds a reference to the
            // running request for the whole download.
            progressListener.call = call;
            Response response = call.execute();
            // Non-2xx responses throw IOException, which handleException reports as
            // ERROR_CODE_UNKNOWN since it is neither a timeout nor a socket error.
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response);
            }

            httpStream = response.body().byteStream();
            if (httpStream == null) {
                throw new IOException("Unexpected code httpStream = null");
            }

            // A missing or non-numeric Content-Length leaves contentLength at -1, which switches
            // the loop below to reading until end of stream.
            String strLength = response.header("Content-Length");
            int contentLength = -1;
            if (strLength != null) {
                try {
                    contentLength = Integer.parseInt(strLength);
                } catch (NumberFormatException nfe) {
                    DRLog.e("ConnectorService", "downloadBuffer :", nfe);
                }
            }

            // read in blocks of at most 256 KB; without a known Content-Length, read until end of stream
            int blockSize = 256 * 1024;
            byte[] buffer = new byte[blockSize];
            int needRead = contentLength;
            int readed = 0;
            // With Content-Length 614400 the reads request 262144, 262144, then 90112 bytes once
            // blockSize shrinks; with -1 the loop runs until read returns -1. A length of 0 skips
            // the loop and writes nothing.
            while (needRead > 0 || contentLength < 0) {
                // needRead only falls, so once blockSize shrinks no later request asks for more
                // bytes than are still expected.
                if (needRead > 0 && needRead < blockSize) {
                    blockSize = needRead;
                }

                int read = httpStream.read(buffer, 0, blockSize);
                if (read == -1) {
                    break;
                }
                out.write(buffer, 0, read);
                readed += read;
                needRead = contentLength - readed;
            }

            // A short body with a known length raises SocketException, which handleException maps
            // to ERROR_CODE_SOCKET_ERROR, the code captureAndDownload stops on. A body that ends
            // without a known length is accepted as complete.
            if (contentLength > 0 && readed != contentLength) {
                throw new SocketException("Content-Length=" + strLength + " readed=" + readed);
            }

            resp.setResultStatus(Result.Result_OK);
        } catch (Exception e) {
            DRLog.e("ConnectorService", "download buffer url=" + url + "  ", e);
            handleException(e, resp);
        } finally {
            if (httpStream != null) {
                try {
                    httpStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return resp;
    }

    /**
     * Asks the camera to capture with msg_id 769, param 0 and the given type as a long request,
     * then, for any type other than video, downloads the new file from photoUrl into destFile. A
     * video capture reports success as soon as the reply is OK.
     */
    @Override
    public final ErrorResponse captureAndDownload(String destFile, String fileType, ProgressCallback callback) {
        CmdChannel cc = cmdChannel;
        // When checkSession fails json is null, Gson returns null and the response fails without
        // an error code.
        String json = !cc.checkSession() ? null
                : cc.sendLongRequest("{" +
                "\"token\":" + cc.token + "," +
                "\"msg_id\":769," +
                "\"param\":0," +
                java.lang.String.format("\"type\":\"%s\"", fileType) +
                "}");

        ParsedBody parsedBody = new ParsedBody();
        ErrorResponse response = new ErrorResponse();
        // Only the FileInfoResponse part of ParsedBody is used; returnValue 0 counts as success
        // and any other value copies getErrorMessage() into errorCode.
        parsedBody.list = new Gson().fromJson(json, FileInfoResponse.class);
        if (parsedBody.list != null) {
            if (parsedBody.list.returnValue == 0) {
                response.setResultStatus(Result.Result_OK);
            } else {
                response.setResultStatus(Result.Result_Fail);
                response.errorCode = parsedBody.list.getErrorMessage();
            }
        } else {
            response.setResultStatus(Result.Result_Fail);
        }

        if (response.getResultStatus().equals(Result.Result_Fail)) {
            return response;
        }

        // The comparison ignores case, so "VIDEO" and "video" both skip the download.
        if (fileType.equalsIgnoreCase("video")) {
            return response;
        }
        try {
            DRLog.d("ConnectorService", "takePhoto getPrefix = " + parsedBody.list.prefix + " PHOTO_URL = " + photoUrl + " PHOTO_PATH_DEFAULT = " + photoPathDefault);
            // An empty or null prefix in the reply falls back to photoPathDefault.
            if (TextUtils.isEmpty(parsedBody.list.prefix)) parsedBody.list.prefix = photoPathDefault;
            // The URL is photoUrl, then the prefix, a separator character and the file name from
            // the reply, so it relies on registerListener having set photoUrl.
            String photoPath = photoUrl + parsedBody.list.prefix + (char) 47 + parsedBody.list.name;
            DRLog.e("ConnectorService", "takePhoto:" + photoPath);
            boolean isSucceed = false;
            // The loop body runs once, since i only takes the value 0; a success or a socket error
            // breaks out of it early.
            for (int i = 0; i <= 0; i++) {
                ErrorResponse result = this.downloadFile(photoPath, destFile, callback);
                isSucceed = result.getResultStatus().equals(Result.Result_OK);
                if (isSucceed) {
                    DRLog.d("ConnectorService", "take photo, dowload photo success");
                    break;
                }
                DRLog.e("ConnectorService", "RemoteControl PHOTO_TO_MOBILE, download fail ! 0");
                // errorCode is compared only when set; a socket error, such as a truncated body,
                // ends the attempt.
                if (result.errorCode != null && result.errorCode.equals(Constants.ERROR_CODE_SOCKET_ERROR)) break;
            }

            if (isSucceed) {
                response.setResultStatus(Result.Result_OK);
                return response;
            }
            // Any failed download returns Result_Fail with this fixed message; the download's own
            // error code is not copied into response.
            response.setResultStatus(Result.Result_Fail);
            response.errorMessage = "download photo error. more than 10s.";
        } catch (Exception e) {
            DRLog.e("ConnectorService", "takePhoto", e);
            handleException(e, response);
        }

        return response;
    }

    /**
     * Delegates to VersionUtils.parseVersionCode; isVersionNewer treats a negative result from it
     * as an invalid version.
     */
    @Override
    public final long parseVersionCode(String version) {
        return VersionUtils.parseVersionCode(version);
    }

    // true when the first version code is greater than the second; false if either is invalid
    @Override
    public final boolean isVersionNewer(String newVersion, String oldVersion) {
        final long newversion = VersionUtils.parseVersionCode(newVersion);
        if (newversion < 0) {
            return false;
        }

        final long oldverion = VersionUtils.parseVersionCode(oldVersion);
        if (oldverion < 0) {
            return false;
        }

        return newversion > oldverion;
    }

    /**
     * Called by a channel when its connection drops; only onFinish is sent, with no reason
     * attached.
     */
    @Override
    public final void onConnectionLost() {
        if (resultCallback != null) {
            resultCallback.onFinish();
        }
    }

    /**
     * Forwards channel messages to the result callback. For "bt_video_snapshot" and
     * "emr_video_complete" the bundle's prefix and filename entries are replaced by one "data"
     * entry holding the full HTTP URL, built the same way as captureAndDownload's photo path. The
     * bundle is changed in place before it is passed on.
     */
    @Override
    public final void onMessage(String msg, Bundle bundle) {
        if (resultCallback != null) {
            if (msg.equals("bt_video_snapshot") ||
                    msg.equals("emr_video_complete")) {
                // Uses photoUrl from registerListener, so this URL is only complete after a
                // successful login.
                bundle.putString("data", photoUrl + bundle.getString("prefix") + (char) 47 + bundle.getString("filename"));
                bundle.remove("prefix");
                bundle.remove("filename");
            }
            resultCallback.onResult(msg, bundle);
        }
    }

    /**
     * Returns the fixed live path after CommonUtil.appendM2Param, the same helper downloadBuffer
     * applies to download URLs; no host is included.
     */
    @Override
    public final String getLivePath() {
        return CommonUtil.appendM2Param("/qhcardvrlive");
    }
}
