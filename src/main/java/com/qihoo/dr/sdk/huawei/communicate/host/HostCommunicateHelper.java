/*
 * Talks to the host app through a HostRemoteControlManager for the device this plugin controls.
 * Each public request follows the same order: ensureRemoteManager creates the manager if needed,
 * bindService connects, the bind callback sends a JSON HostCommonRequestParams through
 * remoteManager.call, and the reply callback reports to the caller and then calls unbindService.
 * The device and access ids are static, so every instance shares them, and they must be set before
 * a request is built. DeleteRequest and SetNameRequest are in the same package and use
 * remoteManager directly.
 */
package com.qihoo.dr.sdk.huawei.communicate.host;

import android.content.Context;

import com.huawei.smarthome.plugin.communicate.HostRemoteControlManager;
import com.huawei.smarthome.plugin.communicate.ICallback;
import com.qihoo.dr.sdk.common.json.GsonHelper;
import com.qihoo.dr.utils.DRLog;

import java.util.Locale;

public final class HostCommunicateHelper {

    public Context context;
    /**
     * Null until ensureRemoteManager runs; unbindService keeps the instance, so later requests
     * reuse it.
     */
    HostRemoteControlManager remoteManager;
    /**
     * Holds the last callback given to setSsidPwdCallback. A reply is delivered only if that
     * callback is still this exact object.
     */
    SsidPwdCallback ssidPwdCallback;

    /**
     * Only read here, by getLocale; nothing in this class assigns it.
     */
    public static Locale sLocale;

    /**
     * These are read when each request is built, not when the helper is created; SetNameRequest
     * writes deviceName after a successful rename.
     */
    public static String accessId;
    public static String deviceId;
    public static String deviceName;

    public HostCommunicateHelper(Context context) {
        this.context = context;
    }

    public static Locale getLocale() {
        DRLog.d("HostCommunicateHelper", "getLocale sLocale = " + sLocale);
        return sLocale;
    }

    /**
     * bindService dereferences remoteManager, so this must run first; the host requests below do
     * it themselves.
     */
    public void ensureRemoteManager() {
        if (remoteManager == null) {
            remoteManager = new HostRemoteControlManager();
        }
    }

    public void bindService(Context context, final ICallback callback) {
        remoteManager.bindRemoteService(context, new ICallback() {
            @Override
            public void onSuccess(int code, String msg, String response) {
                // Bind success is forwarded with the manager's code, msg and response unchanged.
                DRLog.d("HostCommunicateHelper", "bindHostRemoteService onSuccess code = " + code + " msg = " + msg);
                if (callback != null) {
                    callback.onSuccess(code, msg, response);
                }
            }

            @Override
            public void onFailure(int errcode, String errMsg, String response) {
                DRLog.d("HostCommunicateHelper", "bindHostRemoteService onFailure errcode = " + errcode + " errMsg = " + errMsg);
                // AIDL_SERVICE_ONLINE (already bound) is treated as a successful bind
                if (errcode == HostRemoteControlManager.AIDL_SERVICE_ONLINE) {
                    if (callback != null) {
                        callback.onSuccess(errcode, errMsg, response);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(errcode, errMsg, response);
                    }
                }
            }
        });
    }

    public void unbindService() {
        if (remoteManager != null) {
            // Clears the manager's callback as well as unbinding the service; the null guard makes
            // this a no-op before the first ensureRemoteManager.
            remoteManager.unbindRemoteService(context);
            remoteManager.setCallback(null);
        }
    }

    public void getSsidAndPwdFromHost(final SsidPwdCallback callback) {
        ensureRemoteManager();
        bindService(this.context, new ICallback() {
            @Override
            public void onSuccess(int code, String msg, String response) {
                doGetSsidAndPwdFromHost(callback);
            }

            @Override
            public void onFailure(int errcode, String errMsg, String response) {
                if (callback != null) {
                    // A bind failure reaches the caller as -1 with an empty message, not the bind
                    // error.
                    callback.onFailure(-1, "");
                }
            }
        });
    }

    /**
     * Keeps callback and asks the host for the ssid and password. The answer reaches callback
     * only while it is still the kept one: null, or a later callback, drops a late answer.
     */
    public void setSsidPwdCallback(final SsidPwdCallback callback) {
        ssidPwdCallback = callback;
        if (callback == null) {
            return;
        }
        getSsidAndPwdFromHost(new SsidPwdCallback() {
            @Override
            public void onSuccess(GetSsidAndPwdResult result) {
                // Example: setSsidPwdCallback(a), then setSsidPwdCallback(b) before a's reply
                // arrives. When a's reply comes, ssidPwdCallback is b, so the reply is dropped;
                // only b's own reply reaches b.
                if (ssidPwdCallback == callback) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(int errcode, String errMsg) {
                if (ssidPwdCallback == callback) {
                    callback.onFailure(errcode, errMsg);
                }
            }
        });
    }

    /**
     * Binds, then asks the host to delete the device (DeleteRequest).
     */
    public void deleteDevice(ICallback callback) {
        ensureRemoteManager();
        bindService(this.context, new DeleteRequest(this, callback));
    }

    /**
     * Binds, then asks the host to rename the device (SetNameRequest).
     */
    public void setDeviceName(String deviceName, ICallback callback) {
        ensureRemoteManager();
        bindService(this.context, new SetNameRequest(this, deviceName, callback));
    }

    private void doGetSsidAndPwdFromHost(final SsidPwdCallback callback) {
        // With no manager, nothing is sent and callback is never invoked.
        if (remoteManager != null) {
            //请求华为宿主App，获取当前设备连接的路由器名称和密码
            HostCommonRequestParams request = new HostCommonRequestParams();
            request.functionName = "getDeviceSsidAndPassword";
            request.deviceId = deviceId;
            request.accessId = accessId;

            remoteManager.call(GsonHelper.toJson(request), new ICallback() {
                @Override
                public void onSuccess(int code, String result, String response) {
                    if (code == 0) {
                        // Only code 0 parses response as JSON into GetSsidAndPwdResult. Any other
                        // code passes the host's message through, unlike the delete and rename
                        // requests, which replace it.
                        GetSsidAndPwdResult resultData = GsonHelper.fromJson(response, GetSsidAndPwdResult.class);
                        DRLog.d("HostCommunicateHelper", "getSsidAndPwdFromHost onSuccess result = " + resultData);
                        if (callback != null) {
                            callback.onSuccess(resultData);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(code, result);
                        }
                    }
                    // Each reply unbinds, so every request makes its own bind.
                    unbindService();
                }

                @Override
                public void onFailure(int errcode, String errMsg, String response) {
                    if (callback != null) {
                        callback.onFailure(errcode, errMsg);
                    }
                    unbindService();
                }
            });
        }
    }


}
