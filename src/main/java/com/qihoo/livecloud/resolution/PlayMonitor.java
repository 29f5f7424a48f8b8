/*
 * Decides whether playback should move to another resolution, from readings fed into stat and
 * checked by needSwitchResolution. stat dispatches on the STAT_ constants and updates shared
 * counters, chiefly cacheNotFullCount, which counts low-cache samples that grew by less than 1000.
 * For broadcast video, needSwitchResolution returns true only if all of these hold: a next source
 * exists, the position is more than 10 s before the end, the network is connected, the count has
 * reached 3 with cache under 10000, and over 5 s have passed since the last switch result. For
 * other video it only checks connectivity.
 */
package com.qihoo.livecloud.resolution;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.livecloud.tools.NetUtil;
import com.qihoo.livecloud.utils.PlayerLogger;

import java.util.Arrays;

public class PlayMonitor {
    private static final String TAG = "LiveCloudPlayer-playMonitor";
     /**
      * Being 0, this makes isPlayPosValid require only a positive duration.
      */
     private static final long VIDEO_DURATION = 0;  /* 视频时长 0：直播 其他：点播 */
     private static final long DURATION_TO_END = 10000; /* 时间阈值10s */
    public static final int STAT_CACHE_SIZE = 0;
    public static final int STAT_PLAY_POSITION = 1;

    public static final int STAT_DATA_SOURCE = 2;
    public static final int STAT_PLAYER_SWITCH_RESULT = 3;
    public static final int STAT_PLAYER_BUFFERING = 4;
    public static final int STAT_SET_RESOLUTION_ADAPT = 5;
    public static final int STAT_SEEK = 6;

    private final int maxCacheSize = 30 * 1000;  /* 缓存区大小 30s */
    private final int maxCheckCacheSize = 10 * 1000; /*  判断是否卡顿缓存阈值 10s */

    private int lastCacheSize;
    private int currentCacheSize;
    private int cacheNotFullCount = 0;
    private int duration;
    private int playPos;

    String[] src;
    int srcIdx;

    /*kpi*/
    private int bufferingCount = 0;
    private boolean isFirstBuffering = true;
    private long firstBufferingStartTick = 0;
    private long firstBufferingUseTime = 0;
    private volatile boolean isSeek = false;

    public void stat(int type, int value, int total, Object obj) {
        PlayerLogger.v(TAG,"stat. what: " + type + " arg1: " + value + " arg2: " + total + " obj: " + (obj == null ? "" : obj));

        switch (type) {
            case STAT_CACHE_SIZE:
                lastCacheSize = currentCacheSize;
                currentCacheSize = value;
                if (currentCacheSize < maxCheckCacheSize) {
                    // Example: a previous reading of 5000 and a current one of 5600 differs by
                    // 600, so the count rises; 4000 after 5000 also rises. 6500 after 5000 leaves
                    // it unchanged but does not reset it.
                    if (currentCacheSize < lastCacheSize || currentCacheSize - lastCacheSize < 1000) {
                        cacheNotFullCount++;
                    }


                    PlayerLogger.d(TAG,"max_cache: " + maxCacheSize
                            + " last_cache:" + lastCacheSize
                            + " current_cache: " + currentCacheSize
                            + " count: " + cacheNotFullCount);
                } else {
                    // Only a cache of at least 10000 clears the count.
                    cacheNotFullCount = 0;
                }
                break;
            case STAT_PLAY_POSITION:
                // value carries the duration and total the position.
                duration = value;
                playPos = total;
                break;
            case STAT_DATA_SOURCE:
                if (obj != null && obj instanceof String[]) {
                    src = (String[]) obj;
                    srcIdx = value;
                }
                break;
            case STAT_PLAYER_SWITCH_RESULT:
                resetStat();
                // Starts the 5 s cooldown that needSwitchResolution measures.
                mLastSwitchTick = System.currentTimeMillis();
                break;
            case STAT_PLAYER_BUFFERING:
                // buffering start
                if (value == 0) {
                    if (isFirstBuffering) {
                        firstBufferingStartTick = System.currentTimeMillis();
                        PlayerLogger.d(TAG,"first buffering tick: " + firstBufferingStartTick);
                    }

                    // The first buffering start after STAT_SEEK is skipped and not counted, though
                    // the first-buffering tick may already be recorded above.
                    if (isSeek) {
                        isSeek = false;
                        PlayerLogger.d(TAG,"seek effect. filter this buffering.");
                        return;
                    }

                    bufferingCount++;
                    // The second buffering forces the count to 3 only if the first buffering took
                    // over 100 ms. From the third on it is always forced, so isCacheDecrease holds
                    // whenever the cache is below 10000.
                    if (bufferingCount > 1) {
                        if (bufferingCount == 2) {
                            if (firstBufferingUseTime > 100) {
                                cacheNotFullCount = 3;
                            }
                            PlayerLogger.d(TAG,"set cache count max. because first buffering use time: " + firstBufferingUseTime);
                        } else {
                            cacheNotFullCount = 3;
                            PlayerLogger.d(TAG,"set cache count max. because buffering count: " + bufferingCount);
                        }
                    }
                }
                // buffering end
                else if (value == 1) {
                    if (isFirstBuffering) {
                        // Measured once, from the first buffering start to the first buffering
                        // end.
                        firstBufferingUseTime = System.currentTimeMillis() - firstBufferingStartTick;
                        isFirstBuffering = false;
                        PlayerLogger.d(TAG,"first buffering use: " + firstBufferingUseTime);
                    }
                }
                break;
            case STAT_SET_RESOLUTION_ADAPT:
                // A tick of 0 makes the next interval equal the current epoch time, so the 5 s gap
                // passes at once.
                mLastSwitchTick = 0;
                break;
            case STAT_SEEK:
                cacheNotFullCount = 0;
                isSeek =true;
                break;
        }
    }

