/*
 * Reacts to the end of a firmware download started from FwOtaHelper. On success with the device
 * connected, it looks again for the package on disk against the device's current version and
 * starts the upload when one qualifies. With no device connected, it asks the user to connect and
 * parks the helper in waitConnectDvr. On failure it shows a dialog whose OK button restarts the
 * download with a fresh net service and a new handler of this class, so the user can retry any
 * number of times.
 */
package com.qihoo.dr.sdk.huawei.ota;

import android.view.View;

import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.sdk.common.DualNetwork.NetServiceHelper;
import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.sdk.huawei.dialog.MessageDialog;

final class DownloadResultHandler implements FwOtaHelper.DownloadResultListener {
    final FwOtaHelper owner;

    DownloadResultHandler(FwOtaHelper owner) {
            this.owner = owner;
    }

    public final void onDownloadSuccess()
    {
        if(DrSdk.isConnect())
        {
            // Passing false selects the one-way comparison in checkDownloadedFw, which also stores
            // the matching package in mFirmwarePackage; doFwUpdate reads that package.
            owner.checkDownloadedFw(owner.mFwVersion, false, new FwOtaHelper.DownloadCheckCallback() {

                public final void onDownloaded()
                {
                    owner.doFwUpdate();
                }

                // If no package qualifies, nothing further happens and the status stays
                // downloadingNewFw.
                public final void onNotDownloaded()
                {
                }

            });
        } else
        {
            final MessageDialog dialog = new MessageDialog(owner.mContext);
            dialog.setTitleVisible(false);
            dialog.setMessageText(R.string.dr_dlg_fw_update_download_success_msg);
            dialog.setMessageCenter();
            dialog.setCancelText(R.string.dr_dlg_fw_update_download_success_cancel_btn);
            dialog.setOkText(R.string.dr_dlg_fw_update_download_success_ok_btn);
            dialog.setOkListener(new android.view.View.OnClickListener() {

                public void onClick(View v)
                {
                    dialog.dismiss();
                    // waitConnectDvr is the state FwOtaHelper.onDvrConnected looks for; when a
                    // device connects it repeats the package check and starts the upload.
                    owner.setStatus(FwOtaHelper.FwUpdateStatus.waitConnectDvr);
                    if(owner.mWaitConnectListener != null)
                    owner.mWaitConnectListener.onWaitConnect();
                }

            });
            dialog.show();
        }
    }

    public final void onDownloadFail()
    {
       final MessageDialog dialog = new MessageDialog(owner.mContext);
       dialog.setTitle(R.string.dr_dlg_fw_update_download_fail_title);
       dialog.setMessageText(R.string.dr_dlg_fw_update_download_fail_msg);
       dialog.setOkText(R.string.dr_dlg_fw_update_download_fail_ok_btn);
       dialog.setOkListener(new android.view.View.OnClickListener() {

           public void onClick(View v)
           {
               dialog.dismiss();
               owner.setStatus(FwOtaHelper.FwUpdateStatus.downloadingNewFw);
               DownloadResultHandler resultHandler = new DownloadResultHandler(owner);
               // The previous service is released before a new one is assigned, so mNetService
               // never holds two live connections.
               owner.releaseNetService();
               owner.mNetService = new NetServiceHelper(owner.mContext);
               owner.mNetService.connect(new DownloadServiceCallback(owner, resultHandler));
           }

       });
       dialog.show();
    }
}
