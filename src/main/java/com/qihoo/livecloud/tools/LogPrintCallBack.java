package com.qihoo.livecloud.tools;

/**
 * Receives the native log lines.
 */
public interface LogPrintCallBack {
    void logPrint(int loggerID, int level, String msg);
}
