/*
 * Receives DrSdk.uploadFile callbacks while firmware is written to the device. Progress is
 * forwarded to the helper's update dialog. When the finish callback passes false, the listener
 * sets latestVsersion and shows a completion message; closing that message notifies the dismiss
 * listener and disconnects the camera 600 ms later. That same path deletes the downloaded package
 * files for the model, saves the new firmware version for the host device id, and releases the
 * wake lock. On failure it returns the helper to hasDownloadedFw, shows the mapped error and
 * releases the wake lock.
 */
package com.qihoo.dr.sdk.huawei.ota;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.dr.connector.IFirmwareUpdateListener;
import com.qihoo.dr.sdk.huawei.App;
import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.sdk.huawei.bean.DeviceInfoPersistence;
import com.qihoo.dr.sdk.huawei.communicate.host.HostCommunicateHelper;
import com.qihoo.dr.sdk.huawei.dialog.MessageDialog;
import com.qihoo.dr.sdk.huawei.utils.DeviceInfoPersistenceUtils;
import com.qihoo.dr.utils.DRLog;
import com.qihoo.dr.utils.FileUtil;
import com.qihoo.dr.utils.FirmwarePathUtil;
import com.qihoo.dr.utils.UpdateUtil;

import java.io.File;

final class FirmwareUpdateListener implements IFirmwareUpdateListener {
    final FwOtaHelper owner;

    FirmwareUpdateListener(FwOtaHelper owner) {
        this.owner = owner;
    }

    public final void OnProgressUpdate(int progress) {
        // mUpdateDialog is created by doFwUpdate or UpdateConfirmListener before uploadFile is
        // called, so it exists by the time progress arrives.
        owner.mUpdateDialog.setProgress(progress); 
    }

    public final void OnUpdateSuccess(boolean isSuccess) {

        // The completion path runs only when isSuccess is false; a true value leaves the status,
        // the dialog and the wake lock unchanged.
        if(!isSuccess){
            owner.setStatus(FwOtaHelper.FwUpdateStatus.latestVsersion);
            owner.mUpdateDialog.dismiss();
            final MessageDialog dialog = new MessageDialog(owner.mContext);
            dialog.setTitleVisible(false);
            dialog.setMessageText(R.string.dr_dlg_fw_update_success_msg);
            dialog.setCancelVisible(false);
            dialog.setOkText(R.string.dr_dlg_common_ok_btn);
            dialog.setOkListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    dialog.dismiss();
                }

            });
            // With cancel and outside touch disabled, only the OK button closes the message and so
            // triggers the dismiss listener.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            android.content.DialogInterface.OnDismissListener onDismissListener =
                    new android.content.DialogInterface.OnDismissListener(){

                        public void onDismiss(DialogInterface dialogInterface)
                        {
                            if(owner.mDismissListener != null)
                                owner.mDismissListener.onDismiss();
                            android.os.Handler handler = new Handler(Looper.getMainLooper());
                            Runnable runnable = new Runnable() {

                                public void run()
                                {
                                    App.getInstance().disconnectCamera();
                                }

                            };
                            // The disconnect runs on the main looper 600 ms after the message
                            // closes, not inside the dismiss callback itself.
                            handler.postDelayed(runnable, 600L);
                        }

                    };
                    dialog.setOnDismissListener(onDismissListener);
                    dialog.show();

                    // checkDownloadedFw set appId to the model, so the files are located by model.
                    // The zip, its xml config and the two .tmp partial files are all built with
                    // the same second argument 1.
                    if(owner.mFirmwarePackage != null) {
                        String model = owner.mFirmwarePackage.appId;
                        DRLog.d("UpdateUtilsCommon", "cleanFw model = " + model);
                        if (!TextUtils.isEmpty(model) && new File(FirmwarePathUtil.getFilesDirPath()).exists()) {
                            try {
                                File zipFile = new File(FirmwarePathUtil.getFwZipName(model, 1));
                                DRLog.d("UpdateUtilsCommon", "cleanFw file = " + zipFile + " exists = " + zipFile.exists());
                                if (zipFile.exists()) {
                                    FileUtil.deleteRecursively(zipFile);
                                }
                                File cfgFile = new File(FirmwarePathUtil.getFwXmlName(model, 1));
                                DRLog.d("UpdateUtilsCommon", "cleanFw file = " + cfgFile + " exists = " + cfgFile.exists());
                                if (cfgFile.exists()) {
                                    FileUtil.deleteRecursively(cfgFile);
                                }
                                File tmpFile = new File(FirmwarePathUtil.getFwFilePrefix(model, 1) + "_fw.zip.tmp");
                                DRLog.d("UpdateUtilsCommon", "cleanFw file = " + tmpFile + " exists = " + tmpFile.exists());
                                if (tmpFile.exists()) {
                                    FileUtil.deleteRecursively(tmpFile);
                                }
                                File tmpCfgFile = new File(FirmwarePathUtil.getFwFilePrefix(model, 1) + "_fw.zip.tmp.cfg");
                                DRLog.d("UpdateUtilsCommon", "cleanFw file = " + tmpCfgFile + " exists = " + tmpCfgFile.exists());
                                if (tmpCfgFile.exists()) {
                                    FileUtil.deleteRecursively(tmpCfgFile);
                                }
                            } catch (Throwable e) {
                                DRLog.e("UpdateUtilsCommon", "cleanFw", e);
                            }
                        }
                    }

                    if(owner.mFirmwarePackage != null) {
                        Context context = owner.mContext;
                        String deviceId = HostCommunicateHelper.deviceId;
                        String sn = owner.mSn;
                        String fwVersion = owner.mFirmwarePackage.getVersion();
                        DRLog.d("DeviceInfoPersistenceUtils",
                                "saveFwVersion deviceId = " + DRLog.convertSecretLog(deviceId) + " sn = "
                                + DRLog.convertSecretLog(sn) + " fwVersion = " + fwVersion);
                        // The record stored under the host device id is updated in place and saved
                        // back, overwriting its sn, fwVersion and deviceId.
                        DeviceInfoPersistence persistence = DeviceInfoPersistenceUtils.getDeviceInfo(context,
                                DeviceInfoPersistenceUtils.getKey(deviceId));
                        persistence.sn = sn;
                        persistence.fwVersion = fwVersion;
                        persistence.deviceId = deviceId;
                        DeviceInfoPersistenceUtils.saveDeviceInfo(context, persistence);
                    }

                    UpdateUtil.setWakeLock(false);
        }
    }

    public final void OnUpdateFail(String errorCode)
    {
        // The package stays on disk after a failure, unlike the success path, so hasDownloadedFw
        // lets it be offered again.
        owner.setStatus(FwOtaHelper.FwUpdateStatus.hasDownloadedFw);
        owner.mUpdateDialog.dismiss();
        owner.showUpdateFailDialog(errorCode);
        UpdateUtil.setWakeLock(false);
    }
}
