package com.qihoo.livecloud.play.callback;

/**
 * A view the player renders a native player handle into.
 */
public interface ILiveCloudDisplay {
    void setHandle(long handle);

    void startRender();

    void stopRender();
}
