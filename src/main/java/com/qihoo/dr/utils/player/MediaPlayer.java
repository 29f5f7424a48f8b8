/*
 * The calls that VideoView and the control bar make on a player. A TextureView is attached and a
 * source path set, then the player is driven by play, pause, seekTo and the stop variants.
 * Progress is read through getCurrentState, the is- queries, position, duration and buffer
 * progress. Events go to an OnMediaListener and screenshot results to an
 * OnMediaScreenShotListenter. Caching is set through a cache file path and a cache level.
 */
package com.qihoo.dr.utils.player;

import android.view.TextureView;

/**
 * The app's player: what the video screen and its control bar drive.
 */
public interface MediaPlayer {
    void attachTextureView(TextureView textureView);
    void detachTextureView();
    String getCacheFilePath();
    void setCacheFilePath(String path);
    boolean isH265();
    boolean isSoftDecode();
    void setOnMediaPlayStateChangeListener(PlayerListener listener);
    void setStartProgress(float progress);
    String getDataSource();
    void setDataSource(String path);
    void setStartTime(int milliseconds);
    boolean isAutoPlay();
    void setAutoPlay(boolean autoPlay);
    boolean isLoop();
    void setLoop(boolean enable);
    void play();
    void pause();
    void releasePlayer();
    void justStop();
    void onStop();
    void stop();
    void seekTo(int position);
    boolean screenShot(String path);
    int getCacheLevel();
    void setCacheLevel(int cacheLevel);
    int getDuration();
    int getCurrentPosition();
    MediaState getCurrentState();
    boolean isPlaying();
    boolean isPaused();
    int getVideoWidth();
    int getVideoHeight();
    int getBufferProgress();
    OnMediaListener getOnMediaListener();
    void setOnMediaListener(OnMediaListener listener);
    void setOnMediaScreenShotListenter(OnMediaScreenShotListenter screenShotListenter);
}
