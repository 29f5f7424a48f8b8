/*
 * Holds the app's identity and switches for the SDK, written only through Builder and read through
 * getters. build returns the very object the builder fills, so the builder and the config share
 * one instance.
 */
package com.qihoo.livecloud.sdk;

import android.content.Context;

import java.util.Map;

/**
 * The app's settings for the SDK, made with Builder. Option "qhvc_key_log_path" names the key log
 * directory.
 */
public class QHVCSdkConfig {
    private Context context;
    private String appId;
    private String appVersion;
    private String machineId;
    private String userId;
    private boolean crashReportEnable;
    /**
     * Free-form map; only the key log path is read from it here, and a null map is allowed.
     */
    private Map<String, Object> options;

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getMachineId() {
        return machineId;
    }

    public String getUserId() {
        return userId;
    }

    public boolean getEnableStats() {
        // Returns true whatever was set on the builder.
        return true;
    }

    public String getKeyLogPath() {
        Object path = options == null ? null : options.get("qhvc_key_log_path");
        // A missing map, a missing key or a non-String value all give null.
        return path instanceof String ? (String) path : null;
    }

    public static class Builder {
        private final QHVCSdkConfig config = new QHVCSdkConfig();

        public Builder(Context context) {
            // Keeps the application context, which lives as long as the process; a null context
            // throws here.
            config.context = context.getApplicationContext();
        }

        public Builder setAppId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder setCrashReportEnable(boolean enable) {
            config.crashReportEnable = enable;
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            config.appVersion = appVersion;
            return this;
        }

        public Builder setMachineId(String machineId) {
            config.machineId = machineId;
            return this;
        }

        public Builder setUserId(String userId) {
            config.userId = userId;
            return this;
        }

        public Builder setOptions(Map<String, Object> options) {
            config.options = options;
            return this;
        }

        public QHVCSdkConfig build() {
            // Returns the builder's own instance, not a copy, so setters called after build still
            // change the returned config.
            return config;
        }
    }
}
