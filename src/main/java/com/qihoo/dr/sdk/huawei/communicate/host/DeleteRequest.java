/*
 * Deletes the device through the host app in two steps: HostCommunicateHelper.deleteDevice passes
 * an instance to bindService as its callback, and a successful bind sends a deleteDevice request
 * over the helper's remoteManager. A successful reply clears the stored device info and the camera
 * connection before the caller's callback hears of it. Every host reply, success or failure, ends
 * with unbindService. Host error messages never reach the caller, who gets a localized string
 * instead.
 */
package com.qihoo.dr.sdk.huawei.communicate.host;

import com.huawei.smarthome.plugin.communicate.ICallback;
import com.qihoo.dr.sdk.common.json.GsonHelper;
import com.qihoo.dr.sdk.huawei.App;
import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.sdk.huawei.errorcode.ErrorCodes;
import com.qihoo.dr.sdk.huawei.utils.DeviceInfoPersistenceUtils;

public final class DeleteRequest implements ICallback {

    /**
     * helper supplies remoteManager, context and unbindService; callback may be null, and each
     * path checks it before use.
     */
    final HostCommunicateHelper helper;
    final ICallback callback;

    public DeleteRequest(HostCommunicateHelper helper, ICallback callback) {
        this.helper = helper;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int errcode, String errMsg, String response) {
        // Runs on bind success, including the AIDL_SERVICE_ONLINE case that bindService turns into
        // a success.
        doDeleteDevice(helper,callback);
    }

    private void doDeleteDevice(final HostCommunicateHelper helper, final ICallback callback){
        // If remoteManager is null, no request is sent and callback is never invoked.
        if (helper.remoteManager != null) {
            //请求华为宿主App，删除设备
            HostCommonRequestParams request = new HostCommonRequestParams();
            request.functionName = "deleteDevice";
            request.deviceId = HostCommunicateHelper.deviceId;
            request.accessId = HostCommunicateHelper.accessId;

            helper.remoteManager.call(GsonHelper.toJson(request), new ICallback() {
                @Override
                public void onSuccess(int errcode, String errMsg, String response) {
                    // A non-zero errcode is handled as a failure. Otherwise the stored device info is
                    // removed and the camera disconnected before callback runs.
                    if (errcode != 0) {
                        onFailure(errcode, errMsg, response);
                        return;
                    }
                    DeviceInfoPersistenceUtils.removeDeviceInfo(helper.context, HostCommunicateHelper.deviceId);
                    App.getInstance().disconnectCamera();
                    if (callback != null) {
                        callback.onSuccess(errcode, errMsg, response);
                    }
                    helper.unbindService();
                }

                @Override
                public void onFailure(int errcode, String errMsg, String response) {
                    if (callback != null) {
                        // The host's errMsg is dropped: ErrorCodes.errorCode2004 maps to the
                        // network-exception string and any other code to the common one, while
                        // errcode and response pass through unchanged.
                        if (errcode == ErrorCodes.errorCode2004) {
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
        // On bind failure the code becomes -1 and response null, and unbindService is not called
        // here.
        if (callback != null) {
            callback.onFailure(-1, helper.context.getString(R.string.dr_error_msg_common), null);
        }
    }
}
