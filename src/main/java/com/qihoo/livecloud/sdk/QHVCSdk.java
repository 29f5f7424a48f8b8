package com.qihoo.livecloud.sdk;

import com.qihoo.livecloud.tools.LocalSoLoadManager;

/**
 * Entry of the SDK: init keeps the app's config and starts loading the native libraries.
 */
public class QHVCSdk {
    private static final QHVCSdk instance = new QHVCSdk();
    private QHVCSdkConfig mConfig;

    public static QHVCSdk getInstance() {
        return instance;
    }

    public void init(QHVCSdkConfig config) {
        mConfig = config;
        LocalSoLoadManager.getInstance().init(config.getContext());
    }

    /**
     * Null before init.
     */
    public QHVCSdkConfig getConfig() {
        return mConfig;
    }
}
