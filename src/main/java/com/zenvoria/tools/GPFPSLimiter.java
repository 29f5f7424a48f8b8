/*
 * Decides per frame whether to drop it, using one of three policies chosen by type: keep all, drop
 * every other frame, or drop frames that come sooner than a target interval. Each limate call also
 * tracks the average gap between calls and the rate of kept frames; after 30 one-second rate
 * samples autoChange may switch the policy, and every switch resets the timing state.
 */
package com.zenvoria.tools;

import com.qihoo.livecloud.settings.GPWebrtcSettings;

public class GPFPSLimiter {
    private static final boolean AUTO_CHANGE = true;
    public static final int NO_DROP = 0;
    public static final int FRAME_DROP = 1;
    public static final int DELAY_DROP = 2;

    private static final int TARGET_FPS = 15;
    private static final int FPS_RANGE = 3;
    private static final int SAMPLE_RANGE = 30;
    // Integer division before rounding: 66 ms target, 17 ms tolerance.
    private static final int TARGET_DELAY = Math.round(1000 / TARGET_FPS);
    private static final int DELAY_RANGE = Math.round(1000 / (TARGET_FPS - FPS_RANGE)) - TARGET_DELAY;

    private int type;
    /**
     * Running average, in ms, of the gap between limate calls, used by delayDrop.
     */
    private int delay;
    private int fps;
    private boolean drop;

    //For delay drop.
    private long timeHolder;

    //For count delay.
    private int rdIndex, rdCount;
    private long delayTimeHolder;

    //For frame rate.
    private int rfIndex, rfCount;
    private long fpsTimeHolder;
    private int nowFpsCount;

    public GPFPSLimiter() {
        this(GPWebrtcSettings.getInstance().getFpsLimiterType());
    }

    public GPFPSLimiter(int type) {
        setType(type);
    }

    private void clearData() {
        drop = false;
        rdIndex = rdCount = 0;
        rfIndex = rfCount = 0;
        timeHolder = delayTimeHolder = fpsTimeHolder = -1;
    }

    /**
     * Returns true when the caller should drop this frame. Only kept frames count toward fps,
     * while every call feeds the delay average.
     */
    public boolean limate() {
        boolean drop = false;
        switch (type) {
            case FRAME_DROP:
                drop = frameDrop();
                break;
            case DELAY_DROP:
                drop = delayDrop();
                break;
            case NO_DROP:
            default:
                drop = noDrop();
                break;
        }

        if (!drop) {
            countFps();
        }
        countDelay();

        return drop;
    }

    /**
     * Type 1.
     * @return true drop.
     */
    private boolean frameDrop() {
        // After a reset the first frame is kept and the second dropped, alternating so the rate is
        // halved.
        drop = !drop;
        return !drop;
    }

    /**
     * Type 2.
     * @return true drop.
     */
    private boolean delayDrop() {
        long now = System.currentTimeMillis();
        if (timeHolder == -1) {
            timeHolder = now;
            return false;
        }

        long delta = now - timeHolder;
        // Keeps the frame once 66 ms have passed, or earlier when adding the average gap reaches
        // 83 ms: with a 33 ms average, a frame 50 ms after the last kept one is kept (50+33=83),
        // one at 40 ms is dropped.
        if (delta >= TARGET_DELAY || delta + delay >= TARGET_DELAY + DELAY_RANGE) {
            timeHolder = now;
            return false;
        }

        return true;
    }

    private boolean noDrop() {
        return false;
    }

    private void countFps() {
        nowFpsCount++;
        long now = System.currentTimeMillis();
        if (fpsTimeHolder == -1) {
            fpsTimeHolder = now;
        }

        if (now-fpsTimeHolder >= 1000) {
            saveFps(nowFpsCount);
            fpsTimeHolder = -1;
            nowFpsCount = 0;
        }
    }

    private void saveFps(int fps) {
        rfIndex++;
        rfCount += fps;
        // Integer average of the samples so far; autoChange reads it at the 30th sample.
        this.fps = rfCount / rfIndex;
        if (rfIndex >= SAMPLE_RANGE) {
            autoChange();
            rfIndex = 0;
            rfCount = 0;
        }
        System.out.println("GPFPSLimiter, now fps = " + fps + "!");
    }

    private void countDelay() {
        if (delayTimeHolder == -1) {
            delayTimeHolder = System.currentTimeMillis();
            return;
        }

        long now = System.currentTimeMillis();
        saveDelay((int)(now-delayTimeHolder));
        delayTimeHolder = now;
    }

    private void saveDelay(int delay) {
        rdIndex++;
        rdCount += delay;
        this.delay = rdCount / rdIndex;
        if (rdIndex >= SAMPLE_RANGE) {
            rdIndex = 0;
            rdCount = 0;
        }
    }

    /**
     * Judges the rate of kept frames: with no dropping, 27 fps or more switches to halving and 18
     * to 26 to delay dropping; from either dropping policy, 12 fps or less (15 times 0.8) steps
     * down. Unknown types never change.
     */
    private void autoChange() {
        if (type == NO_DROP) {
            if (fps >= 27) {
                setType(FRAME_DROP);
            }
            else if (fps >= 18) {
                setType(DELAY_DROP);
            }
        }
        else if (type == FRAME_DROP) {
            if (fps <= TARGET_FPS*0.8f) {
                setType(DELAY_DROP);
            }
        }
        else if (type == DELAY_DROP) {
            if (fps <= TARGET_FPS*0.8f) {
                setType(NO_DROP);
            }
        }
    }

    public void setType(int type) {
        this.type = type;
        clearData();
        System.out.println("GPFPSLimiter, change to " + type + " type!");
    }
}
