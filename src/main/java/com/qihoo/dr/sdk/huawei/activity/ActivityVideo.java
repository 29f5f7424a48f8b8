/*
 * Plays one video passed in the launching intent, either a local file or a remote video from the
 * connected camera, and switches the screen between a still preview state and a playing state.
 * onCreate reads the source, fills the views and posts a switch to PLAY, so playback starts
 * straight away. setStatus then decides which layouts, title bars and colors are shown. Taps on
 * the content area toggle the controller, the operation buttons and the title through
 * showAllControls and hideAllControls, and orientation changes swap the portrait title for the
 * landscape one and resize the video view. Remote videos can be downloaded by a background task
 * with a progress dialog, and local ones can be deleted, which returns the deleted path to the
 * caller.
 */
package com.qihoo.dr.sdk.huawei.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.dr.camera.DownloadFileTask;
import com.qihoo.dr.camera.DownloadListener;
import com.qihoo.dr.pojo.DeviceIdentity;
import com.qihoo.dr.pojo.ParcelableBase;
import com.qihoo.dr.pojo.Video;
import com.qihoo.dr.sdk.common.json.ColorPair;
import com.qihoo.dr.sdk.common.json.FullScreenHelper;
import com.qihoo.dr.sdk.common.json.ScreenOrientationListener;
import com.qihoo.dr.sdk.common.json.ScreenUtils;
import com.qihoo.dr.sdk.huawei.App;
import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.sdk.huawei.bean.LocalVideo;
import com.qihoo.dr.sdk.huawei.bean.VideoDataListItem;
import com.qihoo.dr.sdk.huawei.dialog.ProgressDialog;
import com.qihoo.dr.sdk.huawei.dialog.WarningDialog;
import com.qihoo.dr.sdk.huawei.utils.PermissionHelper;
import com.qihoo.dr.sdk.huawei.utils.image.ImageLoader;
import com.qihoo.dr.sdk.huawei.weight.BottomTipsDialog;
import com.qihoo.dr.sdk.huawei.weight.MediaControllerLayout;
import com.qihoo.dr.sdk.huawei.weight.loadingview.DRLoadingIndicatorView;
import com.qihoo.dr.sdk.huawei.weight.ximageview.XImageView;
import com.qihoo.dr.utils.DRLog;
import com.qihoo.dr.utils.DirectoryConfig;
import com.qihoo.dr.utils.DrToast;
import com.qihoo.dr.utils.ImageUtil;
import com.qihoo.dr.utils.player.MediaPlayer;
import com.qihoo.dr.utils.player.OnMediaListener;
import com.qihoo.dr.utils.player.VideoView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 视频播放
 *
 */
public class ActivityVideo extends ConnectDvrBaseActivity implements View.OnClickListener {

    private XImageView previewImage;

    /**
     * Starts the screen for a result. The source travels under the "video_source" extra that
     * onCreate reads back, and a successful local delete answers with RESULT_OK and the path under
     * "tag_del".
     */
    public static void start(Activity context, ParcelableBase videoSource, int requestCode) {
        Intent i = new Intent(context, ActivityVideo.class);
        i.putExtra("video_source", videoSource);
        context.startActivityForResult(i, requestCode);
    }

    /**
     * Only remote sources ask the base class to connect automatically, so a local file plays
     * without the camera.
     */
    @Override
    protected final boolean canAutoConnect() {
        return isRemoteVideo();
    }

    /**
     * The base disconnect dialog is turned off here. Instead, a disconnect closes the screen for
     * remote sources through finishIfNeeded.
     */
    @Override
    protected final boolean shouldShowDisconnectDialog() {
        return false;
    }

    /**
     * Runs the base handling first and then leaves the screen, because a remote video can no
     * longer be streamed once the camera is gone.
     */
    @Override
    protected final void handleCameraDisconnected(boolean reconnecting) {
        super.handleCameraDisconnected(reconnecting);
        finishIfNeeded();
    }

    @Override
    protected final void scheduleDisconnectDialog() {
        super.scheduleDisconnectDialog();
        finishIfNeeded();
    }

    private void finishIfNeeded() {
        if (isRemoteVideo()) {
            finish();
        }
    }

    /**
     * A null source counts as not remote, so a missing extra never triggers auto connect or
     * finishing on disconnect. Any ParcelableBase other than LocalVideo counts as remote, not only
     * Video.
     */
    private boolean isRemoteVideo() {
        return videoSource != null && !(videoSource instanceof LocalVideo);
    }

    /**
     * PREVIEW shows the thumbnail with the preview bottom bar. PLAY shows the video view, the
     * controller and the operation buttons.
     */
    enum VideoStatus {
        PREVIEW,
        PLAY,
    }

