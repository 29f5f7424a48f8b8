/*
 * Runs actions that clients send through NetServiceBinder and keeps a network-ready flag.
 * startAction creates the action class by name and calls its doAction by reflection. It keeps the
 * instance in actionMap under its hash code until onFinish, so sendControl can reach it by that
 * token. setNetConfigOk and registerStatusListener both test netConfigOk, so the listener is told
 * whenever the flag is true at either point.
 */
package com.qihoo.dr.sdk.common.DualNetwork;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.qihoo.dr.utils.DRLog;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseNetService extends Service {
    /**
     * Running actions keyed by their token; read by NetServiceBinder.sendControl and emptied when
     * the service is destroyed.
     */
    Map<Integer, Object> actionMap = new HashMap<>();
    private Binder binder = new NetServiceBinder(this);
    /**
     * Holds a single listener, replaced by each registration.
     */
    INetConfigStatusListener netConfigStatusListener;
    private boolean netConfigOk;

    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void onCreate() {
        super.onCreate();
    }

    public void onDestroy() {
        super.onDestroy();
        actionMap.clear();
    }

    // instantiates the action class by name and runs its doAction; returns the token of the action
    public final int startAction(String className, IParamsProvider providerStub,
                                 final IActionCallback callback) {
        try {
            final String methodName = "doAction";
            DRLog.d("BaseNetService", methodName + " className = " + className + " start  funcName = " + methodName);
            // The class needs a public no-argument constructor and a doAction(String,
            // IActionCallback) method; any failure, including a throw from doAction itself, is
            // logged and returns 0.
            Class<?> clazz = Class.forName(className);
            final Object obj = clazz.newInstance();
            // Stored before the action runs, so an action that finishes at once is removed too.
            final int token = obj.hashCode();
            DRLog.d("BaseNetService", "putAction2Map token = " + token + " obj = " + obj);
            actionMap.put(token, obj);
            // The parameter JSON is fetched from the client's provider here. doAction then gets a
            // wrapper that forwards each event and, on finish, removes the instance by the token
            // captured above, not by the one passed in.
            clazz.getMethod(methodName, String.class, IActionCallback.class).invoke(obj, providerStub.getParams(), new IActionCallback() {
                public final void onProgress(float value) throws RemoteException {
                    if (callback != null) {
                        callback.onProgress(value);
                    }
                }

                public final void onSuccess(String json) throws RemoteException {
                    if (callback != null) {
                        callback.onSuccess(json);
                    }
                }

                public final void onFail(String json) throws RemoteException {
                    if (callback != null) {
                        callback.onFail(json);
                    }
                }

                public final void onFinish(int actionToken) throws RemoteException {
                    if (callback != null) {
                        callback.onFinish(actionToken);
                    }
                    DRLog.d("BaseNetService", "removeActionFromMap token = " + token);
                    BaseNetService.this.actionMap.remove(token);
                }

                // The wrapper is passed to doAction as a plain object and has no binder of its
                // own.
                public final IBinder asBinder() {
                    return null;
                }
            });
            DRLog.d("BaseNetService", methodName + " className = " + className + " success");
            return token;
        } catch (Throwable t) {
            DRLog.e("BaseNetService", "doAction", t);
            return 0;
        }
    }

    /**
     * Notifies only while the flag is true. Because this runs both when the flag changes and when
     * a listener registers, a late listener still hears of a network that is already ready.
     */
    final void checkNetConfigStatus() {
        try {
            if (netConfigOk) {
                DRLog.d("BaseNetService", "checkNetConfigStatusAndCallback mNetConfigStatusListener = " + netConfigStatusListener);
                if (netConfigStatusListener != null) {
                    netConfigStatusListener.onStatusChanged();
                }
            }
        } catch (Throwable t) {
            DRLog.e("BaseNetService", "checkNetConfigStatusAndCallback", t);
        }
    }

    /**
     * Setting the flag to false notifies nobody.
     */
    public final void setNetConfigOk(boolean ok) {
        DRLog.d("BaseNetService", "setNetConfigOk netConfigOk = " + ok);
        netConfigOk = ok;
        checkNetConfigStatus();
    }

}
