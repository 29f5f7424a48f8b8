/*
 * Contract for setting a cache level and for checking or applying integer option-value pairs.
 */
package com.qihoo.dr.utils.player.oldLib;

public interface PlayerOptions {

    void setCacheLevel(int level);

    void reset();

    void release();

    boolean checkOption(int option, int value);

    boolean applyOption(int option, int value);
}