    private  long mLastSwitchTick=0;
    public boolean needSwitchResolution(Context context,boolean broadcast_video) {
        PlayerLogger.v(TAG, "check need switch resolution!");
        if (!broadcast_video) {
            return context != null && NetUtil.isConnected(context);
        }

        if (!isSourceValid()) {
            PlayerLogger.d(TAG,"source invalid. index: " + srcIdx + " sources: " + Arrays.toString(src));
            return false;
        }

        if (!isPlayPosValid()) {
            PlayerLogger.d(TAG,"duration: " + duration + " position: " + playPos);
            return false;
        }

        /* 网络状态监控 */
        if (context == null || !NetUtil.isConnected(context)) {
            PlayerLogger.d(TAG, "network not connected!");
            return false;
        }

        /* 缓存阈值判断 */
        if (isCacheDecrease()) {
            long interval = System.currentTimeMillis() - mLastSwitchTick;
            if(interval > 5000){
                return true;
            }
            PlayerLogger.d(TAG, "between last switch: " + interval);
        }

        return false;
    }

    /**
     * Leaves the buffering counters, isSeek and the sources intact, so bufferingCount keeps
     * growing across switches.
     */
    public void resetStat(){
        PlayerLogger.d(TAG,"reset stat.");
        lastCacheSize = 0;
        currentCacheSize = 0;
        cacheNotFullCount = 0;
        duration = 0;
        playPos = 0;
    }

    private boolean isSourceValid() {
        // Requires an entry after srcIdx, i.e. a next source. With two sources and srcIdx 0,
        // src[1] must be non-empty; if srcIdx is the last index, this fails.
        return src != null && srcIdx + 1 >= 0 && srcIdx + 1 < src.length && !TextUtils.isEmpty(src[srcIdx + 1]);
    }


    private boolean isPlayPosValid() {
        // Example: duration 60000 and position 45000 is valid, since 55000 < 60000. Position 52000
        // gives 62000, which is not less than 60000, so it is invalid.
        return playPos != 0 && duration != 0
                && (VIDEO_DURATION > 0 && duration > VIDEO_DURATION || VIDEO_DURATION <= 0 && duration > 0)
                && (playPos + DURATION_TO_END < duration);
    }

    private boolean isCacheDecrease() {
        return cacheNotFullCount >= 3 && currentCacheSize < maxCheckCacheSize;
    }
}
