package com.qihoo.dr.connector;

/**
 * 异步调用结果返回接口
 *
 */
public interface ProgressCallback {

    /**
     * 是否取消控制
     *
     * @return
     */
    boolean isCancelled();

    /**
     * 执行进度
     *
     * @param step     完成进度
     * @param progress 数据字节数
     */
    void onProgress(long step, long progress);
}
