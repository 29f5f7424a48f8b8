package com.qihoo.dr.connector;

/**
 * Callbacks for updateFirmware; names begin uppercase, so overrides must match exactly.
 */
public interface IFirmwareUpdateListener {

    /**
     * 升级成功
     * @param serverRet  true 发送结果到服务器成功 false 失败
     */
    void OnUpdateSuccess(boolean serverRet);

    /**
     * 升级失败
     */
    void OnUpdateFail(String msg);

    /**
     * 收到服务器指令，升级进度更新
     * @param progress 升级进度(0-100)
     */
    void OnProgressUpdate(int progress);
}
