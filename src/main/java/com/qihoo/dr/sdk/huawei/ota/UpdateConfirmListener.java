/*
 * Handles the install button of the downloaded-firmware dialog. With a device connected, it starts
 * the upload with the same steps as FwOtaHelper.doFwUpdate: wake lock, updatingFw status, a
 * progress dialog that cannot be closed, and a FirmwareUpdateListener for the result. Any
 * exception resets the status to hasDownloadedFw and shows the failure dialog. Without a
 * connection it sets waitConnectDvr and notifies the wait-connect listener, and
 * FwOtaHelper.onDvrConnected resumes the install later.
 */
package com.qihoo.dr.sdk.huawei.ota;

import android.view.View;

import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.sdk.huawei.dialog.MessageDialog;
import com.qihoo.dr.sdk.huawei.dialog.ProgressDialog;
import com.qihoo.dr.utils.DRLog;
import com.qihoo.dr.utils.UpdateUtil;

final class UpdateConfirmListener implements android.view.View.OnClickListener {
    final MessageDialog dialog;
    final FwOtaHelper helper; 

    UpdateConfirmListener(FwOtaHelper helper, MessageDialog dialog) {
        this.helper = helper;
        this.dialog = dialog;
    }

    public final void onClick(View v)
    {
        boolean isConnect;
        // The offer dialog closes first on every branch, including the one that does nothing.
        dialog.dismiss();
        
        isConnect = DrSdk.isConnect();
        if (isConnect)
        {
            // Without a package, only the log line runs and the status is left unchanged.
            if (helper.mFirmwarePackage == null)
            {
                DRLog.d("FwOtaHelper", "doFwUpdate");
            } else
            {
                try
                {
                    UpdateUtil.setWakeLock(true);
                    helper.setStatus(FwOtaHelper.FwUpdateStatus.updatingFw);
                    helper.mUpdateDialog = new ProgressDialog(helper.mContext);
                    helper.mUpdateDialog.setTitle(R.string.dr_dlg_fw_updating_title);
                    helper.mUpdateDialog.setMessageText(R.string.dr_dlg_fw_updating_msg);
                    helper.mUpdateDialog.setTitleRes(R.string.dr_dlg_fw_updating_progress_title);
                    helper.mUpdateDialog.setOkVisible(false);
                    helper.mUpdateDialog.setCancelVisible(false);
                    helper.mUpdateDialog.setCancelable(false);
                    helper.mUpdateDialog.setCanceledOnTouchOutside(false);
                    helper.mUpdateDialog.updateGravity();
                    helper.mUpdateDialog.setCloseVisible(false);
                    helper.mUpdateDialog.show();
                    FirmwareUpdateListener firmwareupdatelistener = new FirmwareUpdateListener(helper);
                    FirmwareUpdateListener firmwareupdatelistener1 = firmwareupdatelistener;
                    // getZipSize returns a string; a non-numeric value throws here before any data
                    // is sent, and the catch block releases the wake lock taken above.
                    long firmware_size = Long.parseLong(helper.mFirmwarePackage.getZipSize());
                    long zipSize = firmware_size;
                    DrSdk.uploadFile(firmwareupdatelistener1, zipSize, 
                            helper.mFirmwarePackage.getMd5(), helper.mFirmwarePackage.getModel(), 
                            helper.mFirmwarePackage.openInputStream());
                } catch(Throwable throwable)
                {
                    DRLog.e("FwOtaHelper", "doFwUpdate", throwable);
                    helper.setStatus(FwOtaHelper.FwUpdateStatus.hasDownloadedFw);
                    helper.mUpdateDialog.dismiss();
                    helper.showUpdateFailDialog(null);
                    UpdateUtil.setWakeLock(false);
                }
            }
        } else
        {
            // onDvrConnected looks for this status to resume the install when a device connects.
            helper.setStatus(FwOtaHelper.FwUpdateStatus.waitConnectDvr);
            if (helper.mWaitConnectListener != null)
                helper.mWaitConnectListener.onWaitConnect();
        }
    }
}
