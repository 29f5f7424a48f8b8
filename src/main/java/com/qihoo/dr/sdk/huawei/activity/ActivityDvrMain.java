/*
 * Main screen for a connected DVR device. It blocks auto-connection until the user accepts a
 * stored privacy statement, and it shows the connection state in the layout. Taps are routed to
 * the live, album, settings and local-album screens. Connection callbacks from the base class call
 * updateConnectStatus to switch between three visual states. The first successful or cancelled
 * connection also starts a firmware check through FwOtaHelper, whose wait-connect callback calls
 * connectDvrAuto again. Results from the settings screen either rename the title, close this
 * screen after a delete, or reconnect.
 */
package com.qihoo.dr.sdk.huawei.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.sdk.common.json.LocaleHelper;
import com.qihoo.dr.sdk.huawei.App;
import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.sdk.huawei.bean.DeviceInfoPersistence;
import com.qihoo.dr.sdk.huawei.communicate.host.HostCommunicateHelper;
import com.qihoo.dr.sdk.huawei.dialog.MessageDialog;
import com.qihoo.dr.sdk.huawei.ota.FwOtaHelper;
import com.qihoo.dr.sdk.huawei.settings.SettingCommon;
import com.qihoo.dr.sdk.huawei.utils.BroadcastUtil;
import com.qihoo.dr.sdk.huawei.utils.DeviceInfoPersistenceUtils;
import com.qihoo.dr.sdk.huawei.utils.LinkSpanUtils;
import com.qihoo.dr.sdk.huawei.weight.loadingview.DRLoadingIndicatorView;
import com.qihoo.dr.utils.DRLog;
import com.qihoo.dr.utils.DrToast;

/**
 * DVR主界面
 */
public class ActivityDvrMain extends ConnectDvrBaseActivity implements View.OnClickListener {
    private final static String TAG = "ActivityDvrMain";
    private View loopLayout;
    private View emergencyLayout;
    private View dvrLayout;
    private View settingLayout;
    private View connectLayout;

