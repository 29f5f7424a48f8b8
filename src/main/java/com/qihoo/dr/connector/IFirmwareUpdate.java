package com.qihoo.dr.connector;

import com.qihoo.dr.pojo.ResponseBase;

import java.io.FileInputStream;
import java.util.Map;

/**
 * Obtained from CameraConnector.getFirmwareUpdater; updateFirmware returns a ResponseBase and also
 * reports through the listener it is given.
 */
public interface IFirmwareUpdate {

    /**
     * 固件升级
     *
     * @param fileStream        固件数据流
     * @param params            固件升级命令附加参数
     * @param fwUpdateListener  固件升级进度监听器
     */
    ResponseBase updateFirmware(FileInputStream fileStream, Map<String, String> params, IFirmwareUpdateListener fwUpdateListener);

    /**
     * 停止固件升级
     */
    void cancel();

    /**
     * 清除升级过程中listener引用，以便于内存回收
     */
    void clearCallback();

}
