/*
 * Renames the device through the host app: HostCommunicateHelper.setDeviceName passes an instance
 * to bindService, and a successful bind sends a setDeviceName request carrying the new name. On a
 * zero reply, the static HostCommunicateHelper.deviceName takes the new name, and every host reply
 * then unbinds. Error messages are swapped for localized strings; here ErrorCodes.errorCode2001,
 * rather than errorCode2004, picks the network-exception text.
 */
package com.qihoo.dr.sdk.huawei.communicate.host;

import com.huawei.smarthome.plugin.communicate.ICallback;
import com.qihoo.dr.sdk.common.json.GsonHelper;
import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.sdk.huawei.errorcode.ErrorCodes;
import com.qihoo.dr.utils.DRLog;

public final class SetNameRequest implements ICallback {

    final HostCommunicateHelper helper;
    /**
     * The new name is held from construction until the host replies; it is written into the
     * request and, on success, into the shared static.
     */
    final String deviceName;
    final ICallback callback;

    public SetNameRequest(HostCommunicateHelper helper, String deviceName, ICallback callback) {
        this.helper = helper;
        this.deviceName = deviceName;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int errcode, String errMsg, String response) {
        DRLog.i("HostCommunicateHelper", "setDeviceName-onSuccess");
        doSetDeviceName(helper, deviceName, callback);
    }

    void doSetDeviceName(final HostCommunicateHelper helper, final String deviceName, final ICallback callback) {
        // If remoteManager is null, no request is sent and callback is never invoked.
        if (helper.remoteManager != null) {
            DRLog.i("HostCommunicateHelper", "doSetDeviceName-onFailure---");
            //请求华为宿主App，修改设备昵称
            SetDeviceNameParams request = new SetDeviceNameParams();
            request.functionName = "setDeviceName";
            // The ids are read from HostCommunicateHelper's statics at send time, so they reflect
            // any change made between setDeviceName and the bind reply.
            request.deviceId = HostCommunicateHelper.deviceId;
            request.accessId = HostCommunicateHelper.accessId;
            request.deviceName = deviceName;
            helper.remoteManager.call(GsonHelper.toJson(request), new ICallback() {
                @Override
                public void onSuccess(int errcode, String errMsg, String response) {
                    DRLog.i("HostCommunicateHelper", "doSetDeviceName-onSuccess---onSuccess--code=" + errcode);
                    // A non-zero errcode is handled as a failure. Otherwise the name is updated
                    // before callback runs, so the callback already sees the new name.
                    if (errcode != 0) {
                        // This calls the anonymous onFailure below, so the caller gets the
                        // localized message and the service is unbound once.
                        onFailure(errcode, errMsg, response);
                        return;
                    }
                    HostCommunicateHelper.deviceName = deviceName;
                    if (callback != null) {
                        callback.onSuccess(errcode, errMsg, response);
                    }
                    helper.unbindService();
                }

                @Override
                public void onFailure(int errcode, String errMsg, String response) {
                    DRLog.i("HostCommunicateHelper", "doSetDeviceName-onFailure---errcode=" + errcode + "---errMsg=" + errMsg + "---response=" + response);
                    if (callback != null) {
                        // Only ErrorCodes.errorCode2001 maps to the network-exception string.
                        // Every other code, including the non-zero success replies redirected
                        // above, gets the common string.
                        if (errcode == ErrorCodes.errorCode2001) {
                            errMsg = helper.context.getString(R.string.dr_error_msg_network_exception);
                        } else {
                            errMsg = helper.context.getString(R.string.dr_error_msg_common);
                        }
                        callback.onFailure(errcode, errMsg, response);
                    }
                    helper.unbindService();
                }
            });
        }
    }

    @Override
    public void onFailure(int errcode, String errMsg, String response) {
        DRLog.i("HostCommunicateHelper", "setDeviceName-onFailure---errcode=" + errcode + "---errMsg=" + errMsg + "---response=" + response);
        if (callback != null) {
            // On bind failure the code becomes -1 and response null, and unbindService is not
            // called here.
            callback.onFailure(-1, helper.context.getString(R.string.dr_error_msg_common), null);
        }
    }
}
