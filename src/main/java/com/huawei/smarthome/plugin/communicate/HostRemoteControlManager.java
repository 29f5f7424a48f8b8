/*
 * Binds to a service class in the caller's own package, keeps the binder proxy it returns, and
 * forwards JSON string requests to it through callV2. Connection status flows to the stored
 * callback from the ServiceConnection, while per-request results come back on a binder thread and
 * are reposted to the main thread. The proxy field is the shared state: it is set on connect and
 * cleared on disconnect or unbind, so call only reaches the service after onServiceConnected has
 * run.
 */
package com.huawei.smarthome.plugin.communicate;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.qihoo.dr.utils.DRLog;

public class HostRemoteControlManager {
    private static final int AIDL_SERVICE_CONNECTED = 2000;
    public static final int AIDL_SERVICE_ONLINE = 4001;
    private static final int AIDL_SERVICE_DISCONNECTED = 4000;
    private static final int AIDL_SERVICE_EXCEPTION = 4002;
    private static final int AIDL_SERVICE_CONTEXT_NULL = 4004;
    private static final String TAG = "HostRemoteCtlMgr";
    private static final String INTENT_SERVICE = "com.huawei.smarthome.plugin" +
            ".communicate.HostRemoteControlService";

    private static final Object lockObject = new Object();
    private static volatile HostRemoteControlManager instance = null;

    /**
     * Null until onServiceConnected runs; isBind and call both test it.
     */
    private IHostRemoteControlInterface iHostRemoteControlInterface;

    /**
     * Posts request results, which arrive on a binder thread, onto the main thread.
     */
    private Handler mHandlerUI = new Handler(Looper.getMainLooper());

    /**
     * Receives connection events; replaced by setCallback or by a bindRemoteService call that
     * passes its checks.
     */
    private ICallback callback;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            DRLog.d(TAG, "onServiceConnected");
            // 根据传递过来的service初始化iHostRemoteControlInterface，之后通过它调用宿主服务的接口。
            iHostRemoteControlInterface = IHostRemoteControlInterface.Stub.asInterface(service);
            if (callback != null) {
                callback.onSuccess(AIDL_SERVICE_CONNECTED, "Service Connected", null);
            }
        }


        @Override
        public void onServiceDisconnected(ComponentName name) {
            DRLog.d(TAG, "onServiceDisconnected");
            // Reset so isBind turns false and call reports 4000 until the service connects again.
            iHostRemoteControlInterface = null;
            if (callback != null) {
                callback.onFailure(AIDL_SERVICE_DISCONNECTED, "Service Disconnected", null);
            }
        }
    };

    public void bindRemoteService(final Context context) {
        bindRemoteService(context, null);
    }

    /**
     * Binding is asynchronous: success is only reported later through onServiceConnected with code
     * 2000. A null context reports 4004 and an existing connection reports 4001, and neither
     * replaces the stored callback.
     */
    public void bindRemoteService(final Context context, ICallback callback) {
        if (context == null) {
            if (callback != null) {
                callback.onFailure(AIDL_SERVICE_CONTEXT_NULL, "Context Is Null", null);
            }
            return;
        }

        if (iHostRemoteControlInterface != null) {
            if (callback != null) {
                callback.onFailure(AIDL_SERVICE_ONLINE, "Service Has Connected", null);
            }
            return;
        }

        Intent intent = new Intent();
        // setClassName with a Context takes the package from that context, so the service must
        // live in the calling app.
        intent.setClassName(context, INTENT_SERVICE);
        // Stored before bindService so the connection callbacks see it.
        this.callback = callback;
        try {
            // BIND_AUTO_CREATE starts the service if it is not running.
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Throwable e) {
            DRLog.e(TAG, "bindRemoteService", e);
            if (callback != null) {
                callback.onFailure(AIDL_SERVICE_EXCEPTION, "Service bind exception", null);
            }
        }
    }

    public void setCallback(ICallback callback) {
        this.callback = callback;
    }

    public boolean isBind() {
        return !(iHostRemoteControlInterface == null);
    }

    /**
     * The field is cleared here because onServiceDisconnected is only delivered when the
     * connection is lost, not on unbindService.
     */
    public void unbindRemoteService(final Context context) {
        if (context == null) {
            return;
        }

        try {
            context.unbindService(serviceConnection);
        } catch (Throwable e) {
            DRLog.e(TAG, "unbindRemoteService", e);
        }
        iHostRemoteControlInterface = null;
    }

    /**
     * Failures found on the calling side, such as no connection (4000) or a RemoteException
     * (4002), are reported synchronously on the caller's thread, while service replies are posted
     * to the main thread.
     */
    public void call(final String paramJsonStr, final ICallback callback) {
        if (iHostRemoteControlInterface != null) {
            try {
                iHostRemoteControlInterface.callV2(paramJsonStr, new IRemoteControlCallback.Stub() {
                    @Override
                    public void onFailure(final int errcode, final String errMsg, final String response) throws RemoteException {
                        DRLog.d(TAG, "callV2 onFailure errcode = " + errcode + " errMsg = " + errMsg);
                        // With a null callback the reply is only logged.
                        if (callback != null) {
                            mHandlerUI.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure(errcode, errMsg, response);
                                }
                            });
                        }
                    }

                    @Override
                    public void onSuccess(final int errcode, final String errMsg, final String response) throws RemoteException {
                        DRLog.d(TAG, "callV2 onSuccess errcode = " + errcode + " errMsg = " + errMsg);
                        if (callback != null) {
                            mHandlerUI.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(errcode, errMsg, response);
                                }
                            });
                        }
                    }
                });
            } catch (RemoteException e) {
                if (!TextUtils.isEmpty(e.getMessage())) {
                    DRLog.e(TAG, e.getMessage());
                }
                if (callback != null) {
                    callback.onFailure(AIDL_SERVICE_EXCEPTION, "Service Api Exception", null);
                }
            }
        } else {
            if (callback != null) {
                callback.onFailure(AIDL_SERVICE_DISCONNECTED, "Service Disconnected", null);
            }
        }
    }
}
