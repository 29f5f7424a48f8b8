/*
 * Holds one mutable LogConfig with settings for log output: print and save flags, folder path,
 * file name prefix and suffix, and app version. LogConfig's constructor is private, so instances
 * come only from LogConfigHolder, which creates one when it is constructed; every field starts at
 * false or null.
 */
package com.qihoo.dr.utils;

/**
 * @desc 日志辅助设置
 */
public final class LogConfigHolder {

    public LogConfig config;
    public static final class LogConfig {
        public boolean isPrintLog;
        public boolean isSaveLog;
        public String logFolderFullPath;
        public String logFileNamePrefix;
        public String logFileNameSuffix;
        public String appVer;

        private LogConfig() {
        }

        @Override public String toString() {
            // String fields are printed in single quotes, so an unset field appears as 'null'.
            return "LogConfig{"
                + "isPrintLog="
                + isPrintLog
                + ", isSaveLog="
                + isSaveLog
                + ", logFolderFullPath='"
                + logFolderFullPath
                + '\''
                + ", logFileNamePrefix='"
                + logFileNamePrefix
                + '\''
                + ", logFileNameSuffix='"
                + logFileNameSuffix
                + '\''
                + ", appVer='"
                + appVer
                + '\''
                + '}';
        }
    }

    public LogConfigHolder() {
        config = new LogConfig();
    }
}
