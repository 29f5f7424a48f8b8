/*
 * Plays the dash camera's live stream and lets the user record up to one minute of video or take
 * photos through DrSdk, with separate portrait and landscape control layouts. onCreate wires the
 * views, installs the recording callbacks and starts playback when the SDK is connected. onClick
 * drives recording, photos, orientation changes and the landscape control overlay. The shared flag
 * recording and the idle button state are restored by openWlan, which the recording callbacks,
 * connectDvr and the failed-start path all use. onStop, onDestroy and both disconnect hooks call
 * removeDelayConnectRunnable and then connectDvr, which stops the recorder and playback. Landscape
 * controls hide themselves 3 seconds after being shown, through a main-thread handler.
 */
package com.qihoo.dr.sdk.huawei.activity;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.transition.AutoTransition;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.qihoo.dr.DrConstants;
import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.player.OnRecVideoListenter;
import com.qihoo.dr.player.QHVCPlayerLiveView;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.Constants;
import com.qihoo.dr.pojo.LiveUrl;
import com.qihoo.dr.sdk.common.json.FullScreenHelper;
import com.qihoo.dr.sdk.common.json.ScreenOrientationListener;
import com.qihoo.dr.sdk.common.json.ScreenUtils;
import com.qihoo.dr.sdk.huawei.App;
import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.sdk.huawei.dialog.LoadingDialog;
import com.qihoo.dr.sdk.huawei.utils.PermissionHelper;
import com.qihoo.dr.sdk.huawei.utils.image.RoundedCornersTransformation;
import com.qihoo.dr.sdk.huawei.weight.BottomTipsDialog;
import com.qihoo.dr.sdk.huawei.weight.ximageview.XImageView;
import com.qihoo.dr.task.listener.TakeCaptureListener;
import com.qihoo.dr.utils.CommonUtil;
import com.qihoo.dr.utils.DRLog;
import com.qihoo.dr.utils.DirectoryConfig;
import com.qihoo.dr.utils.DisplayUtil;
import com.qihoo.dr.utils.DrToast;
import com.qihoo.dr.utils.FileUtil;
import com.qihoo.dr.utils.ImageUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Screen for the live camera view; it handles its own clicks and reacts to orientation changes
 * through onConfigurationChanged instead of being recreated.
 */
public class ActivityDvrLive extends ConnectDvrBaseActivity implements View.OnClickListener {
    /**
     * Live player view; it both renders the stream and records it to an mp4 file, reporting the
     * outcome through OnRecVideoListenter.
     */
    QHVCPlayerLiveView cameraPlayer;
    LinearLayout btnScreenshotPort;
    ImageView ivScreenshotLand;
    ImageView ivRecordLand;
    ImageView ivRecordPort;
    TextView tvRecordPort;


    /**
     * Log tag used by every DRLog call in this class.
     */
    private final String tag = "ActivityDvrLive";
    //是否正在录制视频
    boolean recording = false;
    private ViewGroup videoLayout;
    private View controlLayoutPort;
    private View controlLayoutLand;
    private View titleLayoutLand;
    private View bottomControlLand;

    /**
     * Orientation listener; it is enabled in onCreate and onStart, disabled in onStop and
     * onDestroy, and told about manual orientation choices in onClick.
     */
    private ScreenOrientationListener orientationHelper;
    /**
     * Wraps both recording and photo capture so that each runs only inside
     * runWithStoragePermission, because both write files into the local media directory.
     */
    protected PermissionHelper screenshotHelper;
    //视频录制的信息框
    View recordTimeLayout;
    /**
     * Shows elapsed recording time as "mm:ss / 01:00", driven by recordAnimator ticks.
     */
    TextView recordTimeText;
    //视频录制计时动画
    ValueAnimator recordAnimator;
    /**
     * Becomes true once the record timer passes 5000 ms; a stop tap before then only shows the
     * too-short toast. It is reset to false when the next recording starts, not by openWlan.
     */
    boolean recordLongEnough;
    /**
     * Created lazily on the first photo and reused afterwards; it is non-cancelable so the user
     * waits for takePhoto to report success or error.
     */
    LoadingDialog progressDialog;

    /**
     * Thumbnail of the last photo taken; it is shown on success and hidden again 3 seconds later.
     */
    XImageView ivLivePhoto;

