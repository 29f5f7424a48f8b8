/*
 * Restores the dashcam's factory settings from a settings row. A tap shows a warning, and its OK
 * button sends the DEFAULT remote command under a progress dialog. On success the saved device
 * info for the current device id is removed and a reminder to reconnect the dashcam is shown;
 * closing it disconnects the camera and broadcasts a request to close all activities. On error the
 * progress is dismissed and a failure toast names the error.
 */
package com.qihoo.dr.sdk.huawei.dvrsettings;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.qihoo.dr.DrConstants;
import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.pojo.RemoteControlAction;
import com.qihoo.dr.sdk.common.settings.SettingData;
import com.qihoo.dr.sdk.huawei.App;
import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.sdk.huawei.communicate.host.HostCommunicateHelper;
import com.qihoo.dr.sdk.huawei.dialog.MessageDialog;
import com.qihoo.dr.sdk.huawei.dialog.WarningDialog;
import com.qihoo.dr.sdk.huawei.utils.BroadcastUtil;
import com.qihoo.dr.sdk.huawei.utils.DeviceInfoPersistenceUtils;
import com.qihoo.dr.task.listener.RemoteControlListener;
import com.qihoo.dr.utils.DRLog;
import com.qihoo.dr.utils.DrToast;

public final class ResetItem extends ProgressSettingsItem {

    @Override
    public final View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                final ResetItem item = ResetItem.this;
                final WarningDialog warningDialog = new WarningDialog(item.getItemContext());
                warningDialog.setTitle(((SettingData) item.data).titleRes);
                warningDialog.setMessageText(R.string.dr_setting_recover_set_message);
                warningDialog.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The warning closes before the loader appears, so only one dialog is on
                        // screen while the command runs.
                        warningDialog.dismiss();
                        item.showProgress();
                        DrSdk.remoteControl(new RemoteControlListener() {
                            @Override
                            public void onSuccess() {
                                DRLog.d("DvrSettingsResetViewHolder", "恢复出厂成功");
                                item.dismissProgress();
                                // The stored device info is dropped right after success, before
                                // the reminder appears, keyed by the host-side device id.
                                DeviceInfoPersistenceUtils.removeDeviceInfo(item.getItemContext(), HostCommunicateHelper.deviceId);
                                final MessageDialog messageDialog = new MessageDialog(item.getItemContext());
                                messageDialog.setTitle(R.string.dr_dlg_reminder);
                                messageDialog.setMessageText(R.string.dr_reset_success_need_reconnect_dash_cam);
                                // With cancel hidden and back and outside taps blocked, the user
                                // can close the reminder only with OK, which triggers the dismiss
                                // listener below.
                                messageDialog.setCancelVisible(false);
                                messageDialog.setOkText(R.string.dr_dlg_common_ok_btn);
                                messageDialog.setOkListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        messageDialog.dismiss();
                                    }
                                });
                                messageDialog.setCancelable(false);
                                messageDialog.setCanceledOnTouchOutside(false);
                                messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        // The disconnect and the close-all broadcast run 600 ms
                                        // later on the main looper, not inside the dismiss
                                        // callback.
                                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                App.getInstance().disconnectCamera();
                                                // Sent after the disconnect, the broadcast uses a
                                                // fixed action string that receivers must match
                                                // exactly.
                                                BroadcastUtil.sendLocalBroadcast(item.getItemContext(), "com.qihoo.dr.sdk.huawei.LOCAL_BROADCAST_CLOSE_ALL_ACTIVITY");
                                            }
                                        }, 600);
                                    }
                                });
                                messageDialog.show();
                            }

                            @Override
                            public void onError(String code) {
                                // As in the format row, the error code is mapped to a string
                                // resource and shown inside the set-failed message.
                                item.dismissProgress();
                                DrToast.showToast(item.getItemContext().getResources().getString(R.string.dr_dvr_set_fail, DrConstants.errorCode2StrRes(code)));
                            }

                        }, RemoteControlAction.DEFAULT);
                    }
                });
                warningDialog.show();
            }
        };
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.dr_item_dvr_settings_option_layout;
    }
}