    private LinearLayout bottomLayoutPreview;
    private LinearLayout bottomLayoutVideo;
    private RelativeLayout contentLayout;
    private RelativeLayout previewLayout;
    private ImageView playButton;

    private View videoViewLayout;
    VideoView videoView;
    MediaControllerLayout mediaController;
    private View operateVideoLayout;
    View btnDownloadPort;
    private View btnScreenshotPort;
    private View btnDelPort;
    private DRLoadingIndicatorView loadingView;

    private FullScreenHelper fullScreenHelper;

    private View titleLayoutLand;
    private ImageView btnDownloadLand;
    private ImageView btnScreenshotLand;

    ColorPair colorPair;
    ScreenOrientationListener mOrientationListener;
    /**
     * Once set by the first onStop, this stays true, so every later onStart re-applies the
     * orientation layout.
     */
    private boolean hasStopped;
    /**
     * Set in onPause when the video was playing, and cleared again in onResume after playback is
     * restarted.
     */
    private boolean wasPlayingOnPause;

    ParcelableBase videoSource;
    /**
     * Starts as PREVIEW. onCreate posts the switch to PLAY, and back from PLAY returns here.
     */
    VideoStatus status = VideoStatus.PREVIEW;
    private String timeDetail;
    /**
     * Holds the data source given to the player: the file path for a local video, or getUri() for
     * a remote one.
     */
    private String videoUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is enabled here and in every onStart, and disabled in onStop and onDestroy.
        mOrientationListener = new ScreenOrientationListener(this);
        enableOrientationListener();
        setContentView(R.layout.dr_activity_video);
        colorPair = new ColorPair(getResources().getColor(R.color.dr_bgActivityNormalInverse),
                getResources().getColor(R.color.dr_bgActivityNormal));

        // If the extra is null or of another type, neither branch below runs, so videoUri and
        // timeDetail stay null.
        videoSource = getIntent().getParcelableExtra("video_source");