    /**
     * The order matters here: orientationHelper must exist before connectFromHostInfo enables it,
     * and every view must be looked up before getCameraApFromPersistence can start playback.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orientationHelper = new ScreenOrientationListener(this);
        // The check always returns true, so the listener applies every orientation it detects.
        orientationHelper.orientationCheck = new ScreenOrientationListener.OrientationCheck() {
            @Override
            public boolean shouldApply() {
                return true;
            }
        };
        connectFromHostInfo();
        // Keeps the display awake while the stream is shown; removeDelayConnectRunnable clears the
        // flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.dr_activity_dvr_live);
        setTitle(getResources().getString(R.string.dr_live_camera));
        titleLayoutLand = findViewById(R.id.dr_title_layout_land);
        videoLayout = findViewById(R.id.dr_video_layout);
        cameraPlayer = findViewById(R.id.dr_camer_textureview);

        controlLayoutPort = findViewById(R.id.dr_layout_control_port);
        ivRecordPort = findViewById(R.id.dr_iv_record_port);
        tvRecordPort = findViewById(R.id.dr_tv_record_port);
        btnScreenshotPort = findViewById(R.id.dr_btn_screenshot_port);
        View fullscreen = findViewById(R.id.dr_btn_full);
        ivRecordPort.setOnClickListener(this);
        btnScreenshotPort.setOnClickListener(this);
        fullscreen.setOnClickListener(this);


        controlLayoutLand = findViewById(R.id.dr_layout_control_land);
        controlLayoutLand.setOnClickListener(this);
        ImageView backIcon=findViewById(R.id.dr_iv_back_land);
        backIcon.setColorFilter(getResources().getColor(R.color.dr_color_ffffff));

        findViewById(R.id.dr_btnBack_land).setOnClickListener(this);
        ivRecordLand = findViewById(R.id.dr_iv_record_land);
        ivRecordLand.setOnClickListener(this);
        ivScreenshotLand = findViewById(R.id.dr_iv_screenshot_land);
        ivScreenshotLand.setOnClickListener(this);

        recordTimeLayout = findViewById(R.id.dr_video_record_time_layout);
        recordTimeText = findViewById(R.id.dr_video_record_time_textview);
        // Recording outcome. On success the file is added to the gallery and a tip is shown. On
        // error the partial file is deleted and a toast is shown. Both paths call openWlan to
        // return the buttons to the idle state.
        cameraPlayer.setOnRecVideoListenter(new OnRecVideoListenter() {
            @Override
            public void onRecVideoSuccess(String path) {
                recording = false;
                openWlan();

                ImageUtil.updateGallery(ActivityDvrLive.this, path, ImageUtil.UpdateGalleryType.ADD);
                BottomTipsDialog.create(ActivityDvrLive.this).showTips(getResources().getString(R.string.dr_camera_rec_video_success), true);
            }

            @Override
            public void onRecVideoError(String path, int errorCode) {
                DRLog.i("xxx", "---onRecVideoError=" + path);
                FileUtil.deleteFile(path);
                openWlan();

                DrToast.showToast(getResources().getString(R.string.dr_camera_rec_video_error));
            }
        });

        ivLivePhoto = findViewById(R.id.dr_iv_live_photo);
        bottomControlLand = findViewById(R.id.dr_layout_bottom_control_land);

        // Full-screen handling prefers the window decor view and falls back to getRootView if the
        // lookup throws or returns null.
        View rootView = null;
        try {
            rootView = getWindow().getDecorView();
        } catch (Throwable e) {
            DRLog.e(tag, "initFullScreenHelper", e);
        }
        if (rootView == null) {
            rootView = getRootView();
        }
        systemUiHelper = new FullScreenHelper(rootView);

        // Starts the stream right away if the SDK is already connected; otherwise
        // onCameraConnected starts it later.
        getCameraApFromPersistence();

        // Created after the layout is set, so it exists before any click can reach onClick.
        screenshotHelper = new PermissionHelper(this);


    }

    /**
     * Only enables the orientation listener. onStart calls it again so the listener is re-enabled
     * after onStop disabled it.
     */
    private void connectFromHostInfo() {
        if (null != orientationHelper) {
            orientationHelper.enable();
        }
    }

