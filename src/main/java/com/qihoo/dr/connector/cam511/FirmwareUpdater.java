/*
 * Runs a firmware upload on a background thread and relays its outcome to a caller-supplied
 * listener. updateFirmware stores the stream and the GZIPSIZE, MD5, MODEL and IsEdog values from
 * the map, then starts updateTask. The task unlocks the command channel, makes sure the data
 * socket is connected and calls uploadFile with this object as the listener, so upload progress
 * passes through OnProgressUpdate. After a successful non-Edog upload it sends the Bluetooth and
 * burn commands. cancel can be called from another thread: it sets the shared cancelled flag,
 * reports failure code -104 and detaches the listener.
 */
package com.qihoo.dr.connector.cam511;

import com.qihoo.dr.connector.IFirmwareUpdate;
import com.qihoo.dr.connector.IFirmwareUpdateListener;
import com.qihoo.dr.connector.j511.model.BaseResponse;
import com.qihoo.dr.connector.j511.connectivity.CmdChannel;
import com.qihoo.dr.connector.j511.connectivity.DataChannelWifi;
import com.qihoo.dr.pojo.ResponseBase;
import com.qihoo.dr.pojo.Result;
import com.qihoo.dr.utils.DRLog;

import java.io.FileInputStream;
import java.util.Map;

/**
 * J511 upload。
 */
public final class FirmwareUpdater implements IFirmwareUpdate, IFirmwareUpdateListener {
    private CommandConnection connection;
    private IFirmwareUpdateListener listener;
    /**
     * Written by cancel on the caller's thread and read by the worker thread, so volatile makes
     * the change visible to the running upload.
     */
    private volatile boolean cancelled;
    private FileInputStream firmwareStream;
    private long gzipSize;
    private String md5;
    private String model;
    /**
     * Highest progress value forwarded so far; updateTask resets it to 0 at the start of each run.
     */
    private int progress;
    private Thread thread;
    private boolean isEdog;

    public FirmwareUpdater(CommandConnection connection) {
        this.connection = connection;
    }

    /**
     * 升级失败。
     *
     * @param errorMsg 失败原因。
     */
    @Override
    public void OnUpdateFail(String errorMsg) {
        if (listener != null) {
            listener.OnUpdateFail(errorMsg);
        }
    }

    /**
     * 升级成功。
     *
     * @param isBurn 是否正在烧录。
     */
    @Override
    public void OnUpdateSuccess(boolean isBurn) {
        if (listener != null) {
            listener.OnUpdateSuccess(isBurn);
        }
    }

    /**
     * 进度回调。
     *
     * @param value 当前进度。
     */
    @Override
    public void OnProgressUpdate(int value) {
        // Values are clamped to 0..100, and only values above the last one are forwarded, so the
        // listener sees a non-decreasing sequence: 120 becomes 100, and 40 arriving after 50 is
        // dropped.
        if (value < 0) {
            value = 0;
        }
        if (value > 100) {
            value = 100;
        }
        if (value > progress) {
            progress = value;
            if (listener != null) {
                listener.OnProgressUpdate(progress);
            }
        }
    }

