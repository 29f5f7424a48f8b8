/*
 * Runs the opening phase of a resolution switch. switchResolution builds a second PlayerControl
 * with its own config and session id, opens the new URL at the switch position and starts it. Its
 * callback then waits for the ready command, pauses the player and passes it to the listener's
 * onPlayerOpened. Status, force flag and SecondPlayerInfo are volatile so writes are seen across
 * threads. resetValue and resetValueWithClosePlayer end a switch, and the second of them also
 * closes the held player.
 */
package com.qihoo.livecloud.resolution;

import android.content.Context;

import com.qihoo.livecloud.LiveCloudPlayer;
import com.qihoo.livecloud.config.PlayerSettings;
import com.qihoo.livecloud.play.PlayerControl;
import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.utils.PlayerLogger;

/**
 * Opens the second player of a resolution switch at the switch position and holds it, paused once
 * its video is ready, until LiveCloudPlayer takes it over. Switch status: 0 not started, 1
 * opening, 5 opened, 6 running, 7 done, 8 stopping; LiveCloudPlayer sets all but 0 and 1.
 */
public class ResolutionMgr {
    private static final String TAG = "ResolutionMgr";

    /**
     * Read by isUnStart and getSwitchStatus. switchResolution sets 1 on entry, before the open, so
     * after an early onError(-1) it is still 1 until a reset.
     */
    private volatile int mSwitchStatus = 0;
    private volatile boolean mForceSwitch = false;
    /**
     * resetValue replaces this object rather than clearing it, so a callback that captured the old
     * one keeps writing to that one.
     */
    private volatile SecondPlayerInfo mSecondPlayer = new SecondPlayerInfo();

    public interface OnSwitchListener {
        void openLiveTimeout(long playerId, PlayerControl playerControl, LiveCloudConfig liveCloudConfig, String url);

        void onPlayerOpened(long playerId, PlayerControl playerControl, LiveCloudConfig liveCloudConfig, int position, String url);

        void onError(int code, String reason);
    }

    /**
     * Filled by switchResolution only after the open returns a non-zero id; until then every field
     * keeps its default.
     */
    public static class SecondPlayerInfo {
        public long playerId;
        public PlayerControl control;
        public LiveCloudConfig config;
        public String url;
        public int position;
        /**
         * 0 opened and not started, 1 started and not ready, 2 ready and paused.
         */
        public int prepareStatus;
    }

    public int getSwitchStatus() {
        return mSwitchStatus;
    }

    public boolean isUnStart() {
        return mSwitchStatus == 0;
    }

    public void setForceSwitch(boolean force) {
        mForceSwitch = force;
    }

    public boolean isForceSwitch() {
        return mForceSwitch;
    }

    public void updateStatus(int status) {
        mSwitchStatus = status;
    }

    public SecondPlayerInfo getSecondPlayer() {
        return mSecondPlayer;
    }

    /**
     * Forgets the second player; after a successful switch it belongs to LiveCloudPlayer.
     */
    public void resetValue() {
        mSwitchStatus = 0;
        mSecondPlayer = new SecondPlayerInfo();
    }

    /**
     * With no switch opened, control is null and only the reset happens.
     */
    public void resetValueWithClosePlayer() {
        PlayerControl control = mSecondPlayer.control;
        if (control != null) {
            control.close(0);
        }
        resetValue();
    }

    public void switchResolution(Context context, LiveCloudPlayer player, LiveCloudConfig config, String sessionId,
                                 PlayerSettings settings, int index, final String url, final int position,
                                 final OnSwitchListener listener, boolean isAdapt, long weightTime) {
        PlayerLogger.i(TAG, "switch to index " + index + " at " + position + " adapt=" + isAdapt + " weight=" + weightTime);
        mSwitchStatus = 1;
        // Captured once, so the callback below keeps updating this holder even if a reset swaps
        // mSecondPlayer meanwhile.
        final SecondPlayerInfo info = mSecondPlayer;
        final LiveCloudConfig secondConfig = new LiveCloudConfig();
        // A null config gives a null channel id instead of an exception.
        secondConfig.setCid(config == null ? null : config.getCid());
        // The suffix gives the second player a session id distinct from the first player's.
        secondConfig.setSid(sessionId + LiveCloudPlayer.SESSION_ID_SUFFIX_SWITCH);
        secondConfig.setSn(url);
        final PlayerControl control = new PlayerControl();
        control.setSid(secondConfig.getSid());
        final long playerId = control.openHls(url, 1, position, true, 0);
        // A zero id means the open failed: the listener hears onError(-1) and no info field is
        // filled.
        if (playerId == 0) {
            listener.onError(-1, "open second player failed");
            return;
        }
        player.setPlayerControlConfig(control, secondConfig, playerId);
        control.playerSetting(settings);
        info.playerId = playerId;
        info.control = control;
        info.config = secondConfig;
        info.url = url;
        info.position = position;
        // The callback below acts only while this is 1.
        info.prepareStatus = 1;
        control.setCallback(new PlayerCallback() {
            @Override
            public void onPlayerMsg(long handle, int command, long param1, long param2, int user) {
                // Drops messages of any other handle, and every message once the ready command has
                // set status 2, so onPlayerOpened fires at most once.
                if (handle != playerId || info.prepareStatus != 1) {
                    return;
                }
                // Pauses before telling the listener, so the player is held still at the switch
                // position until it is taken over.
                if (command == -999) {
                    control.pause(-1);
                    info.prepareStatus = 2;
                    listener.onPlayerOpened(playerId, control, secondConfig, position, url);
                } else if (command == -975 || command == -931 || command == -930) {
                    listener.onError(command, "second player failed");
                }
            }

            @Override
            public void onCustomizeSeiMeta(long handle, byte[] uuid, byte[] content) {
            }

            @Override
            public void onSeiMeta(long handle, long ts, byte[] content, int length) {
            }

            @Override
            public void onUpdateStatus(long handle, int download, int upload, int downloadSpeed, int uploadSpeed,
                                       int upBufferSize, int maxBufferSize, int cachedTime, int width, int height) {
            }

            @Override
            public void onUpdateGPPlayState(long handle, long nt, long bvt, long bat) {
            }

            @Override
            public void onUserDefineData(long handle, byte[] data, int length) {
            }

            @Override
            public long onPacketCallBack(long handle, long packet, long size) {
                return size;
            }

            @Override
            public void onMessage(long handle, int type, int param1, int param2, int size, long param3, long pts) {
            }
        });
        // Started only after setCallback, so messages from the start can reach the handler.
        control.startLive(null);
    }
}