    /**
     * Starts live playback only while DrSdk reports a connection. It asks the SDK for the live URL
     * and plays it when errorCode is ERROR_CODE_NONE; any other code is mapped to a message string
     * and shown as a toast.
     */
    private void getCameraApFromPersistence() {
        if (!DrSdk.isConnect()) {
            DrToast.showToast(getString(R.string.ID_dr_Disconnecting));
            return;
        }

        LiveUrl liveUrl = DrSdk.getLiveUrl();
        if (liveUrl.errorCode.equals(Constants.ERROR_CODE_NONE)) {
            cameraPlayer.startPlay(liveUrl.liveUrl);
        } else {
            DrToast.showToast(DrConstants.errorCode2StrRes(liveUrl.errorCode));
        }
    }

    /**
     * Stops the player's recorder and resets the recording UI. It runs the same steps whether or
     * not a recording is in progress.
     */
    private void connectDvr() {
        DRLog.d(tag, "doStopRecVideo");
        if (cameraPlayer != null) {
            cameraPlayer.stopRecorder();
        }
        openWlan();
    }

    /**
     * Returns the recording controls to idle: screenshot buttons clickable at full alpha, timer
     * hidden, record icons and label back to their idle look. The animator's update listeners are
     * removed before it is cancelled, so no later tick can rewrite the timer text or
     * recordLongEnough.
     */
    final void openWlan() {
        recording = false;
        ivScreenshotLand.setClickable(true);
        ivScreenshotLand.setAlpha(1f);
        btnScreenshotPort.setClickable(true);
        btnScreenshotPort.setAlpha(1f);
        recordTimeLayout.setVisibility(View.GONE);
        ivRecordLand.setImageResource(R.drawable.dr_ic_record_white_land);
        ivRecordPort.setImageResource(R.drawable.dr_ic_record_black_port);
        tvRecordPort.setText(R.string.dr_record);
        tvRecordPort.setTextColor(tvRecordPort.getResources().getColor(R.color.dr_textColorPrimary));

        try {
            if (recordAnimator != null) {
                recordAnimator.removeAllUpdateListeners();
                recordAnimator.cancel();
            }
        } catch (Throwable e) {
            DRLog.e(tag, "stopVideoRecordValueAnimator", e);
        }
    }

    private void updateRecordTime(long millis) {
        recordTimeText.setText(formatRecordTime(millis));
    }

    /**
     * Converts elapsed milliseconds to "mm:ss / 01:00". For example, 65432 ms gives 65 seconds,
     * then 1 minute and 5 seconds, then "01:05 / 01:00". Minutes of 10 or more are printed without
     * padding, and the "01:00" suffix matches the 60000 ms recording cap.
     */
    private static String formatRecordTime(long millis) {
        long seconds = millis / 1000;
        long minutes = seconds / 60;
        seconds = seconds % 60;

        if (seconds == 0) {
            seconds = 0;
        }
        return (minutes < 10 ? "0" + minutes : minutes) + ":"
                + (seconds < 10 ? "0" + seconds : seconds) + " / 01:00";
    }