    private TextView statusText;
    private ImageView liveImage;
    private View reconnectButton;
    private DRLoadingIndicatorView loadingView;
    private FwOtaHelper otaHelper;
    private boolean firmwareChecked;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Cleared before super.onCreate runs, so the firmware check is pending for this instance
        // from the very start.
        firmwareChecked = false;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.dr_activity_dvr_main);
        setRootBackgroundRes(R.color.dr_bgDvrMainActivity);
        setEditVisibility(View.VISIBLE);
        setEditImageResource(R.drawable.dr_ic_more);
        // The "more" button drops the connection and resets the UI to NONE before opening device
        // settings, so the settings screen starts with no live DVR session.
        setEditClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disconnectDvr();
                updateConnectStatus(CONNECT_STATUS.NONE);
                ActivityDvrSetting.start(ActivityDvrMain.this);
            }
        });

        // The host-supplied device name wins; an empty or null name falls back to the default
        // string.
        if (!TextUtils.isEmpty(HostCommunicateHelper.deviceName)) {
            setTitle(HostCommunicateHelper.deviceName);
        } else {
            setTitle(getString(R.string.dr_device_name_default));
        }

        statusText = (TextView) findViewById(R.id.dr_tv_status_connect);
        dvrLayout = findViewById(R.id.dr_layout_dvr);

        loopLayout = findViewById(R.id.dr_layout_dvr_loop);
        emergencyLayout = findViewById(R.id.dr_layout_dvr_emergency);
        loopLayout.setOnClickListener(this);
        emergencyLayout.setOnClickListener(this);
        findViewById(R.id.dr_layout_local_video).setOnClickListener(this);
        findViewById(R.id.dr_layout_local_photo).setOnClickListener(this);

        connectLayout = findViewById(R.id.dr_layout_connect);
        connectLayout.setOnClickListener(this);

        liveImage = (ImageView) findViewById(R.id.dr_iv_live);
        liveImage.setOnClickListener(this);
        loadingView = (DRLoadingIndicatorView) findViewById(R.id.dr_view_loading);

        settingLayout = findViewById(R.id.dr_layout_setting);
        settingLayout.setOnClickListener(this);

        reconnectButton = findViewById(R.id.dr_btn_reconnect);
        // NONE makes the reconnect button visible, so it is hidden straight afterwards; it only
        // appears after a later switch to NONE, such as a failed connect or a disconnect.
        updateConnectStatus(CONNECT_STATUS.NONE);
        reconnectButton.setVisibility(View.GONE);

        cancelHostCallback();

        // If consent was never given, this disconnects the camera, and canAutoConnect returns
        // false until the user accepts.
        showPrivacyAgreementIfNeed();

    }

    /**
     * Read by canAutoConnect. It starts true and becomes false only when the stored consent flag
     * is missing or false.
     */
    boolean privacyAgreed = true;
    /**
     * Kept as a field so a repeat call can dismiss the previous dialog before building a new one,
     * leaving at most one on screen.
     */
    MessageDialog privacyDialog;

    private void showPrivacyAgreementIfNeed() {
        DRLog.d(TAG, "showPrivacyAgreementIfNeed");
        boolean hasAgreePrivacyAgreement = SettingCommon.getConfigBoolean(this, "HAS_AGREE_PRIVACY_AGREEMENT_STATEMENT");
        if (hasAgreePrivacyAgreement) {
            privacyAgreed = true;
        } else {
            privacyAgreed = false;
            DRLog.d(TAG, "showPrivacyAgreementDlg");
            // Any existing camera connection is dropped while consent is pending.
            App.getInstance().disconnectCamera();
            if (privacyDialog != null) {
                privacyDialog.dismiss();
            }

            privacyDialog = new MessageDialog(this);
            // The dialog cannot be dismissed by back or an outside touch, so the user must press
            // OK or cancel.
            privacyDialog.setCancelable(false);
            privacyDialog.setCanceledOnTouchOutside(false);
            privacyDialog.setTitleVisible(true);
            privacyDialog.setTitle(R.string.dr_dialog_privacy_agreement_title);
            privacyDialog.setMessageVisible(true);
            // The message gets a clickable span on the agreement text. Tapping it opens the
            // statement in ActivityWebView.
            privacyDialog.setMessage(LinkSpanUtils.makeClickableText(privacyDialog.messageView, getString(R.string.dr_dialog_privacy_agreement_msg),
                    new String[]{getString(R.string.dr_dialog_privacy_agreement_text)},
                    new int[]{getResources().
                            getColor(R.color.dr_textColorPrimaryActivated)},
                    new LinkSpanUtils.OnLinkClickListener() {
                        @Override
                        public void onClick() {
                            DRLog.d(TAG, "showPrivacyAgreementIfNeed onSpanclicked");
                            // The Chinese statement page is chosen when the host locale is null or
                            // Chinese; every other locale gets the English page.
                            String url = null;
                            // 国际版除中文以外都都跳转英文用户协议页面
                            if (HostCommunicateHelper.getLocale() == null
                                    || LocaleHelper.isChineseLocale(HostCommunicateHelper.getLocale())) {
                                url = "https://privacy.example/statement.html";
                            } else {
                                url = "https://privacy.example/statement_en.html";
                            }
                            ActivityWebView.start(ActivityDvrMain.this, 
                                    getString(R.string.dr_dialog_privacy_agreement_h5_title), url);
                        }
                    }));
            privacyDialog.setOkText(R.string.dr_dialog_privacy_agreement_btn_ok);
            privacyDialog.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DRLog.d(TAG, "showPrivacyAgreementIfNeed setOkBtnOnClickListener onClick");

                    privacyDialog.dismiss();
                    // commit writes the flag synchronously, so the dialog is skipped the next time
                    // this screen is created.
                    SharedPreferences.Editor editor = SettingCommon.getSharedPreferences(v.getContext()).edit();
                    editor.putBoolean("HAS_AGREE_PRIVACY_AGREEMENT_STATEMENT", true);
                    editor.commit();

                    // Must be set before connectIfAllowed, which consults canAutoConnect.
                    privacyAgreed = true;
                    connectIfAllowed();
                }
            });
            privacyDialog.setCancelText(R.string.dr_dialog_privacy_agreement_btn_cancel);
            privacyDialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DRLog.d(TAG, "showPrivacyAgreementIfNeed setCancelBtnOnClickListener onClick");
                    privacyDialog.dismiss();
                    // Declining sends a local close-all broadcast instead of connecting, so
                    // activities listening for it shut down.
                    BroadcastUtil.sendLocalBroadcast(ActivityDvrMain.this, 
                            "com.qihoo.dr.sdk.huawei.LOCAL_BROADCAST_CLOSE_ALL_ACTIVITY");
                }
            });
            privacyDialog.show();
        }

    }


    @Override
    protected final boolean canAutoConnect() {
        return privacyAgreed;
    }

    /**
     * Runs the firmware check at most once per instance. It returns true only on the call where
     * requestFwCheck accepts the check; after that it returns false without doing anything. If
     * requestFwCheck refuses, firmwareChecked stays false and the next connect or cancel retries.
     * The helper is created lazily, and its wait-connect listener restarts auto-connection. Stored
     * model, serial number and firmware version for the host's device id are passed in first; if
     * nothing is stored, setDvrInfo is skipped.
     */
    private boolean connectFromHostInfo() {

        if (!firmwareChecked) {

            if (otaHelper == null) {
                otaHelper = new FwOtaHelper(this);
                otaHelper.mWaitConnectListener = new FwOtaHelper.WaitConnectListener() {
                    @Override
                    public void onWaitConnect() {
                        connectDvrAuto();
                    }
                };
            }

            DeviceInfoPersistence deviceInfo = DeviceInfoPersistenceUtils.getDeviceInfo(this, HostCommunicateHelper.deviceId);

            if (deviceInfo != null) {
                otaHelper.setDvrInfo(deviceInfo.model, deviceInfo.sn, deviceInfo.fwVersion);
            }

            if (otaHelper.requestFwCheck()) {
                firmwareChecked = true;
                return true;
            }
        }
        return false;
    }


    public enum CONNECT_STATUS {CONNECTING, CONNECTED, NONE}

    /**
     * Checked by the connect-layout tap, so a new connection starts only from NONE.
     */
    private CONNECT_STATUS connectStatus = CONNECT_STATUS.NONE;

    /**
     * CONNECTED makes the loop, emergency and settings entries clickable at full opacity and shows
     * the live image. NONE and CONNECTING make those entries unclickable, dim them to 0.38 and
     * hide the live image. NONE also makes the connect layout clickable and shows the reconnect
     * button, while CONNECTING shows the loading spinner. The local video and photo entries are
     * never touched here.
     */
    private void updateConnectStatus(CONNECT_STATUS status) {
        connectStatus = status;
        if (status == CONNECT_STATUS.CONNECTED) {
            loopLayout.setClickable(true);
            emergencyLayout.setClickable(true);
            dvrLayout.setAlpha(1f);
            settingLayout.setClickable(true);
            settingLayout.setAlpha(1f);
            statusText.setText(R.string.dr_dvr_connect_success);
            liveImage.setVisibility(View.VISIBLE);
            loadingView.hide();
            connectLayout.setClickable(false);
            reconnectButton.setVisibility(View.GONE);
        } else if (status == CONNECT_STATUS.NONE) {
            loopLayout.setClickable(false);
            emergencyLayout.setClickable(false);
            dvrLayout.setAlpha(0.38f);
            settingLayout.setClickable(false);
            settingLayout.setAlpha(0.38f);
            statusText.setText(R.string.dr_dvr_connect_fail);
            liveImage.setVisibility(View.GONE);
            loadingView.hide();
            connectLayout.setClickable(true);
            reconnectButton.setVisibility(View.VISIBLE);
        } else if (status == CONNECT_STATUS.CONNECTING) {
            loopLayout.setClickable(false);
            emergencyLayout.setClickable(false);
            dvrLayout.setAlpha(0.38f);
            settingLayout.setClickable(false);
            settingLayout.setAlpha(0.38f);
            statusText.setText(R.string.dr_dvr_connecting);
            liveImage.setVisibility(View.GONE);
            loadingView.show();
            connectLayout.setClickable(false);
            reconnectButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected final void showConnectingView() {
        updateConnectStatus(CONNECT_STATUS.CONNECTING);
    }

    @Override
    protected final void onCameraConnected(Camera camera) {
        super.onCameraConnected(camera);
        updateConnectStatus(CONNECT_STATUS.CONNECTED);

        // When no firmware check was started by this call (already done or refused), the live
        // camera's model, serial number and firmware go to an existing helper instead. A null
        // camera is skipped.
        if (!connectFromHostInfo()) {
            if (otaHelper != null && camera!=null) {
                otaHelper.onDvrConnected(camera.getModel(), camera.getSn(), camera.getFwVersion());
            }
        }
    }

    @Override
    protected final void handleCameraConnectFail(CameraAP cameraAP) {
        super.handleCameraConnectFail(cameraAP);
        updateConnectStatus(CONNECT_STATUS.NONE);
    }

    @Override
    protected final void onConnectCancelled() {
        super.onConnectCancelled();
        // Even a cancelled connection tries the firmware check, using the device info stored for
        // the host device.
        connectFromHostInfo();
    }

    @Override
    protected final void handleCameraDisconnected(boolean reconnecting) {
        super.handleCameraDisconnected(reconnecting);
        updateConnectStatus(CONNECT_STATUS.NONE);
    }

    @Override
    protected final void scheduleDisconnectDialog() {
        super.scheduleDisconnectDialog();
        updateConnectStatus(CONNECT_STATUS.NONE);
    }

    /**
     * Request code whose result only refreshes the file count.
     */
    static final int requestCodeFileNumber = 33;

    /**
     * Allows one album open per 5 seconds. For example, with a last open at 10000 ms, a tap at
     * 13000 gives 3000 < 5000, so a toast is shown and lastOperateTime is kept. A tap at 15000
     * passes and becomes the new reference. The initial 0 lets the first tap through.
     */
    private boolean checkOperateInterval() {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastOperateTime >= 5 * 1000) {
            lastOperateTime = currentTimeMillis;
            return true;
        } else {
            DrToast.showToast(R.string.dr_operate_too_frequent);
            return false;
        }
    }

    private long lastOperateTime = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dr_iv_live:
                startActivity(new Intent(ActivityDvrMain.this, ActivityDvrLive.class));
                break;

            case R.id.dr_layout_setting:
                startActivity(new Intent(ActivityDvrMain.this, ActivityDvrMoreSettings.class));
                break;

            case R.id.dr_layout_dvr_loop:
                if (checkOperateInterval()) {
                    // Album tab index 0 opens the loop recordings; the emergency case below uses
                    // index 1.
                    ActivityDvrAlbum.start(this, 0);
                }
                break;
            case R.id.dr_layout_dvr_emergency:
                if (checkOperateInterval()) {
                    ActivityDvrAlbum.start(this, 1);
                }
                break;
            case R.id.dr_layout_local_video:

                // The local album opens through permissionHelper.runWithStoragePermission, which
                // decides when the Runnable runs.
                permissionHelper.runWithStoragePermission(new Runnable() {
                    @Override
                    public void run() {
                        ActivityLocalAlbum.start(ActivityDvrMain.this);
                    }
                });

                break;
            case R.id.dr_layout_local_photo:

                permissionHelper.runWithStoragePermission(new Runnable() {
                    @Override
                    public void run() {
                        ActivityLocalAlbum.startAtPosition(ActivityDvrMain.this, 1);
                    }
                });

                break;

            case R.id.dr_layout_connect:
                // Taps while connecting or connected are ignored, so two connection attempts
                // cannot overlap.
                if (connectStatus == CONNECT_STATUS.NONE) {
                    connectDvrAuto();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == requestCodeFileNumber) {
            // Asks the SDK for the file count with no listener and skips the settings handling
            // below.
            DrSdk.getFileNumber(null);
            return;
        }

        // A result for request code 34 carrying the delete tag finishes this screen with no
        // reconnect. Every other result, including a non-OK one, reconnects; a rename result first
        // updates the title from the returned name.
        if (requestCode == 34) {
            boolean res = true;
            if (resultCode == RESULT_OK) {
                String tag = data.getStringExtra("setting_tag");
                if (TextUtils.equals(tag, "setting_tag_reset_name")) {
                    setTitle(data.getStringExtra("setting_name"));
                } else if (TextUtils.equals(tag, "setting_tag_delete")) {
                    res = false;
                    finish();
                }
            }
            if (res) {
                connectDvrAuto();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The OTA helper exists only after the first firmware check attempt, hence the null check.
        if (otaHelper != null) {
            otaHelper.destroy();
        }
    }
}
