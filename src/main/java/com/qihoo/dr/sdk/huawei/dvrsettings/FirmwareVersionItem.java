/*
 * Shows a firmware version supplied by the subclass plus an update status line fed by a lazily
 * built FwOtaHelper. Creating the view wires the helper and starts a check; a tap runs a check
 * unless one is already running. When the helper waits for the dashcam, a connect callback is
 * registered, then unregistered after the first successful connection or when the row detaches.
 */
package com.qihoo.dr.sdk.huawei.dvrsettings;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.qihoo.dr.CameraConnectCallback;
import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.pojo.Camera;
import com.qihoo.dr.pojo.CameraAP;
import com.qihoo.dr.sdk.common.settings.ClickableSettingViewHolder;
import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.sdk.huawei.activity.ConnectDvrBaseActivity;
import com.qihoo.dr.sdk.huawei.ota.FwOtaHelper;
import com.qihoo.dr.utils.DrToast;

public abstract class FirmwareVersionItem extends ClickableSettingViewHolder {

    /**
     * Subclasses supply the version text; a null result is shown as an empty string.
     */
    protected abstract String getFwVersion();

    private TextView versionText;
    TextView statusText;

    @Override
    public final void onViewCreated() {
        super.onViewCreated();
        versionText = (TextView) findView(R.id.dr_drv_setting_version);
        // Both views are looked up before the helper is set up, so the first status callback from
        // the check below already has a text view to write to.
        statusText = (TextView) findView(R.id.dr_drv_setting_fw_update_status);
        initOtaHelper();
        otaHelper.requestFwCheck();
    }

    @Override
    public final void onBindData() {
        super.onBindData();
        String fw = getFwVersion();
        if (fw == null) fw = "";
        versionText.setText(fw);

    }

    @Override
    public final int getLayoutResId() {
        return R.layout.dr_item_dvr_settings_fw_update_layout;
    }

    @Override
    public final View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap reuses the helper built at view creation; here initOtaHelper only
                // refreshes its camera info.
                initOtaHelper();
                otaHelper.mSilent = false;
                // While a check is already in progress, the tap only shows a toast instead of
                // starting a second check.
                if (otaHelper.mStatus == FwOtaHelper.FwUpdateStatus.checkingNewFw) {
                    DrToast.showToast(R.string.dr_fw_update_is_checking);
                } else {
                    otaHelper.checkFwVersion();
                }
            }
        };
    }

    FwOtaHelper otaHelper;
    CameraConnectCallback connectCallback = new CameraConnectCallback() {
        @Override
        public void onCameraConnecting() {
        }

        @Override
        public void onCameraConnectSuccess(Camera camera) {
            if (otaHelper != null && null != camera) otaHelper.onDvrConnected(camera.getModel(),
                    camera.getSn(), camera.getFwVersion());
            // Removal is posted to the view's message queue instead of done inside the callback,
            // so the callback unregisters itself one step later.
            itemView.post(new Runnable() {
                public void run() {
                    DrSdk.removeConnectCallbackList(connectCallback);
                }
            });
        }

        @Override
        public void onCameraNotFind() {
        }

        @Override
        public void onCameraConnectFail(CameraAP ap) {
        }

        @Override
        public void onCameraStatusError(String status) {
        }

        @Override
        public void onCameraDisconnected(boolean reconnecting) {
        }

        @Override
        public void onCameraMsgArrvied(String type, String data) {
        }
    };

    /**
     * Builds the helper and its three listeners only on the first call; every call, including
     * later ones, pushes the current camera's model, serial and firmware into the helper when a
     * camera is present.
     */
    final void initOtaHelper() {
        if (otaHelper == null) {
            otaHelper = new FwOtaHelper(getItemContext());
            otaHelper.mStatusListener = new FwOtaHelper.StatusListener() {
                @Override
                public void onStatusChanged(FwOtaHelper.FwUpdateStatus status) {
                    if (statusText == null || status == null) return;
                    // idle and checkingNewFw clear the line, while downloadingNewFw,
                    // waitConnectDvr and updatingFw leave the previous text in place.
                    switch (status) {
                        case idle:
                        case checkingNewFw:
                            statusText.setText("");
                            break;
                        case hasNewFw:
                            statusText.setText(R.string.dr_fw_update_status_has_new_fw);
                            break;
                        case downloadingNewFw:
                            break;
                        case hasDownloadedFw:
                            statusText.setText(R.string.dr_fw_update_status_has_download_fw);
                            break;
                        case waitConnectDvr:
                            break;
                        case updatingFw:
                            break;
                        case latestVsersion:
                            statusText.setText(R.string.dr_fw_update_status_latest_version);
                            break;
                    }
                }
            };
            otaHelper.mWaitConnectListener = new FwOtaHelper.WaitConnectListener() {
                @Override
                public void onWaitConnect() {
                    // Only a ConnectDvrBaseActivity host can reconnect, so in any other context
                    // the callback is not registered and nothing happens.
                    if (getItemContext() instanceof ConnectDvrBaseActivity) {
                        DrSdk.addConnectCallbackList(connectCallback);
                        ((ConnectDvrBaseActivity) getItemContext()).connectDvrAuto();
                    }
                }
            };
            otaHelper.mDismissListener = new FwOtaHelper.DismissListener() {
                @Override
                public void onDismiss() {
                    if (getItemContext() instanceof Activity) {
                        ((Activity) getItemContext()).finish();
                    }
                }
            };
        }
        if (DrSdk.getCamera() != null)
            otaHelper.setDvrInfo(DrSdk.getCamera().getModel(), DrSdk.getCamera().getSn(), DrSdk.getCamera().getFwVersion());
    }

    @Override
    public final void onDetached() {
        super.onDetached();
        // Unregistering here also covers a wait for connection that never succeeded, which would
        // otherwise leave the callback registered.
        DrSdk.removeConnectCallbackList(connectCallback);
        if (otaHelper != null) otaHelper.destroy();

    }
}
