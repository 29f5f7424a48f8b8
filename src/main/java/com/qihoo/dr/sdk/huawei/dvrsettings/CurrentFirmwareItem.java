/*
 * Returns the connected camera's firmware version for display, or an empty string when no camera
 * is present.
 */
package com.qihoo.dr.sdk.huawei.dvrsettings;

import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.pojo.Camera;

public final class CurrentFirmwareItem extends FirmwareVersionItem {

    @Override
    protected final String getFwVersion() {
        Camera camera = DrSdk.getCamera();
        return camera != null ? camera.getFwVersion() : "";
    }

}
