/*
 * The playback states a MediaPlayer reports through getCurrentState.
 */
package com.qihoo.dr.utils.player;

public enum MediaState {
    Idle, Preparing, Prepared, Playing, Paused, Buffering, Stopped, End, Error
}
