/*
 * Stand-in for the SDK's cloud config client, whose server cannot be had. There is never a config
 * (getConfigJson gives null), and a load or reload finishes at once.
 */
package com.qihoo.livecloud.tools;

import android.content.Context;

public class CloudControlManager {
    private static final CloudControlManager instance = new CloudControlManager();

    public interface updateConfigCallback {
        void updateConfigFinish();
    }

    public static CloudControlManager getInstance() {
        return instance;
    }

    public String getConfigJson() {
        return null;
    }

    public void updateGodSeesConfig() {
    }

    public void setConfigUrl(String url) {
    }

    public void setEnableCloudControl(boolean enable) {
    }

    public void loadConfig(Context context, String url, String appId, String version, updateConfigCallback callback) {
        callback.updateConfigFinish();
    }

    public void clearLocalCache() {
    }

    public void reloadConfig(updateConfigCallback callback) {
        callback.updateConfigFinish();
    }
}
