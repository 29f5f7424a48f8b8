/*
 * Receiving side of the plugin interface that hands each call, with its callback, to the service
 * given at construction.
 */
package com.huawei.smarthome.plugin.communicate;

import com.qihoo.dr.sdk.huawei.service.PluginRemoteControlService;

public class PluginRemoteControlBinder extends IPluginRemoteControlInterface.Stub {
    private static final String TAG = "PluginRemoteControlBinder";

    private PluginRemoteControlService mService;

    public PluginRemoteControlBinder(PluginRemoteControlService service) {
        mService = service;
    }

    @Override
    public void call(String paramJsonStr, IRemoteControlCallback callback) {
        // With a null service the request is dropped and the callback never fires.
        if (mService != null) {
            mService.call(paramJsonStr, callback);
        }
    }
}
