/*
 * Binder stub that forwards client calls to its BaseNetService: starting actions, sending control
 * calls to running ones, and registering the status listener.
 */
package com.qihoo.dr.sdk.common.DualNetwork;

import com.qihoo.dr.utils.DRLog;

public final class NetServiceBinder extends IBaseNetService.Stub {
    private BaseNetService service;

    public NetServiceBinder(BaseNetService service) {
        this.service = service;
    }

    /**
     * Returns the token from startAction, or 0 when there is no service.
     */
    public final int executeAction(String className, IParamsProvider provider, IActionCallback callback) {
        if (service != null) {
            return service.startAction(className, provider, callback);
        }
        return 0;
    }

    // calls the named method on the running action registered under the token
    public final void sendControl(int token, String className, String funcName, IControlCallback callback) {
        if (service != null) {
            try {
                DRLog.d("BaseNetService", "control token = " + token + " start actionClassName = " + className + " funcName = " + funcName);
                Class cls = Class.forName(className);
                DRLog.d("BaseNetService", "getActionFromMap token = " + token);
                // Looks up the instance by token and calls funcName(IControlCallback) on it; any
                // failure is only logged, and callback is not called here.
                cls.getMethod(funcName, IControlCallback.class).invoke(service.actionMap.get(token), callback);
                DRLog.d("BaseNetService", "control token = " + token + " success");
            } catch (Throwable t) {
                DRLog.e("BaseNetService", "control", t);
            }
        }
    }

    /**
     * Replaces the previous listener and checks at once, so a service that is already ready
     * notifies it immediately.
     */
    public final void registerStatusListener(INetConfigStatusListener statusListener) {
        if (service != null) {
            service.netConfigStatusListener = statusListener;
            service.checkNetConfigStatus();
        }
    }
}
