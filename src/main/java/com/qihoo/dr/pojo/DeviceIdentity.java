/*
 * Contract for objects that report a remote URL, a local path and a mask-data URL.
 */
package com.qihoo.dr.pojo;

public interface DeviceIdentity {
    public String getRemoteUrl();
    public String getLocalPath();
    public String getMaskDataUrl();
}
