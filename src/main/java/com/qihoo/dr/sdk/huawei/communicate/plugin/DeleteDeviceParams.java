/*
 * Plugin-side request body that adds a list of DeviceIdInfo entries; toString prints each entry's
 * masked form.
 */
package com.qihoo.dr.sdk.huawei.communicate.plugin;

import java.util.ArrayList;

public class DeleteDeviceParams extends PluginCommonRequestParams {

    public ArrayList<DeviceIdInfo> deviceIds;
    @Override
    public String toString() {
        return "DeleteDeviceParams{" +
                "deviceIds=" + deviceIds +
                "} " + super.toString();
    }
}
