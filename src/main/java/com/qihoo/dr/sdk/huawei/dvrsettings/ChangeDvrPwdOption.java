/*
 * Provides the settings item that changes the dash cam password. requestPassword opens
 * ActivityChangeDvrPwd for a result and keeps the callback, and onActivityResult passes the
 * entered password back through that callback. savePassword writes the serial and password into
 * the stored record for the current host device id. It then shows a message that can only be
 * closed with OK; closing it finishes the hosting activity and, 600 ms later, disconnects the
 * camera. showProgress and hideProgress share one loading dialog field.
 */
package com.qihoo.dr.sdk.huawei.dvrsettings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.qihoo.dr.sdk.common.settings.PasswordViewHolder;
import com.qihoo.dr.sdk.huawei.App;
import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.sdk.huawei.activity.ActivityChangeDvrPwd;
import com.qihoo.dr.sdk.huawei.bean.DeviceInfoPersistence;
import com.qihoo.dr.sdk.huawei.communicate.host.HostCommunicateHelper;
import com.qihoo.dr.sdk.huawei.dialog.LoadingDialog;
import com.qihoo.dr.sdk.huawei.dialog.MessageDialog;
import com.qihoo.dr.sdk.huawei.utils.DeviceInfoPersistenceUtils;
import com.qihoo.dr.utils.DrToast;

public final class ChangeDvrPwdOption extends PasswordViewHolder {
    /**
     * Set by requestPassword only when the item context is an Activity; onActivityResult delivers
     * the new password through it.
     */
    private PasswordCallback callback;
    /**
     * Holds the dialog last shown by showProgress, so a later showProgress or hideProgress can
     * dismiss it.
     */
    private LoadingDialog loadingDialog;
    @Override
    public final int getLayoutResId() {
        return R.layout.dr_item_dvr_settings_option_layout;
    }
    
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 must match the one passed in requestPassword; the result code must be
        // Activity.RESULT_OK, so a cancelled screen or missing result data is ignored.
        if ((requestCode == 1) && (resultCode == Activity.RESULT_OK) && (data != null)) {
            this.callback.onPasswordEntered(data.getStringExtra("RESULT_NEW_PWD"));
        }
    }
    
    @Override
    public final void requestPassword(PasswordCallback callback) {
        // startActivityForResult needs an Activity, so with any other context nothing is launched
        // and the callback is not stored.
        if ((getItemContext() instanceof Activity)) {
            this.callback = callback;
            ((Activity)getItemContext()).startActivityForResult(new Intent(getItemContext(), ActivityChangeDvrPwd.class), 1);
        }
    }
    
    @Override
    public final void savePassword(String sn, String newPwd) {
        Context itemContext = getItemContext();
        String deviceId = HostCommunicateHelper.deviceId;
        // Loads the record keyed by the current host device id; only sn, pwd and deviceId are
        // overwritten before it is saved back, so its other fields are passed on as loaded.
        DeviceInfoPersistence deviceInfo = DeviceInfoPersistenceUtils.obtainDeviceInfo(itemContext, DeviceInfoPersistenceUtils.getKey(deviceId));
    
        deviceInfo.sn = sn;
        deviceInfo.pwd = newPwd;
        deviceInfo.deviceId = deviceId;
    
        DeviceInfoPersistenceUtils.saveDeviceInfo(itemContext, deviceInfo);
    
        final MessageDialog messageDialog = new MessageDialog(getItemContext());
        messageDialog.setTitleVisible(false);
        messageDialog.setMessageText(R.string.dr_operation_success_need_reconnect_dash_cam);
        messageDialog.setCancelVisible(false);
        messageDialog.setOkText(R.string.dr_dlg_common_ok_btn);
        messageDialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.dismiss();
            }
        });
        // With back and outside touches both disabled, the OK button is how the user closes the
        // dialog and reaches the dismiss listener below.
        messageDialog.setCancelable(false);
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if ((ChangeDvrPwdOption.this.getItemContext() instanceof Activity)) {
                    ((Activity)ChangeDvrPwdOption.this.getItemContext()).finish();
                }
                // The dash cam must reconnect with the new password
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        App.getInstance().disconnectCamera();
                    }
                }, 600);
            }
        });
        messageDialog.show();
    }
    
    @Override
    public final void onPasswordFailed() {
        DrToast.showToast(R.string.dr_setting_unieyedrive_set_pwd_fail);
    }
    
    private void dismissLoading() {
        // The null check covers hideProgress being called before any showProgress.
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
    }
    
    @Override
    public final void hideProgress() {
        dismissLoading();
    }
    
    @Override
    public final void showProgress() {
        // An earlier dialog is dismissed first, so repeated calls leave one dialog on screen; the
        // new one can be cancelled with back.
        dismissLoading();
        this.loadingDialog = new LoadingDialog(getItemContext());
        this.loadingDialog.setCancelable(true);
        this.loadingDialog.setLoadingText(R.string.dr_common_processing);
        this.loadingDialog.show();
    }
}
