/*
 * Drives the firmware download once the net service connection is ready. It builds a
 * DownloadNewFwAction from the helper's stored check result and forwards progress to the download
 * dialog. It reports success or failure to the result listener, and on finish it dismisses the
 * dialog and releases the service. Cancelling the dialog sends a cancel request to the service and
 * releases the service on the main thread once that request succeeds. A failed connection, or an
 * exception while sending the action or building the dialog, is reported to the listener as a
 * download failure.
 */
package com.qihoo.dr.sdk.huawei.ota;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.dr.sdk.common.DualNetwork.AbsAction;
import com.qihoo.dr.sdk.common.DualNetwork.IBaseNetService;
import com.qihoo.dr.sdk.common.DualNetwork.IControlCallback;
import com.qihoo.dr.sdk.common.DualNetwork.NetServiceHelper;
import com.qihoo.dr.sdk.common.ota.DownloadNewFwAction;
import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.sdk.huawei.dialog.ProgressDialog;
import com.qihoo.dr.utils.DRLog;

final class DownloadServiceCallback implements NetServiceHelper.NetServiceCallback {
    final FwOtaHelper owner;
    final FwOtaHelper.DownloadResultListener resultListener;

    DownloadServiceCallback(FwOtaHelper owner, FwOtaHelper.DownloadResultListener resultListener) {
            this.owner = owner;
            this.resultListener = resultListener;
    }

    public final void onServiceReady(IBaseNetService baseNetService) {

        DRLog.d(TAG, (new StringBuilder("startDownloadNewFw startBindNetService success service = ")).append(baseNetService).toString());
        // Uses the result stored by a check that reported a new version; FwOtaHelper only reaches
        // this path after such a result.
        owner.mDownloadAction = new DownloadNewFwAction(baseNetService, owner.mCheckResult.otaCheckFwNewResult);
        owner.mDownloadAction.setActionCallbackProxy(new AbsAction.ResultCallback<Object, Object>() {

            public void onProgress(float progress){
                DRLog.d(TAG, (new StringBuilder("startDownloadNewFw downloadNewFwAction onProgress progress = ")).append(progress).toString());
                if(owner.mDownloadDialog != null)
                owner.mDownloadDialog.setProgress((int)progress);
            }

            public void onSuccess(Object result){
            DRLog.d(TAG, (new StringBuilder("startDownloadNewFw downloadNewFwAction onSuccess resultJson = ")).append(result).toString());
            if(resultListener != null)
                resultListener.onDownloadSuccess();
            }

            public void onFail(Object error){
                DRLog.d(TAG, (new StringBuilder("startDownloadNewFw downloadNewFwAction onFaild resultJson = ")).append(error).toString());
                if(resultListener != null)
                resultListener.onDownloadFail();
            }

            public void onFinish(){
                DRLog.d(TAG, "startDownloadNewFw downloadNewFwAction onFinish ");
                if(owner.mDownloadDialog != null)
                            owner.mDownloadDialog.dismiss();
                // The service is released here, not in onSuccess or onFail, so cleanup happens
                // once after either outcome.
                owner.releaseNetService();
            }
        });
        try {
            // The action is sent before the dialog exists, which is why the progress and finish
            // callbacks check for a null dialog.
            owner.mDownloadAction.sendAction2Service();
            owner.mDownloadDialog = new ProgressDialog(owner.mContext);
            owner.mDownloadDialog.setTitleVisible(false);
            owner.mDownloadDialog.setMessageVisible(false);
            owner.mDownloadDialog.setOkVisible(false);
            owner.mDownloadDialog.setCancelVisible(false);
            owner.mDownloadDialog.setCloseVisible(true);
            owner.mDownloadDialog.setTitleRes(R.string.dr_dlg_fw_update_download_progress_title);
            owner.mDownloadDialog.updateGravity();
            // Only cancelling the dialog sends the cancel request; the plain dismiss() in onFinish
            // does not fire this listener.
            owner.mDownloadDialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog)
            {
                try
                {
                    owner.mDownloadAction.sendCancel2Service(new IControlCallback.Stub() {

                        public void onSucces()
                        {
                            (new Handler(Looper.getMainLooper())).post(new Runnable() {

                                public void run()
                                {
                                   owner.releaseNetService();
                                }

                            });
                        }

                        // A failed cancel leaves the service bound and the download running.
                        public void onFail()
                        {
                        }

                    });
                } catch(Throwable throwable)
                {
                    DRLog.e("FwOtaHelper", "showDownloadNewFwDialog sendCancel2Service", throwable);
                }
            }
            });
            owner.mDownloadDialog.show();
        } catch (Throwable e) {
            DRLog.e(TAG, "startDownloadNewFw", e);
            if (resultListener != null){
                resultListener.onDownloadFail();
                }
        }
    }

    public final void onFailure() {
        DRLog.d(TAG, "startDownloadNewFw onConnectNetServiceFail");
        if (resultListener != null) {
            resultListener.onDownloadFail();
        }
        // releaseNetService does nothing once mNetService is null, so the extra release done by a
        // retry is harmless.
        owner.releaseNetService();
    }
    private static final String TAG = "FwOtaHelper";
}
