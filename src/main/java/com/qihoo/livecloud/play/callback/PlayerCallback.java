/*
 * Every method takes the native player handle first, so one implementation can serve several
 * players and tell them apart by handle.
 */
package com.qihoo.livecloud.play.callback;

/**
 * Calls from the native player to Java, each carrying the player handle.
 */
public interface PlayerCallback {
    void onPlayerMsg(long handle, int command, long param1, long param2, int user);

    void onCustomizeSeiMeta(long handle, byte[] uuid, byte[] content);

    void onSeiMeta(long handle, long ts, byte[] content, int length);

    void onUpdateStatus(long handle, int download, int upload, int downloadSpeed, int uploadSpeed,
                        int upBufferSize, int maxBufferSize, int cachedTime, int width, int height);

    void onUpdateGPPlayState(long handle, long nt, long bvt, long bat);

    void onUserDefineData(long handle, byte[] data, int length);

    /**
     * The only method that returns a value to the native side.
     */
    long onPacketCallBack(long handle, long packet, long size);

    void onMessage(long handle, int type, int param1, int param2, int size, long param3, long pts);
}