    /**
     * Main-thread handler shared by the control auto-hide timer and the photo thumbnail hide
     * delay.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Tears down live viewing. It clears keep-screen-on, stops any recording in progress through
     * connectDvr, and then stops playback. Portrait orientation is requested only when the base
     * class's stopped flag is false.
     */
    private void removeDelayConnectRunnable() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (cameraPlayer != null) {
            if (recording) {
                connectDvr();
            }
            cameraPlayer.stopPlay();
        }
        if (!this.stopped) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }


    /**
     * Chooses the bottom margin for the photo thumbnail: the landscape dimension is assigned first
     * and replaced with the portrait one when land is false.
     */
    private void setViewBottomMargin(boolean land, View v) {
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        mlp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dr_screen_capture_float_view_marginBottom_land);
        if (!land) {
            mlp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dr_screen_capture_float_view_marginBottom_port);
        }

        v.setLayoutParams(mlp);
    }

    /**
     * Switches between the two control layouts when the device rotates.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        DRLog.d(tag, "onConfigurationChanged newConfig.orientation = " + newConfig.orientation);
        super.onConfigurationChanged(newConfig);
        // Landscape: title hidden, landscape controls shown, player full screen, timer moved to
        // the end edge. The timer's top and end margins both include the status bar height so it
        // clears that area. The overlay and the system UI start hidden.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setViewBottomMargin(true, ivLivePhoto);
            setTitleLayoutVisibility(View.GONE);
            controlLayoutPort.setVisibility(View.GONE);
            controlLayoutLand.setVisibility(View.VISIBLE);
            cameraPlayer.setFullScreen(true);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recordTimeLayout.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_START);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            //定位置
            layoutParams.topMargin = ScreenUtils.getStatusBarHeight(this) + (int) DisplayUtil.dipToPx(this, 16);
            layoutParams.setMarginEnd(ScreenUtils.getStatusBarHeight(this) + getResources().getDimensionPixelSize(R.dimen.dr_dvr_live_video_record_time_layout_margin_right_port));
            recordTimeLayout.setLayoutParams(layoutParams);

            ScreenUtils.setStatusTextColor(false, getWindow());
            setControlsVisible(false, true);

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setViewBottomMargin(false, ivLivePhoto);
            setTitleLayoutVisibility(View.VISIBLE);
            controlLayoutPort.setVisibility(View.VISIBLE);
            controlLayoutLand.setVisibility(View.GONE);
            cameraPlayer.setFullScreen(false);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recordTimeLayout.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            //定位置
            layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.dr_dvr_live_video_record_time_layout_margin_top_port);
            layoutParams.setMarginEnd(getResources().getDimensionPixelSize(R.dimen.dr_dvr_live_video_record_time_layout_margin_right_port));
            recordTimeLayout.setLayoutParams(layoutParams);

            setControlsVisible(false, false);
            systemUiHelper.show();
            ScreenUtils.setStatusTextColor(true, getWindow());
        }

        // Hands the pending layout changes inside videoLayout to an AutoTransition.
        Transition transition = new AutoTransition();
        TransitionManager.beginDelayedTransition(videoLayout, transition);
    }


    /**
     * After the base class handles the loss, stops recording and playback so no recording keeps
     * running against a dropped camera.
     */
    @Override
    protected final void handleCameraDisconnected(boolean reconnecting) {
        super.handleCameraDisconnected(reconnecting);
        removeDelayConnectRunnable();
        connectDvr();

    }

    /**
     * Same teardown as a disconnect, run whenever the base class schedules its disconnect dialog.
     */
    @Override
    protected final void scheduleDisconnectDialog() {
        super.scheduleDisconnectDialog();
        removeDelayConnectRunnable();
        connectDvr();
    }

    /**
     * After a (re)connection, fetches the live URL again and restarts playback.
     */
    @Override
    protected final void onCameraConnected(Camera cameraInfo) {
        super.onCameraConnected(cameraInfo);
        getCameraApFromPersistence();
    }

    /**
     * Shows and hides the system bars; it is built on the decor view in onCreate and used whenever
     * the landscape overlay changes.
     */
    private FullScreenHelper systemUiHelper;


    /**
     * Queues the landscape auto-hide 3000 ms from now; callers cancel first so only one hide is
     * pending at a time.
     */
    private void rescheduleHideControls() {
        handler.postDelayed(hideControlsRunnable, 3000);
    }

    private void cancelHideControls() {
        handler.removeCallbacks(hideControlsRunnable);
    }

    /**
     * In landscape only, restarts the 3-second auto-hide, so tapping record or photo keeps the
     * overlay up for another 3 seconds. In portrait nothing is scheduled.
     */
    private void ensureConnectFailDialog() {
        boolean isLand = getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        if (isLand) {
            cancelHideControls();
            rescheduleHideControls();
        }
    }

    /**
     * Auto-hide action: animates the landscape overlay out and hides the system bars.
     */
    private Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            setControlsVisible(true, true);
        }
    };

    /**
     * Every path hides the overlay. isGone chooses between animating it out (true) and hiding it
     * at once (false): bottom bar GONE, title INVISIBLE. Any pending auto-hide is cancelled first
     * so it cannot fire again.
     */
    private void setControlsVisible(boolean isGone, boolean isHideSystemUi) {
        cancelHideControls();
        if (isGone) {
            slideInView(bottomControlLand);
            slideOutView(titleLayoutLand);
        } else {
            bottomControlLand.clearAnimation();
            bottomControlLand.setVisibility(View.GONE);
            titleLayoutLand.clearAnimation();
            titleLayoutLand.setVisibility(View.INVISIBLE);
        }
        if (isHideSystemUi) {
            systemUiHelper.hide();
        }
    }

    /**
     * Over 400 ms the view moves up by 40% of its own height while fading out, then it is set
     * INVISIBLE. It is made VISIBLE first so the animation is seen even if the view was already
     * hidden.
     */
    private void slideOutView(final View view) {
        AnimationSet animationSet = new AnimationSet(true);
        Animation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.4f);
        translate.setDuration(400);
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        animationSet.addAnimation(translate);
        Animation alpha = new AlphaAnimation(1f, 0f);
        alpha.setDuration(400);
        animationSet.addAnimation(alpha);
        view.clearAnimation();
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animationSet);
    }

    /**
     * Over 400 ms the view moves down by its own full height, then it is set GONE; it is used to
     * push the landscape bottom bar off screen.
     */
    private void slideInView(final View view) {
        Animation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        translate.setDuration(400);
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.clearAnimation();
        view.setVisibility(View.VISIBLE);
        view.startAnimation(translate);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The full-screen button requests landscape and the landscape back button requests
            // portrait. The choice is also recorded in orientationHelper as a manual orientation.
            case R.id.dr_btn_full:
            case R.id.dr_btnBack_land:
                int targetOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                if (v.getId() == R.id.dr_btn_full) {
                    targetOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                }
                setRequestedOrientation(targetOrientation);
                orientationHelper.setManualOrientation(targetOrientation);
                break;
            case R.id.dr_iv_record_land:
            case R.id.dr_iv_record_port:
                // A stop tap before 5 seconds returns early, which also skips the auto-hide
                // restart below.
                if (recording) {
                    if (!recordLongEnough) {
                        DrToast.showToast(R.string.dr_dvr_record_too_short);
                        return;
                    }
                    connectDvr();
                } else {
                    // Starting happens only after storage permission is granted, possibly later
                    // than this click.
                    screenshotHelper.runWithStoragePermission(new Runnable() {
                        @Override
                        public void run() {
                            // Marks recording as active and blocks photo capture (buttons
                            // unclickable at half alpha) until openWlan restores them.
                            recording = true;
                            recordLongEnough = false;
                            ivScreenshotLand.setClickable(false);
                            ivScreenshotLand.setAlpha(0.5f);
                            btnScreenshotPort.setClickable(false);
                            btnScreenshotPort.setAlpha(0.5f);
                            recordTimeLayout.setVisibility(View.VISIBLE);
                            recordTimeText.setText(formatRecordTime(0));
                            updateRecordTime(0);
                            ivRecordLand.setImageResource(R.drawable.dr_ic_record_blue_land);
                            ivRecordPort.setImageResource(R.drawable.dr_ic_record_blue_prot);
                            tvRecordPort.setText(R.string.dr_stop_record);
                            tvRecordPort.setTextColor(tvRecordPort.getResources().getColor(R.color.dr_textColorPrimaryActivated));

                            // UI-only timer running from 0 to 60000 over 60 s linearly, so each
                            // value equals the elapsed milliseconds. For example, a tick at 5001
                            // sets recordLongEnough to true. It is not synchronised with the
                            // recorder itself.
                            recordAnimator = new ValueAnimator();
                            recordAnimator.setDuration(60000L);
                            recordAnimator.setInterpolator(new LinearInterpolator());
                            recordAnimator.setIntValues(0, 60000);
                            recordAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    int value = (int) animation.getAnimatedValue();
                                    updateRecordTime(value);
                                    recordLongEnough = value > 5000;
                                }
                            });
                            recordAnimator.start();


                            // The output file is named from the current date inside the local
                            // media directory, with an mp4 extension.
                            String path = DirectoryConfig.getInstance().getLocalMediaDir() + CommonUtil.formatFileName(new Date()) + ".mp4";
                            //设置最长录制时间
                            boolean isStartRecord = cameraPlayer.startRecVideo(path, DrSdk.getCurrentMode(), 60000L);
                            // If the player refuses to start, the UI is rolled back to idle
                            // straight away; no callback arrives in that case.
                            if (!isStartRecord) {
                                recording = false;
                                openWlan();

                            }
                        }
                    });

                }
                // Runs right after the click, even while the permission request is still pending.
                ensureConnectFailDialog();
                break;
            case R.id.dr_btn_screenshot_port:
            case R.id.dr_iv_screenshot_land:
                screenshotHelper.runWithStoragePermission(new Runnable() {
                    @Override
                    public void run() {
                        // The timestamp goes down to milliseconds, so photos taken within the same
                        // second still get distinct names.
                        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.getDefault());
                        final String photoPath = DirectoryConfig.getInstance().getLocalMediaDir() + sdf2.format(new Date())
                                + ".jpg";

                        // Creates the media directory if it is missing before the SDK writes the
                        // jpg into it.
                        File file = new File(DirectoryConfig.getInstance().getLocalMediaDir());
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        if (progressDialog == null) {
                            progressDialog = new LoadingDialog(ActivityDvrLive.this);
                            progressDialog.setCancelable(false);
                            progressDialog.setCanceledOnTouchOutside(false);
                        }
                        progressDialog.setLoadingText(R.string.dr_taking_pictures);
                        progressDialog.show();
                        // The camera writes the photo to photoPath. The loading dialog stays up
                        // until onSuccess or onError dismisses it.
                        DrSdk.takePhoto(new TakeCaptureListener() {
                            @Override
                            public void onSuccess() {
                                DRLog.d(tag, "takePhoto onPhotoSuccess ");
                                progressDialog.dismiss();

                                //ivLivePhoto 显示截图
                                XImageView imageView = ivLivePhoto;
                                // 设置快照图片
                                String uri = Uri.parse("file://" + photoPath).toString();
                                Glide.with(App.getInstance().getApplication())
                                        .load(uri)
                                        .apply(new RequestOptions()
                                                .transform(new RoundedCornersTransformation()))
                                        .into(imageView);
                                ivLivePhoto.setVisibility(View.VISIBLE);
                                // 隐藏快照图片
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ivLivePhoto.setVisibility(View.GONE);
                                    }
                                }, 3000);
                                BottomTipsDialog.create(ActivityDvrLive.this).showTips(getResources().getString(R.string.dr_dvr_success_take_photo), false);

                                // 截图添加至媒体库
                                ImageUtil.updateGallery(ActivityDvrLive.this, photoPath,
                                        ImageUtil.UpdateGalleryType.ADD);
                            }

                            @Override
                            public void onError(String errorCode) {
                                DRLog.d(tag, "takePhoto onError " + errorCode + ":" + DrConstants.errorCode2StrRes(errorCode));
                                DrToast.showToast(getResources().getString(R.string.dr_dvr_fail_take_photo));
                                progressDialog.dismiss();
                            }
                        }, photoPath);
                    }
                });
                ensureConnectFailDialog();
                break;
            // Tapping the landscape video area toggles the overlay. If the bottom bar is visible
            // it is animated out and the system bars are hidden.
            case R.id.dr_layout_control_land:
                boolean isShowControlLand = bottomControlLand.getVisibility() == View.VISIBLE;
                if (isShowControlLand) {
                    setControlsVisible(true, true);
                } else {
                    // 底部控制条从下方滑入
                    Animation bottomTranslate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                    bottomTranslate.setDuration(400);
                    bottomTranslate.setAnimationListener(new Animation.AnimationListener() {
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
                    bottomControlLand.clearAnimation();
                    bottomControlLand.setVisibility(View.VISIBLE);
                    bottomControlLand.startAnimation(bottomTranslate);

                    // 标题栏从上方淡入
                    AnimationSet titleAnimationSet = new AnimationSet(true);
                    Animation titleTranslate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, -0.4f, Animation.RELATIVE_TO_SELF, 0.0f);
                    titleTranslate.setDuration(400);
                    titleTranslate.setAnimationListener(new Animation.AnimationListener() {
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
                    titleAnimationSet.addAnimation(titleTranslate);
                    Animation titleAlpha = new AlphaAnimation(0f, 1f);
                    titleAlpha.setDuration(400);
                    titleAnimationSet.addAnimation(titleAlpha);
                    titleLayoutLand.clearAnimation();
                    titleLayoutLand.setVisibility(View.VISIBLE);
                    titleLayoutLand.startAnimation(titleAnimationSet);

                    cancelHideControls();
                    rescheduleHideControls();
                    systemUiHelper.show();
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        connectFromHostInfo();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (null != orientationHelper) {
            orientationHelper.disable();
        }
        removeDelayConnectRunnable();
        connectDvr();
    }

    @Override
    public void onDestroy() {
        removeDelayConnectRunnable();
        connectDvr();
        cancelHideControls();
        if (null != orientationHelper) {
            orientationHelper.disable();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (recording) {
            final String msg = getResources().getString(R.string.dr_dlg_exit_recording);
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.dr_dlg_reminder))
                    .setMessage(msg)
                    .setPositiveButton(getResources().getString(R.string.dr_common_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.dr_common_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            mBuilder.show();

        } else {
            finish();
        }
    }
}