    /**
     * Upload 线程。
     */
    private Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            // Stays -1 if an exception is thrown before any code is assigned, so a null model
            // (equalsIgnoreCase throws) ends up reported as codeToMessage(-1).
            int retval = -1;
            boolean outside = false;
            progress = 0;
            boolean isSockConnected;
            try {
                if (connection.cmdChannel.unlock()) {
                    if (connection.dataChannel.isSocketConnected()) {
                        // Even with the socket already connected, the J631 model still gets the
                        // TCP option set; a fresh connection always gets it before connect.
                        if (model.equalsIgnoreCase("J631")) {
                            connection.cmdChannel.setOption("TCP", connection.getWifiIp());
                        }
                        isSockConnected = true;
                    } else {
                        connection.cmdChannel.setOption("TCP", connection.getWifiIp());
                        // If the connect fails, the streams are closed and connection.dataChannel
                        // is set to null, and the run ends with -103.
                        if (!connection.dataChannel.connect()) {
                            connection.dataChannel.closeStreams();
                            connection.dataChannel = null;
                            isSockConnected = false;
                        } else {
                            isSockConnected = true;
                        }
                    }

                    if (isSockConnected) {
                        CmdChannel cmdChannel = connection.cmdChannel;
                        DataChannelWifi dataChannel = connection.dataChannel;
                        DRLog.d("CmdChannel", String.format(" %s:%s ", DRLog.convertSecretLog(cmdChannel.getIp()), DRLog.convertSecretLog(cmdChannel.getPort())) + "updateFw start model = " + model + " isEDog = " + isEdog);
                        String fileName = isEdog ? "Edog.zip" : "QHSysFW.zip";
                        // cancelled is checked both before and after uploadFile, so a cancel
                        // during the upload forces -104 even if the upload itself returned 0.
                        int result = cancelled ? -104 : cmdChannel.uploadFile(model, firmwareStream, md5, gzipSize, fileName, dataChannel, FirmwareUpdater.this);
                        if (cancelled) {
                            result = -104;
                        }
                        DRLog.d("CmdChannel", String.format(" %s:%s ", DRLog.convertSecretLog(cmdChannel.getIp()), DRLog.convertSecretLog(cmdChannel.getPort())) + "uploadFile finish model = " + model + " isEDog = " + isEdog + " retval = " + result);
                        // OnUpdateSuccess(true) fires before the burn commands and
                        // OnUpdateSuccess(false) after them. Edog uploads and cancelled runs skip
                        // the device commands, and each token-based message is sent only when
                        // token is positive.
                        if (result == 0) {
                            OnUpdateSuccess(true);
                            if (!isEdog && !cancelled) {
                                if (cmdChannel.token > 0) {
                                    cmdChannel.sendQuick("{\"token\":" + cmdChannel.token + ",\"msg_id\":1,\"type\":\"bt_bonding_status\"}");
                                }
                                cmdChannel.queryInfo("bt_bonding", "off");
                                if (cmdChannel.token > 0) {
                                    cmdChannel.sendLongRequest("{\"token\":" + cmdChannel.token + ",\"msg_id\":8,\"param\":\"" + fileName + "\"}");
                                }
                            }
                            DRLog.d("CmdChannel", String.format(" %s:%s ", DRLog.convertSecretLog(cmdChannel.getIp()), DRLog.convertSecretLog(cmdChannel.getPort())) + "uploadFile getBT and bt_bonding off and burnFW finish model = " + model + " isEDog = " + isEdog);
                            OnUpdateSuccess(false);
                        } else {
                            OnUpdateFail(BaseResponse.codeToMessage(result));
                        }
                        retval = result;
                        // Marks the result as already reported so that the fallback failure
                        // callback below does not fire a second time.
                        outside = true;
                    } else {
                        retval = -103;
                    }
                } else {
                    retval = -103;
                }
                // Reporting the upload result above sets outside, which keeps the failure
                // callback below from firing.
            } catch (Exception e) {
                DRLog.e("FirmwareUpdate", "doupdate", e);
            }

            if (!outside) {
                OnUpdateFail(BaseResponse.codeToMessage(retval));
            }
        }
    };

    /**
     * 设置升级信息，开启线程。
     *
     * @param fis      固件流。
     * @param paramMap 升级信息。
     * @param listener 状态监听。
     * @return 返回。
     */
    @Override
    public ResponseBase updateFirmware(FileInputStream fis, Map<String, String> paramMap, IFirmwareUpdateListener listener) {
        ResponseBase response = new ResponseBase();
        response.setResultStatus(Result.Result_OK);
        try {
            firmwareStream = fis;
            this.listener = listener;
            cancelled = false;
            // A missing or non-numeric GZIPSIZE throws here, so the response becomes Result_Fail
            // and no thread starts, although the stream and listener are already stored.
            gzipSize = Long.parseLong(paramMap.get("GZIPSIZE"));
            md5 = paramMap.get("MD5");
            model = paramMap.get("MODEL");
            // If IsEdog is missing it defaults to false; parseBoolean also gives false for any
            // text other than a case-insensitive "true".
            if (paramMap.containsKey("IsEdog")) {
                isEdog = Boolean.parseBoolean(paramMap.get("IsEdog"));
            } else {
                isEdog = false;
            }
            DRLog.d("FirmwareUpdate", "updateFirmware isEDog = " + isEdog);
            // Only the reference is replaced here; an earlier thread is not interrupted by this
            // method.
            if (thread != null) {
                thread = null;
            }
            thread = new Thread(updateTask);
            thread.start();
        } catch (Exception e) {
            response.setResultStatus(Result.Result_Fail);
            response.setException(e);
        }
        return response;
    }

    /**
     * 取消升级。
     */
    @Override
    public void cancel() {
        // The -104 failure is reported before the listener is cleared, so the caller hears it
        // once; any later callbacks from the worker go nowhere.
        cancelled = true;
        OnUpdateFail(BaseResponse.codeToMessage(-104));
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
        listener = null;
    }

    /**
     * 清除回调。
     */
    @Override
    public void clearCallback() {
        // The worker keeps running, but its callbacks are dropped from now on.
        this.listener = null;
    }
}
