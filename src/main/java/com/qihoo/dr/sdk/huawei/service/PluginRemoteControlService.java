/*
 * Exposes a bound service whose binder, built around this instance, lets the host send JSON
 * requests to call(). call reads only functionName from the JSON and routes the request to a
 * delete handler. The handler parses the same string again as a device-ID list, clears each
 * device's cached record and replies through the callback. Malformed or unknown requests get
 * onFailure(-1, ...), and errors thrown along the way, including by the callback, are logged
 * rather than passed back.
 */
package com.qihoo.dr.sdk.huawei.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.huawei.smarthome.plugin.communicate.IRemoteControlCallback;
import com.huawei.smarthome.plugin.communicate.PluginRemoteControlBinder;
import com.qihoo.dr.sdk.common.json.GsonHelper;
import com.qihoo.dr.sdk.huawei.communicate.host.HostCommunicateHelper;
import com.qihoo.dr.sdk.huawei.communicate.plugin.DeleteDeviceParams;
import com.qihoo.dr.sdk.huawei.communicate.plugin.DeviceIdInfo;
import com.qihoo.dr.sdk.huawei.communicate.plugin.PluginCommonRequestParams;
import com.qihoo.dr.sdk.huawei.utils.BroadcastUtil;
import com.qihoo.dr.sdk.huawei.utils.DeviceInfoPersistenceUtils;
import com.qihoo.dr.utils.DRLog;

public class PluginRemoteControlService extends Service {
    private static final String TAG = "PluginRemoteControlService";
    /**
     * Created once per service instance and returned on every bind, so every client reaches the
     * same service object.
     */
    private Binder mBinder = new PluginRemoteControlBinder(this);

    @Override
    public IBinder onBind(Intent intent) {
        DRLog.d(TAG, "onBind intent = " + intent);
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DRLog.d(TAG, "onCreate");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        DRLog.d(TAG, "onUnbind intent = " + intent);
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DRLog.d(TAG, "onCreate");
    }

    /**
     * A null callback is allowed and only means no reply is sent. Failures use code -1, and
     * successes use each handler's own code. Example: {"functionName":"deleteShareDevice",...}
     * goes to deleteShareDevice, while {"functionName":"foo"} gets "functionName unsupported".
     */
    public void call(String paramJsonString, IRemoteControlCallback callback) {

        PluginCommonRequestParams params = GsonHelper.fromJson(paramJsonString, PluginCommonRequestParams.class);
        DRLog.d(TAG, "call params = " + params);

        try {
            // Covers both JSON that failed to parse (null params) and a missing or empty function
            // name.
            if (params == null || TextUtils.isEmpty(params.functionName)) {
                if (callback != null) {
                    callback.onFailure(-1, "paramJsonString parse failure or unsupported", null);
                }
                return;
            }
            switch (params.functionName) {
                case "deleteHomeDevice":
                    deleteHomeDevice(paramJsonString, callback);
                    break;
                case "deleteShareDevice":
                    deleteShareDevice(paramJsonString, callback);
                    break;
                default:
                    if (callback != null) {
                        callback.onFailure(-1, "functionName unsupported", null);
                    }
                    break;
            }
        } catch (Throwable e) {
            DRLog.e(TAG, "call", e);
        }
    }

    /**
     * Each removal runs in its own try, so one failing ID does not stop the rest. Success with
     * code 2001 is sent once after the loop, even if some removals failed or the ID list was
     * absent or empty.
     */
    private void deleteHomeDevice(String paramJsonString, IRemoteControlCallback callback) {
        DRLog.d(TAG, "deleteHomeDevice");

        //设备被删除，删除对应的缓存
        DeleteDeviceParams params = GsonHelper.fromJson(paramJsonString, DeleteDeviceParams.class);
        if (params != null && params.deviceIds != null) {
            for (DeviceIdInfo deviceIdInfo : params.deviceIds) {
                try {
                    DRLog.d(TAG, "deleteHomeDevice deviceIdInfo = " + deviceIdInfo);
                    DeviceInfoPersistenceUtils.removeDeviceInfo(this, deviceIdInfo.deviceId);
                } catch (Throwable e) {
                    DRLog.e(TAG, "deleteHomeDevice", e);
                }
            }
        }
        if (callback != null) {
            try {
                callback.onSuccess(2001, "deleteHomeDevice success", null);
            } catch (Throwable e) {
                DRLog.e(TAG, "deleteHomeDevice", e);
            }
        }
    }

    /**
     * Works like deleteHomeDevice, with an extra check against HostCommunicateHelper.deviceId; the
     * reply uses code 0 rather than 2001.
     */
    private void deleteShareDevice(String paramJsonString, IRemoteControlCallback callback) {
        DRLog.d(TAG, "deleteShareDevice");

        //删除分享给他人的绑定设备
        DeleteDeviceParams params = GsonHelper.fromJson(paramJsonString, DeleteDeviceParams.class);
        if (params != null && params.deviceIds != null) {
            for (DeviceIdInfo deviceIdInfo : params.deviceIds) {
                try {
                    DRLog.d(TAG, "deleteShareDevice deviceIdInfo = " + deviceIdInfo);
                    DRLog.d(TAG, "deleteShareDevice HostCommunicateHelper.getDeviceId() = " + DRLog.convertSecretLog(HostCommunicateHelper.deviceId));

                    // When the deleted ID is the device currently held in HostCommunicateHelper, a
                    // local broadcast goes out before the cache entry is removed, so in-process
                    // listeners hear that this device was deleted. An empty current ID never
                    // matches.
                    if (!TextUtils.isEmpty(HostCommunicateHelper.deviceId) && HostCommunicateHelper.deviceId.equals(deviceIdInfo.deviceId)) {
                        BroadcastUtil.sendLocalBroadcast(this, "com.qihoo.dr.sdk.huawei.LOCAL_BROADCAST_DELETE_SHARE_DEVICE");
                    }
                    DeviceInfoPersistenceUtils.removeDeviceInfo(this, deviceIdInfo.deviceId);
                } catch (Throwable e) {
                    DRLog.e(TAG, "deleteShareDevice", e);
                }
            }
        }
        if (callback != null) {
            try {
                callback.onSuccess(0, "deleteShareDevice success", null);
            } catch (Throwable e) {
                DRLog.e(TAG, "deleteShareDevice", e);
            }
        }
    }
}