        setEditVisibility(View.VISIBLE);
        setEditImageResource(R.drawable.dr_ic_info);
        setEditClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityInfoVideo.start(ActivityVideo.this, videoSource, 0);
            }
        });
        updateTitleColors(false);

        contentLayout = findViewById(R.id.dr_rl_content);
        contentLayout.setOnClickListener(this);
        previewLayout = findViewById(R.id.dr_layout_preview);
        previewLayout.setOnClickListener(this);
        previewImage = findViewById(R.id.dr_iv_preview);
        playButton = findViewById(R.id.dr_iv_preview_play);
        videoView = findViewById(R.id.dr_videoView);
        bottomLayoutPreview = findViewById(R.id.dr_layout_bottom_preview);
        bottomLayoutVideo = findViewById(R.id.dr_layout_bottom_video);
        mediaController = findViewById(R.id.dr_layout_controller);

        btnDownloadPort = findViewById(R.id.dr_btn_download_port);
        btnDownloadPort.setOnClickListener(this);
        btnScreenshotPort = findViewById(R.id.dr_btn_screenshot_port);
        btnScreenshotPort.setOnClickListener(this);
        btnDelPort = findViewById(R.id.dr_btn_del_port);
        btnDelPort.setOnClickListener(this);

        loadingView = findViewById(R.id.dr_view_video_loading);

        mediaController.setMedia(videoView.getMediaPlayer());

        operateVideoLayout = findViewById(R.id.dr_layout_operate_video);
        btnDownloadLand = findViewById(R.id.dr_iv_download_land);
        btnDownloadLand.setOnClickListener(this);
        btnScreenshotLand = findViewById(R.id.dr_iv_screenshot_land);
        btnScreenshotLand.setOnClickListener(this);

        titleLayoutLand = findViewById(R.id.dr_title_layout_land);

        ImageView backBtnLand = findViewById(R.id.dr_iv_back_land);
        backBtnLand.setColorFilter(getResources().getColor(R.color.dr_color_ffffff));
        findViewById(R.id.dr_btnBack_land).setOnClickListener(this);
        TextView text = findViewById(R.id.dr_textTitle_land);


        if (videoSource instanceof LocalVideo) {
            LocalVideo local = (LocalVideo) videoSource;
            btnDownloadPort.setVisibility(View.GONE);
            btnDownloadLand.setVisibility(View.GONE);
            videoUri = local.filePath;
            timeDetail = local.timeLabel;
            ImageLoader.load(previewImage, local.filePath == null ? null : Uri.parse("file://" + local.filePath));
        } else if (videoSource instanceof Video) {
            Video remote = (Video) videoSource;
            videoUri = remote.getUri();
            timeDetail = remote.getTimeDetail();
            btnDownloadPort.setVisibility(View.VISIBLE);
            btnDownloadLand.setVisibility(View.VISIBLE);
            ImageLoader.load(previewImage, remote.getThumbnail());
        }

        // The portrait title and the landscape title get the same time text, so either title bar
        // can be shown after a rotation.
        setTitle(timeDetail);
        text.setText(timeDetail);

        videoViewLayout = findViewById(R.id.videoView_layout);
        initFullScreenHelper();
        videoView.setOnMediaListener(mediaListener);
        // The success toast goes through runOnUiThread, so it runs on the UI thread whichever
        // thread reports the screenshot. A failed capture is reported separately in onClick.
        videoView.setOnMediaScreenShotListenter(new VideoView.OnMediaScreenShotListener() {
            @Override
            public void OnMediaScreenShot(final String fileName) {
                DRLog.d("ActivityVideoPreview", "截取视频某一帧完成  fileName = " + fileName);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DrToast.showToast(getString(R.string.dr_video_capture_succ, fileName));
                    }
                });
            }
        });

        // The full-screen button only flips the requested orientation. The layout itself changes
        // in onOrientationChanged once the new configuration arrives.
        mediaController.setOnFullBtnClickListener(new MediaControllerLayout.OnFullScreenClickListener() {
            @Override
            public void onFullScreen() {
                if (isOrientationLandscape()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        });

        // When the controller hides itself on its timer, the operation buttons, the title and the
        // system bars are hidden with it, so they stay in step.
        mediaController.setOnAutoHideListener(new MediaControllerLayout.OnAutoHideListener() {
            @Override
            public void onHide() {
                hideAllControls(true);
            }
        });

        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // This must exist before any click is handled, because download, delete and screenshot all
        // run through its storage-permission check.
        actionHelper = new PermissionHelper(this);
        // Posting to the main looper enters PLAY in a later message on the main thread rather than
        // inside onCreate itself.
        new Handler(Looper.getMainLooper()).post((new Runnable() {
            @Override
            public void run() {
                setStatus(VideoStatus.PLAY);
            }
        }));

    }


    AsyncTask backgroundTask;
    private boolean isStopped;

    private void enableOrientationListener() {
        if (mOrientationListener != null) {
            mOrientationListener.enable();
        }
    }

    /**
     * In PREVIEW, the preview layout fades in over the still-visible video, playback stops, the
     * system bars return and portrait is forced. In PLAY, the source is set and played from the
     * start with the loading indicator showing, and all controls start hidden.
     */
    private void setStatus(VideoStatus s) {
        status = s;
        if (status == VideoStatus.PREVIEW) {
            setEditVisibility(View.VISIBLE);
            loadingView.hide();
            updateTitleColors(false);
            previewLayout.setVisibility(View.VISIBLE);
            final Runnable afterAnimated = new Runnable() {
                @Override
                public void run() {
                    videoView.setVisibility(View.GONE);
                    setRootBackgroundRes(R.color.dr_bgActivityNormal);
                }
            };
            // Animates previewLayout alpha from 0 to 1 over 200 ms. The video view is hidden and
            // the light background restored only on end, so the fade runs over the last video
            // frame.
            ValueAnimator previewAnimator = new ValueAnimator();
            previewAnimator.setFloatValues(0f, 1f);
            previewAnimator.setDuration(200);
            previewAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    previewLayout.setAlpha((float) animator.getAnimatedValue());
                }
            });
            previewAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    afterAnimated.run();
                }
            });
            previewAnimator.start();
            View current = bottomLayoutPreview;
            AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
            alphaAnimation.setDuration(200);
            current.clearAnimation();
            current.setVisibility(View.VISIBLE);
            current.startAnimation(alphaAnimation);
            bottomLayoutVideo.setVisibility(View.GONE);
            operateVideoLayout.clearAnimation();
            operateVideoLayout.setVisibility(View.GONE);
            // Stopping here means the next entry into PLAY starts the source again from the
            // beginning.
            videoView.stop();
            mediaController.hide(false);
            fullScreenHelper.show();
            ScreenUtils.setStatusTextColor(true, getWindow());
            titleLayoutLand.setVisibility(View.INVISIBLE);
            setTitleLayoutVisibility(View.VISIBLE);
            // Forcing portrait means pressing back from landscape playback always lands on the
            // portrait preview.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        } else if (status == VideoStatus.PLAY) {
            setEditVisibility(View.GONE);
            updateTitleColors(true);
            previewLayout.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            bottomLayoutPreview.setVisibility(View.GONE);
            bottomLayoutVideo.setVisibility(View.VISIBLE);
            setRootBackgroundRes(R.color.dr_bgActivityNormalInverse);
            operateVideoLayout.setVisibility(View.VISIBLE);
            // Stays visible until onMediaBegin, a buffer end or an error hides it.
            loadingView.show();
            DRLog.i("ActivityVideoPreview", "---play---url=" + videoUri);
            videoView.setDataSource(videoUri);
            videoView.requestFocus();
            // Start time 0 makes every entry into PLAY replay from the beginning, not resume.
            videoView.setStartTime(0);
            videoView.play();
            ScreenUtils.setStatusTextColor(false, getWindow());
            // Playback begins with all controls and the system bars hidden (hideAllControls calls
            // fullScreenHelper.hide). A tap on the content area brings them back.
            hideAllControls(false);
        }
    }

    private void setScreenKeepOn(boolean keepOn) {
        if (videoView != null) {
            videoView.setKeepScreenOn(keepOn);
        }
    }

    /**
     * The loading indicator follows the player: it is shown on buffer begin and hidden on begin,
     * buffer end and error. Begin and buffer end also refresh the controller, so its progress and
     * button state match the player.
     */
    private OnMediaListener mediaListener = new OnMediaListener() {
        @Override
        public void onMediaPrepareStart() {

        }

        @Override
        public void onMediaPrepared() {
            DRLog.d("ActivityVideoPreview", " onMediaPrepared ");
        }

        @Override
        public void onMediaBegin() {
            DRLog.d("ActivityVideoPreview", " onMediaBegin mMediaController = " + mediaController);
            if (loadingView != null) {
                loadingView.hide();
            }
            if (mediaController != null) {
                mediaController.refresh();
            }

        }

        @Override
        public void onMediaBufferBegin() {
            DRLog.d("ActivityVideoPreview", " onMediaBufferBegin ");
            if (loadingView != null) {
                loadingView.show();
            }

        }

        @Override
        public void onMediaBufferEnd() {
            DRLog.d("ActivityVideoPreview", " onMediaBufferEnd ");
            if (loadingView != null) {
                loadingView.hide();
            }
            if (mediaController != null) {
                mediaController.refresh();
            }

        }

        // End, stop and non-fatal errors all reveal the controls without auto-hide, so they stay
        // up for a replay. They animate only if they were hidden. In PREVIEW nothing happens,
        // since setStatus(PREVIEW) stops the player itself.
        @Override
        public void onMediaEnd() {
            DRLog.d("ActivityVideoPreview", " onMediaEnd ");
            if (status == VideoStatus.PLAY) {
                if (mediaController.showing) {
                    showAllControls(false, false);
                } else {
                    showAllControls(false, true);
                }
            }
        }

        @Override
        public void onMediaStopped() {
            DRLog.d("ActivityVideoPreview", " onMediaStopped ");
            if (status == VideoStatus.PLAY) {
                if (mediaController.showing) {
                    showAllControls(false, false);
                } else {
                    showAllControls(false, true);
                }
            }
        }

        @Override
        public void onMediaError(MediaPlayer mp, int what, int extra) {
            DRLog.d("ActivityVideoPreview", " onMediaError what = " + what);
            if (loadingView != null) {
                loadingView.hide();
            }
            // A what value of 1004 shows the file-not-found message and drops back to PREVIEW. Any
            // other code keeps PLAY and leaves the controls up.
            if (what == 1004) {
                DrToast.showToast(R.string.dr_video_file_not_found);
                setStatus(VideoStatus.PREVIEW);
            } else {
                DrToast.showToast(R.string.dr_media_player_error);
                if (status == VideoStatus.PLAY) {
                    if (mediaController.showing) {
                        showAllControls(false, false);
                    } else {
                        showAllControls(false, true);
                    }
                }
            }
        }
    };

    /**
     * Reads the current configuration, not the requested orientation, so while a rotation is still
     * pending it reports the old orientation.
     */
    private boolean isOrientationLandscape() {
        DRLog.d("ActivityVideoPreview", "isOrientationLandscape orientation = " + getResources().getConfiguration().orientation);
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DRLog.d("ActivityVideoPreview", "onConfigurationChanged newConfig.orientation = " + newConfig.orientation);
        onOrientationChanged(newConfig.orientation);
    }

    /**
     * Landscape removes the bottom margins so the video and buttons reach the bottom edge, and
     * stretches the video to the parent height. The landscape title shows only while the
     * controller is showing. Portrait restores the margins and shows the portrait title in PREVIEW
     * or while the controller is showing.
     */
    private void onOrientationChanged(int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setBottomMargin(true, videoViewLayout);
            setBottomMargin(true, operateVideoLayout);
            mediaController.setFullScreen(false);
            if (mediaController.showing) {
                DRLog.d("ActivityVideoPreview", "onConfigurationChanged mControllerLayout.isShowing()");
                titleLayout.clearAnimation();
                titleLayout.setVisibility(View.GONE);

                titleLayoutLand.clearAnimation();
                titleLayoutLand.setVisibility(View.VISIBLE);
            } else {
                DRLog.d("ActivityVideoPreview", "onConfigurationChanged !mControllerLayout.isShowing()");
                titleLayout.clearAnimation();
                titleLayout.setVisibility(View.GONE);

                titleLayoutLand.clearAnimation();
                titleLayoutLand.setVisibility(View.INVISIBLE);
            }
            setVideoFullScreen(true);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setBottomMargin(false, videoViewLayout);
            setBottomMargin(false, operateVideoLayout);
            mediaController.setFullScreen(true);

            if (status == VideoStatus.PREVIEW || mediaController.showing) {
                titleLayoutLand.clearAnimation();
                titleLayoutLand.setVisibility(View.INVISIBLE);

                titleLayout.clearAnimation();
                titleLayout.setVisibility(View.VISIBLE);
                DRLog.d("ActivityVideoPreview", "onConfigurationChanged getTitleLayout().setVisibility(View.VISIBLE)");
            } else if (status == VideoStatus.PLAY && !mediaController.showing) {
                titleLayout.clearAnimation();
                titleLayout.setVisibility(View.INVISIBLE);
                DRLog.d("ActivityVideoPreview", "onConfigurationChanged getTitleLayout().setVisibility(View.INVISIBLE)");

                titleLayoutLand.clearAnimation();
                titleLayoutLand.setVisibility(View.INVISIBLE);
            }
            setVideoFullScreen(false);
        }
    }

    /**
     * The height switches between MATCH_PARENT and WRAP_CONTENT, and the VideoView is told the
     * mode too, so it can size its content to match.
     */
    private void setVideoFullScreen(boolean fullScreen) {
        ViewGroup.LayoutParams params = videoView.getLayoutParams();
        if (fullScreen) {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        videoView.setLayoutParams(params);
        videoView.setFullScreen(fullScreen);
    }

    /**
     * Only the title for the current orientation is hidden. The other one is left as
     * onOrientationChanged set it. The title becomes INVISIBLE and keeps its space, while the
     * operation layout becomes GONE. The system bars are hidden in both the animated and the
     * instant case.
     */
    private void hideAllControls(boolean animated) {
        mediaController.hide(animated);
        if (animated) {
            slideOutView(operateVideoLayout);
            if (isOrientationLandscape()) {
                hideViewAnimated(titleLayoutLand);
            } else {
                hideViewAnimated(titleLayout);
            }
        } else {
            operateVideoLayout.clearAnimation();
            operateVideoLayout.setVisibility(View.GONE);

            if (isOrientationLandscape()) {
                titleLayoutLand.clearAnimation();
                titleLayoutLand.setVisibility(View.INVISIBLE);
            } else {
                titleLayout.clearAnimation();
                titleLayout.setVisibility(View.INVISIBLE);
                DRLog.d("ActivityVideoPreview", "hideAllControllerView getTitleLayout().setVisibility(View.INVISIBLE)");
            }
        }
        fullScreenHelper.hide();

    }

    /**
     * The showing flag is set before any animation runs, so taps on the content area and
     * onOrientationChanged see the new state at once. autoHide is true only for a tap on the
     * content area. End, stop, error and resume pass false so the controls stay up.
     */
    private void showAllControls(boolean autoHide, boolean animated) {
        MediaControllerLayout layout = mediaController;
        layout.showing = true;
        if (animated) {
            // Slides the controller up from one full height of itself below its place to its
            // place, over 400 ms.
            Animation controllerAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
            controllerAnimation.setDuration(400);
            controllerAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            layout.clearAnimation();
            layout.setVisibility(View.VISIBLE);
            layout.startAnimation(controllerAnimation);
        } else {
            layout.clearAnimation();
            layout.setVisibility(View.VISIBLE);
        }
        // Refreshes after the controller is made visible, so it shows the player's current state.
        layout.refresh();
        if (autoHide) {
            layout.resetAutoHideTimer();
        }
        if (animated) {
            operateVideoLayout.clearAnimation();
            // Starts the operation layout one parent width to the right and slides it back to its
            // place, the reverse of slideOutView.
            TranslateAnimation animation2 = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
            animation2.setDuration(400);
            animation2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    operateVideoLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    operateVideoLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            operateVideoLayout.setVisibility(View.VISIBLE);
            operateVideoLayout.startAnimation(animation2);
            if (isOrientationLandscape()) {
                showViewAnimated(titleLayoutLand);
            } else {
                showViewAnimated(titleLayout);
            }
        } else {
            operateVideoLayout.clearAnimation();
            operateVideoLayout.setVisibility(View.VISIBLE);
            if (isOrientationLandscape()) {
                titleLayoutLand.clearAnimation();
                titleLayoutLand.setVisibility(View.VISIBLE);
            } else {
                titleLayout.clearAnimation();
                titleLayout.setVisibility(View.VISIBLE);
                DRLog.d("ActivityVideoPreview", "showAllControllerView getTitleLayout().setVisibility(View.VISIBLE)");
            }
        }
        fullScreenHelper.show();

    }

    /**
     * Slides the view down from 40% of its own height above its place while fading it in over 400
     * ms. It is made visible first so the animation can be drawn.
     */
    private void showViewAnimated(final View target) {
        AnimationSet set = new AnimationSet(true);
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -0.4f, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(400);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        set.addAnimation(animation);

        Animation animation2 = new AlphaAnimation(0f, 1f);
        animation2.setDuration(400);
        set.addAnimation(animation2);

        target.clearAnimation();
        target.setVisibility(View.VISIBLE);
        target.startAnimation(set);
    }

    /**
     * The reverse of showViewAnimated: the view moves up 40% of its height and fades out. It is
     * kept visible while animating and set INVISIBLE only on end, so it keeps its place in the
     * layout.
     */
    private void hideViewAnimated(final View target) {
        AnimationSet set = new AnimationSet(true);
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -0.4f);
        animation.setDuration(400);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                target.setVisibility(View.INVISIBLE);
            }
        });
        set.addAnimation(animation);
        Animation animation2 = new AlphaAnimation(1f, 0f);
        animation2.setDuration(400);
        set.addAnimation(animation2);
        target.clearAnimation();
        target.setVisibility(View.VISIBLE);
        target.startAnimation(set);
    }


    /**
     * X goes from 0 to one parent width (toXType RELATIVE_TO_PARENT 1f), so the view leaves
     * through the right edge. It becomes GONE only when the animation ends.
     */
    private void slideOutView(final View target) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(400);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                target.setVisibility(View.GONE);
            }
        });
        target.clearAnimation();
        target.startAnimation(animation);
    }


    /**
     * Download, delete and screenshot each run only after the storage permission is granted, and
     * each checks the source type again inside the runnable. Download and screenshot restart the
     * controller's auto-hide timer, so the controls don't vanish while the user acts.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.dr_btn_download_port:
            case R.id.dr_iv_download_land: {
                if (status == VideoStatus.PLAY) {
                    mediaController.resetAutoHideTimer();
                }
                actionHelper.runWithStoragePermission(new Runnable() {

                    @Override
                    public void run() {
                        if (videoSource instanceof Video) {
                            download((Video) videoSource);
                        }
                    }
                });
                break;
            }
            case R.id.dr_btn_del_port: {
                actionHelper.runWithStoragePermission(new Runnable() {
                    @Override
                    public void run() {
                        if (videoSource instanceof LocalVideo) {
                            deleteLocalVideo((LocalVideo) videoSource);
                        }
                    }
                });
                break;
            }
            case R.id.dr_btn_screenshot_port:
            case R.id.dr_iv_screenshot_land:
                mediaController.resetAutoHideTimer();
                actionHelper.runWithStoragePermission(new Runnable() {

                    @Override
                    public void run() {
                        if (videoView != null) {
                            // A false return shows the failure toast here. The success toast comes
                            // from the screenshot listener set in onCreate.
                            boolean screenShot = videoView.screenShot(createScreenshotPath());
                            if (!screenShot) {
                                DrToast.showToast(R.string.dr_vidoe_capture_failed);
                            }
                        } else {
                            DRLog.d("ActivityVideoPreview", " videoView == null ");
                        }

                    }
                });
                break;
            case R.id.dr_btnBack_land: {
                onBackPressed();
                break;
            }
            case R.id.dr_layout_preview: {
                setStatus(VideoStatus.PLAY);
                break;
            }
            // Taps toggle the controls only in PLAY. In PREVIEW, taps on the preview layout enter
            // PLAY instead.
            case R.id.dr_rl_content: {
                if (status == VideoStatus.PLAY) {
                    if (mediaController.showing) {
                        hideAllControls(true);
                    } else {
                        showAllControls(true, true);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Holds at most one active download. resetDownload cancels it and dismisses its dialog before
     * a new one starts.
     */
    DownloadFileTask downloadTask;
    ProgressDialog downloadDialog;

    /**
     * Receives DownloadFileTask callbacks and routes the result to onDownloadSuccess,
     * onDownloadFailed or onDownloadCancelled. The started field is the cancellation flag:
     * markCancelled sets it and isCancelled reports it.
     */
    final class VideoDownloadListener extends DownloadListener {
        private boolean started = false;

        public VideoDownloadListener() {
        }

        @Override
        public void markCancelled() {
            started = true;
        }

        @Override
        public boolean isCancelled() {
            return started;
        }

        /**
         * Success needs a non-empty path to a file that exists. A null or empty path, or a missing
         * file, counts as failure.
         */
        @Override
        public void onFileResult(String file) {
            if (!TextUtils.isEmpty(file) && new File(file).exists()) {
                onDownloadSuccess();
            } else {
                onDownloadFailed();
            }
        }

        @Override
        public void onProgressUpdate(String... values) {
        }

        @Override
        public void onFileProgress(int totalCount, int finishCount) {
        }

        /**
         * The dialog update is posted to the UI thread. For example, 512 of 2048 gives 0.25 and
         * 25%. A total of 0 or less shows a fixed 20%. 3000 of 2048 gives 1.46, which is clamped
         * to 1.0 and shows 100%.
         */
        @Override
        public void onProgress(final long completed, final long total) {
            if (downloadDialog != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        double value = (total > 0 ? completed / (double) total : 0.2);
                        value = value > 1.0 ? 1.0 : value;
                        value *= 100;
                        value = value > 100 ? 100 : value;
                        downloadDialog.setProgress((int) value);
                    }
                });
            }
            DRLog.i("ActivityVideoPreview", "------" + completed + "/" + total);
        }

        @Override
        public void onCancelled() {
            onDownloadCancelled();
        }
    }


    protected PermissionHelper actionHelper;

    WarningDialog warningDialog;

    /**
     * Cancels and drops the current task, dismisses its dialog (keeping the reference) and lets
     * the screen turn off again.
     */
    final void resetDownload() {
        if (downloadTask != null) {
            downloadTask.cancelDownload();
            downloadTask = null;
        }
        if (downloadDialog != null) {
            downloadDialog.dismiss();
        }
        setScreenKeepOn(false);
    }

    /**
     * Sets the app-wide downloading-from-camera flag, which each of the three outcomes below
     * clears again. The screen is kept on and the portrait download button disabled while the task
     * runs. The single video is wrapped in a one-item list. The dialog has all buttons hidden and
     * cannot be cancelled by the user, though its cancel listener still cancels the task if it is
     * cancelled by other means.
     */
    private void download(Video video) {
        App.getInstance().setDownloadingFromCamera(true);
        resetDownload();
        setScreenKeepOn(true);
        btnDownloadPort.setEnabled(false);
        if (downloadTask != null) {
            downloadTask.cancelDownload();
        }
        List<DeviceIdentity> items = new ArrayList<>();
        items.add(new VideoDataListItem(video));
        downloadDialog = new ProgressDialog(this);
        downloadDialog.setTitleVisible(false);
        downloadDialog.setCloseVisible(false);
        downloadDialog.setCancelVisible(false);
        downloadDialog.setOkVisible(false);
        downloadDialog.setMessageText(R.string.dr_downloading_do_not_leave);
        downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (downloadTask != null) {
                    downloadTask.cancelDownload();
                }
            }
        });
        downloadDialog.setCancelable(false);
        downloadDialog.show();
        downloadTask = new DownloadFileTask(this, items, DownloadFileTask.Type.VIDEO, new VideoDownloadListener());
        // Runs on the thread pool executor, so the download does not queue behind other AsyncTasks
        // on the default serial executor.
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Each outcome dismisses the dialog, re-enables the portrait download button and clears the
     * app-wide flag. Success also shows a bottom tip, and failure a toast.
     */
    private void onDownloadCancelled() {
        if (null != downloadDialog) {
            downloadDialog.dismiss();
        }
        btnDownloadPort.setEnabled(true);
        App.getInstance().setDownloadingFromCamera(false);
    }

    private void onDownloadSuccess() {
        if (null != downloadDialog) {
            downloadDialog.dismiss();
        }
        btnDownloadPort.setEnabled(true);
        BottomTipsDialog.create(ActivityVideo.this).showTips(getResources().getString(R.string.ID_FileSaveOK), true);
        App.getInstance().setDownloadingFromCamera(false);
    }

    private void onDownloadFailed() {
        if (null != downloadDialog) {
            downloadDialog.dismiss();
        }
        DrToast.showToast(getResources().getString(R.string.ID_FileSaveFail));
        btnDownloadPort.setEnabled(true);
        App.getInstance().setDownloadingFromCamera(false);
    }

    /**
     * The thumbnail file is deleted first, whatever happens next. If the media delete then
     * succeeds, the path goes back as "tag_del" and the screen closes. Otherwise a toast names the
     * file and the screen stays open, with the thumbnail already gone.
     */
    private void deleteLocalVideo(LocalVideo localVideo) {
        File thumbnail = new File(localVideo.getThumbnailPath());
        if (thumbnail.exists()) {
            thumbnail.delete();
        }
        if (ImageUtil.deleteMediaFile(true, localVideo.filePath, this)) {
            Intent data = new Intent();
            data.putExtra("tag_del", localVideo.filePath);
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        DrToast.showToast(localVideo.fileName + " " + getResources().getString(R.string.dr_del_fail));
    }

    /**
     * Returns null for zero or negative times. Any other value is formatted as year/month/day
     * hour:minute:second in the default locale and time zone.
     */
    static String formatTime(long time) {
        if (time <= 0L) {
            return null;
        }
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
    }

    /**
     * The file name is the current time down to milliseconds plus ".jpg". It is joined directly to
     * the media directory string, with no separator added here, and the directory is created when
     * it is missing.
     */
    private static String createScreenshotPath() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.getDefault());
        String path = DirectoryConfig.getInstance().getLocalMediaDir() + format.format(new Date()) + ".jpg";
        File dir = new File(DirectoryConfig.getInstance().getLocalMediaDir());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    /**
     * If onPause stopped a playing video, playback resumes through the controller's player and the
     * play button is updated. Otherwise, a video the user had paused gets its controls shown
     * without auto-hide.
     */
    @Override
    public void onResume() {
        DRLog.d("ActivityVideoPreview", "onResume");
        super.onResume();
        if (wasPlayingOnPause) {
            wasPlayingOnPause = false;
            if (mediaController != null) {
                if (mediaController.mediaPlayer != null) {
                    if (mediaController.mediaPlayer.isPaused()) {
                        mediaController.mediaPlayer.play();
                        mediaController.updatePlayButton();
                    }
                }
            }
        } else {
            if (videoView != null) {
                if (videoView.isPaused()) {
                    showAllControls(false, true);
                }
            }
        }
    }

    /**
     * Records whether the video was playing, so onResume knows whether to restart it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            wasPlayingOnPause = true;
            videoView.pause();
        } else {
            wasPlayingOnPause = false;
        }
    }


    /**
     * After a stop, the orientation layout is applied again, because the configuration may have
     * changed while the screen was not visible.
     */
    @Override
    public void onStart() {
        DRLog.d("ActivityVideoPreview", "onStart hasStop = " + hasStopped);
        super.onStart();
        enableOrientationListener();
        isStopped = false;
        if (hasStopped) {
            onOrientationChanged(getResources().getConfiguration().orientation);
        }
    }

    @Override
    public void onStop() {
        isStopped = true;
        hasStopped = true;
        super.onStop();
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
    }

    /**
     * From PLAY, back returns to the preview instead of leaving. A second back finishes the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (status == VideoStatus.PLAY) {
            setStatus(VideoStatus.PREVIEW);
        } else {
            finish();
        }
    }

    /**
     * Clears and drops the controller's progress handler so no progress updates run after destroy.
     * It then stops the player, disables the orientation listener and cancels both background
     * tasks, all before the base teardown.
     */
    @Override
    public void onDestroy() {
        if (mediaController != null && mediaController.progressHandler != null) {
            mediaController.progressHandler.removeCallbacksAndMessages(null);
            mediaController.progressHandler = null;
        }
        if (videoView != null) {
            videoView.stop();
        }
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
        if (downloadTask != null) {
            downloadTask.cancelDownload();
            downloadTask = null;
        }
        if (backgroundTask != null) {
            backgroundTask.cancel(true);
            backgroundTask = null;
        }
        super.onDestroy();
    }

    /**
     * Uses the window's decor view when it can be read, and falls back to getRootView when that
     * throws or returns null.
     */
    private void initFullScreenHelper() {
        View decorView = null;
        try {
            decorView = getWindow().getDecorView();
        } catch (Throwable e) {
            DRLog.e("ActivityVideoPreview", "initFullScreenHelper", e);
        }
        if (decorView == null) {
            decorView = getRootView();
        }
        fullScreenHelper = new FullScreenHelper(decorView);
    }

    /**
     * A full layout gets a bottom margin of 0. Otherwise the margin is the bottom option bar
     * height, so the portrait video sits above that bar. The view's layout params must be
     * MarginLayoutParams, or the cast fails.
     */
    private void setBottomMargin(final boolean full, final View bottomLayout) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) bottomLayout.getLayoutParams();
        layoutParams.bottomMargin = 0;
        if (!full) {
            layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dr_video_play_bottom_option_layout_height);
        }
        bottomLayout.setLayoutParams(layoutParams);
    }

}
