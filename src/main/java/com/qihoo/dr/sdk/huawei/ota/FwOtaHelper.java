/*
 * Runs the firmware update flow for a connected device: ask a server through a bound net service
 * whether a newer version exists, download it, then upload the local package to the device.
 * checkFwVersion starts the flow. Its result, combined with checkDownloadedFw, which looks for a
 * package already on disk, decides whether to offer a download, offer an install, or report the
 * latest version. Download and upload are delegated to DownloadServiceCallback,
 * DownloadResultHandler, UpdateConfirmListener and FirmwareUpdateListener, which read and write
 * this object's package-private fields. Each new NetServiceHelper connection first releases the
 * previous one, and status changes go through setStatus so the StatusListener sees them.
 */
package com.qihoo.dr.sdk.huawei.ota;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.qihoo.dr.DrConstants;
import com.qihoo.dr.VersionUtils;
import com.qihoo.dr.connector.IFirmwareUpdateListener;
import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.sdk.common.DualNetwork.AbsAction;
import com.qihoo.dr.sdk.common.DualNetwork.IBaseNetService;
import com.qihoo.dr.sdk.common.DualNetwork.NetServiceHelper;
import com.qihoo.dr.sdk.common.json.NetworkHelper;
import com.qihoo.dr.sdk.common.ota.CheckFwNewVersionAction;
import com.qihoo.dr.sdk.common.ota.DownloadNewFwAction;
import com.qihoo.dr.sdk.common.ota.FirmwarePackageInfo;
import com.qihoo.dr.sdk.common.ota.FirmwarePackageParser;
import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.sdk.huawei.dialog.LoadingDialog;
import com.qihoo.dr.sdk.huawei.dialog.MessageDialog;
import com.qihoo.dr.sdk.huawei.dialog.ProgressDialog;
import com.qihoo.dr.utils.DRLog;
import com.qihoo.dr.utils.DrToast;
import com.qihoo.dr.utils.FileSizeValue;
import com.qihoo.dr.utils.SysUtil;
import com.qihoo.dr.utils.UpdateUtil;

import java.util.concurrent.Executors;

/**
 *  适配Hua Wei
 */
public final class FwOtaHelper {

    private static final String TAG = "FwOtaHelper";
    Context mContext;
    String mModel;
    String mSn;
    String mFwVersion;
    /**
     * When true, no waiting dialog and no toasts are shown. requestFwCheck sets it, and nothing in
     * this class sets it back to false.
     */
    public boolean mSilent;
    NetServiceHelper mNetService;
    /**
     * Cleared at the start of each check and set only when the server reports a new version. The
     * offer dialog, getNeedDownloadFwSize and DownloadServiceCallback read it.
     */
    CheckFwNewVersionAction.ResultSucces mCheckResult;
    LoadingDialog mWaitingDialog;
    /**
     * Created by DownloadServiceCallback; mUpdateDialog below is created by doFwUpdate and
     * UpdateConfirmListener.
     */
    ProgressDialog mDownloadDialog;
    ProgressDialog mUpdateDialog;
    /**
     * The package on disk that checkDownloadedFw accepted; it is set to null at the start of every
     * such check.
     */
    FirmwarePackageInfo mFirmwarePackage;
    DownloadNewFwAction mDownloadAction;
    /**
     * Starts idle; each change made by these classes goes through setStatus.
     */
    public FwUpdateStatus mStatus = FwUpdateStatus.idle;
    public StatusListener mStatusListener;
    public WaitConnectListener mWaitConnectListener;
    public DismissListener mDismissListener;

    public FwOtaHelper(Context context) {
        mContext = context;
    }

    public final void setDvrInfo(String model, String sn, String fwVersion) {
        DRLog.d(TAG, "setDvrInfo model = " + model + " sn = " + DRLog.convertSecretLog(sn) + " fwVersion = "
            + fwVersion);
        mModel = model;
        mSn = sn;
        mFwVersion = fwVersion;
    }

    private boolean hasDvrInfo() {
        // Model, serial and firmware version must all be non-empty; an empty string counts as
        // missing.
        return !(TextUtils.isEmpty(mModel) || TextUtils.isEmpty(mSn) || TextUtils.isEmpty(mFwVersion));
    }

    /**
     * Switches to silent mode, which shows no waiting dialog and no toasts. Returns false without
     * checking when device info is missing. A request made while a check is already running is
     * dropped, leaving that check's mode as it is, but still returns true.
     */
    public final boolean requestFwCheck() {
        if (hasDvrInfo()) {
            if (mStatus == FwUpdateStatus.checkingNewFw) {
                // 正在检查，忽略这次请求
                return true;
            }
            mSilent = true;
            checkFwVersion();
            return true;
        }
        return false;
    }

    public final void checkFwVersion() {
        // Status changes before the check starts so that a requestFwCheck arriving meanwhile sees
        // checkingNewFw and is dropped.
        setStatus(FwUpdateStatus.checkingNewFw);
        // start to check is has new firmware or not
        runCheckNewFwAction(new NewFwCheckCallback() {
            @Override
            public final void onHasNewFw() {
                // The server's new version is compared with the package on disk; if any part of
                // the result is missing, the empty string is passed.
                String localVersion = "";
                if (mCheckResult != null && mCheckResult.otaCheckFwNewResult != null
                    && mCheckResult.otaCheckFwNewResult.result != null) {
                    localVersion = mCheckResult.otaCheckFwNewResult.result.version;
                }
                checkDownloadedFw(localVersion, true, new DownloadCheckCallback() {
                    @Override
                    public final void onDownloaded() {
                        DRLog.d(TAG, "onHasDownloadedFw");
                        setStatus(FwUpdateStatus.hasDownloadedFw);
                        showHasDownloadedFwDialog();
                        // No download follows on this branch, so the service kept open after the
                        // new-version result is released. On the other branch the offer dialog's
                        // buttons release it.
                        releaseNetService();
                    }

                    @Override
                    public final void onNotDownloaded() {
                        setStatus(FwUpdateStatus.hasNewFw);
                        showHasNewFwVersionDialog();
                    }
                });
            }

            @Override
            public final void onLatestVersion() {
                // Even with no server update, a package on disk whose version code passes the
                // comparison against the device's version is offered for install.
                checkDownloadedFw(mFwVersion, false, new DownloadCheckCallback() {
                    @Override
                    public final void onDownloaded() {
                        setStatus(FwUpdateStatus.hasDownloadedFw);
                        showHasDownloadedFwDialog();
                    }

                    @Override
                    public final void onNotDownloaded() {
                        setStatus(FwUpdateStatus.latestVsersion);
                        if (!mSilent) {
                            DrToast.showToast(R.string.dr_fw_update_has_no_new_version);
                        }
                    }
                });
            }

            @Override
            public final void onCheckFail() {
                // A failed check still allows installing a package that is already on disk.
                checkDownloadedFw(mFwVersion, false, new DownloadCheckCallback() {
                    @Override
                    public final void onDownloaded() {
                        setStatus(FwUpdateStatus.hasDownloadedFw);
                        showHasDownloadedFwDialog();
                    }

                    @Override
                    public final void onNotDownloaded() {
                        setStatus(FwUpdateStatus.idle);
                        if (!mSilent) {
                            // On the car Wi-Fi with mobile data off, the toast asks for mobile
                            // data; in every other case it shows the generic failure.
                            if (NetworkHelper.isCarWifiNetwork(mContext)
                                && !SysUtil.isMobileDataOn(mContext)) {
                                DrToast.showToast(R.string.dr_fw_update_check_fail_need_open_mobile_data);
                            } else {
                                DrToast.showToast(R.string.dr_fw_update_check_fail);
                            }
                        }
                    }
                });
            }
        });
    }

    private void runCheckNewFwAction(final NewFwCheckCallback callback) {
        // Cleared first, so a check that fails or finds no update leaves no earlier result for the
        // download path.
        mCheckResult = null;
        if (!mSilent) {
            // A single loading dialog is created once and reused by later checks.
            if (mWaitingDialog == null) {
                mWaitingDialog = new LoadingDialog(mContext);
            }
            mWaitingDialog.setLoadingText(R.string.dr_common_processing);
            mWaitingDialog.show();
        }

        // Any earlier connection, such as one kept open by a previous new-version result, is
        // released before this one is made.
        releaseNetService();
        mNetService = new NetServiceHelper(mContext);
        mNetService.connect(new NetServiceHelper.NetServiceCallback() {
            @Override
            public final void onServiceReady(IBaseNetService service) {
                DRLog.d(TAG, "startCheckNewFwAuto startBindNetService success service = " + service);
                try {
                    CheckFwNewVersionAction checkNewFwAction = new CheckFwNewVersionAction(
                        service, new CheckFwNewVersionAction.Parameter(mModel, mSn, mFwVersion));
                    checkNewFwAction
                        .setActionCallbackProxy(new AbsAction.ResultCallback() {
                            @Override
                            public final void onProgress(float progress) {
                            }

                            @Override
                            public final void onSuccess(Object resultObject) {
                                CheckFwNewVersionAction.ResultSucces result =
                                    (CheckFwNewVersionAction.ResultSucces) resultObject;
                                if (!mSilent && mWaitingDialog != null) {
                                    mWaitingDialog.dismiss();
                                }
                                DRLog.d(TAG, "CheckFwNewVersionAction onSuccess result = " + result);
                                if (result.hasNewVersion) {
                                    // Stored only on this branch, before onHasNewFw runs, because
                                    // that callback and the offer dialog read it.
                                    mCheckResult = result;
                                    if (callback != null) {
                                        callback.onHasNewFw();
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onLatestVersion();
                                    }
                                    // Only the latest-version branch releases here; a new-version
                                    // result keeps the service until the offer dialog is answered.
                                    releaseNetService();
                                }
                            }

                            @Override
                            public final void onFinish() {

                            }

                            @Override
                            public final void onFail(Object error) {
                                if (!mSilent && mWaitingDialog != null) {
                                    mWaitingDialog.dismiss();
                                }
                                if (callback != null) {
                                    callback.onCheckFail();
                                }
                                releaseNetService();
                            }
                        });
                    checkNewFwAction.sendAction2Service();
                } catch (Throwable e) {
                    DRLog.e(TAG, "startCheckNewFwAuto", e);
                    if (!mSilent && mWaitingDialog != null) {
                        mWaitingDialog.dismiss();
                    }
                    if (callback != null) {
                        callback.onCheckFail();
                    }
                }
            }

            @Override
            public final void onFailure() {
                DRLog.d(TAG, "startCheckNewFwAuto startBindNetService fail");
                if (!mSilent && mWaitingDialog != null) {
                    mWaitingDialog.dismiss();
                }
                if (callback != null) {
                    callback.onCheckFail();
                }
                releaseNetService();
            }
        });
    }

    /**
     * Returns the download size as formatted by FileSizeValue, or null when no result is stored or
     * the size string is not a valid long. For example, a null or "abc" size makes parseLong
     * throw, and the method returns null.
     */
    final String getNeedDownloadFwSize() {
        if (mCheckResult == null || mCheckResult.otaCheckFwNewResult == null
            || mCheckResult.otaCheckFwNewResult.result == null) {
            DRLog.d(TAG, "getNeedDownloadFwSize params fail return!");
            return null;
        }
        try {
            long sizeLong = Long.parseLong(mCheckResult.otaCheckFwNewResult.result.size);
            FileSizeValue sizeValue = new FileSizeValue(sizeLong);
            return sizeValue.toString();
        } catch (Throwable e) {
            Log.e(TAG, "getNeedDownloadFwSize", e);
        }
        return null;
    }

    final void setFirmwarePackage(FirmwarePackageInfo firmwarePackageInfo) {
        DRLog.d(TAG, "setFirmwarePackage firmwarePackageInfo = " + firmwarePackageInfo);
        mFirmwarePackage = firmwarePackageInfo;
    }

    /**
     * Parses the package for mModel on a background thread and delivers the verdict on the main
     * thread through onPostExecute. With isEquality true, the package counts unless
     * isVersionCodeBig(fwVersion, packageCode) is true. With false, it counts only when
     * isVersionCodeBig(packageCode, fwVersion) is true. An accepted package gets sn, appId and
     * model filled in and becomes mFirmwarePackage.
     */
    final void checkDownloadedFw(final String fwVersion, final boolean isEquality,
                                 final DownloadCheckCallback callback) {
        setFirmwarePackage(null);
        AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                DRLog.d(TAG, "checkDownloadedFw fwVersion:" + fwVersion + " model = " + mModel
                    + " sn = " + DRLog.convertSecretLog(mSn) + " isEquality = " + isEquality);
                FirmwarePackageInfo localPackage = FirmwarePackageParser.parse2(mModel);
                DRLog.d(TAG, "checkDownloadedFw localPackage = " + localPackage);
                if (localPackage != null) {
                    boolean isHasDownloaded = false;
                    if (isEquality) {
                        isHasDownloaded = !UpdateUtil.isVersionCodeBig(fwVersion,
                            localPackage.getVersionCode());
                    } else {
                        isHasDownloaded = UpdateUtil.isVersionCodeBig(localPackage.getVersionCode(),
                            fwVersion);
                    }
                    DRLog.d(TAG, "checkDownloadedFw isHasDownloaded = " + isHasDownloaded);
                    if (isHasDownloaded) {
                        localPackage.sn = mSn;
                        localPackage.appId = mModel;
                        localPackage.setModel(mModel);
                        setFirmwarePackage(localPackage);
                        return true;
                    }
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (callback != null) {
                    if (result) {
                        callback.onDownloaded();
                    } else {
                        callback.onNotDownloaded();
                    }
                }
            }
        };
        // Each call runs on its own single-thread executor rather than AsyncTask's shared default
        // executor.
        task.executeOnExecutor(Executors.newSingleThreadExecutor());
    }

    private void showHasNewFwVersionDialog() {
        // Returns without a dialog when no new-version result is stored; the service then stays
        // bound until the next release.
        if (mCheckResult == null || mCheckResult.otaCheckFwNewResult == null
            || mCheckResult.otaCheckFwNewResult.result == null) {
            DRLog.d(TAG, "showHasNewFwVersionDialog params fail return!");
            return;
        }

        final MessageDialog dialog = new MessageDialog(mContext);
        dialog.setTitle(R.string.dr_dlg_fw_update_title);
        String msg = mContext.getResources().getString(
            R.string.dr_dlg_fw_update_msg,
            VersionUtils.extractFirmwareVersion(mCheckResult.currentVersion),
            mCheckResult.otaCheckFwNewResult.result.version,
            mCheckResult.otaCheckFwNewResult.result.description);
        dialog.setMessage(msg);
        dialog.setOkText(R.string.dr_dlg_fw_update_ok_btn_download);
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dialog.dismiss();
                // On the car Wi-Fi, a second dialog showing the download size must be confirmed
                // before the download starts; on any other network it starts at once.
                if (NetworkHelper.isCarWifiNetwork(mContext)) {
                    final View.OnClickListener startDownload = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setStatus(FwUpdateStatus.downloadingNewFw);
                            DownloadResultHandler resultHandler = new DownloadResultHandler(FwOtaHelper.this);
                            releaseNetService();
                            mNetService = new NetServiceHelper(mContext);
                            mNetService.connect(new DownloadServiceCallback(FwOtaHelper.this, resultHandler));
                        }
                    };
                    final View.OnClickListener cancelDownload = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            releaseNetService();
                        }
                    };
                    String size = getNeedDownloadFwSize();
                    final MessageDialog trafficDialog = new MessageDialog(mContext);
                    trafficDialog.setTitle(R.string.dr_dlg_fw_update_download_traffic_alter_title);
                    // When getNeedDownloadFwSize returns null, for example because the size did
                    // not parse, the message without a size is used.
                    trafficDialog.setMessage(TextUtils.isEmpty(size) ? mContext
                        .getString(R.string.dr_dlg_fw_update_download_traffic_alter_msg_2) : mContext
                        .getString(R.string.dr_dlg_fw_update_download_traffic_alter_msg_1, size));
                    trafficDialog.setOkText(R.string.dr_dlg_fw_update_download_traffic_ok_btn);
                    trafficDialog.setCancelText(R.string.dr_dlg_fw_update_download_traffic_cancel_btn);
                    // Back cannot close this dialog, so one of its two buttons always runs and
                    // either starts the download or releases the service.
                    trafficDialog.setCancelable(false);
                    trafficDialog.setOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            trafficDialog.dismiss();
                            startDownload.onClick(v);
                        }
                    });
                    trafficDialog.setCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            trafficDialog.dismiss();
                            cancelDownload.onClick(v);
                        }
                    });
                    trafficDialog.show();
                } else {
                    setStatus(FwUpdateStatus.downloadingNewFw);
                    DownloadResultHandler resultHandler = new DownloadResultHandler(FwOtaHelper.this);
                    releaseNetService();
                    mNetService = new NetServiceHelper(mContext);
                    mNetService.connect(new DownloadServiceCallback(FwOtaHelper.this, resultHandler));
                }
            }
        });
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dialog.dismiss();
                releaseNetService();
            }
        });
        // Closing the offer with back also releases the service kept open by the new-version
        // result.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                releaseNetService();
            }
        });
        dialog.show();
    }

    private void showHasDownloadedFwDialog() {
        // Also returns when a check found no package, so callers may call this without checking
        // first.
        if (mFirmwarePackage == null) {
            DRLog.d(TAG, "showHasDownloadedFwDialog mFirmwarePackage == null return");
            return;
        }

        final MessageDialog dialog = new MessageDialog(mContext);
        dialog.setTitle(R.string.dr_dlg_fw_update_title);
        String msg = mContext.getResources().getString(R.string.dr_dlg_fw_update_msg,
            VersionUtils.extractFirmwareVersion(mFwVersion), mFirmwarePackage.getVersion(),
            mFirmwarePackage.getPackageDesc());
        dialog.setMessage(msg);
        dialog.setOkText(R.string.dr_dlg_fw_update_ok_btn_update);
        // UpdateConfirmListener either starts the upload or, with no device connected, waits for
        // one.
        dialog.setOkListener(new UpdateConfirmListener(this, dialog));
        dialog.show();
    }

    final void showUpdateFailDialog(String errorCode) {
        final MessageDialog dialog = new MessageDialog(mContext);
        dialog.setTitle(R.string.dr_dlg_fw_update_fail_title);
        // Codes that map to the unknown-error string fall back to the generic update-failure
        // message.
        int errorResId = DrConstants.errorCode2StrResID(errorCode);
        if (errorResId == R.string.error_unknown) {
            errorResId = R.string.dr_dlg_fw_update_fail_msg;
        }
        dialog.setMessageText(errorResId);
        dialog.setCancelVisible(false);
        dialog.setOkText(R.string.dr_dlg_common_ok_btn);
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * An empty firmware version is accepted only for the same model and serial already stored, and
     * the stored version is then reused; otherwise all three values must be non-empty or the call
     * returns. isDeviceChange is computed from the old values before setDvrInfo overwrites them.
     */
    public final void onDvrConnected(String deviceModel, String deviceSn, String deviceFwVersion) {
        DRLog.d(TAG, "onDvrConnected mModel = " + mModel + " mSn = " + DRLog.convertSecretLog(mSn)
            + " mFwVersion = " + mFwVersion);
        if (TextUtils.isEmpty(deviceFwVersion) && TextUtils.equals(mModel, deviceModel)
            && TextUtils.equals(mSn, deviceSn)) {
            deviceFwVersion = mFwVersion;
        } else {
            if (TextUtils.isEmpty(deviceModel) || TextUtils.isEmpty(deviceSn)
                || TextUtils.isEmpty(deviceFwVersion)) {
                DRLog.d(TAG, "onDvrConnected all deviceInfo is null return!");
                return;
            }
        }

        // Example: stored (M1, S1, 1.0) and connected (M1, S1, 1.1) differ only in version, which
        // is enough to make isDeviceChange true.
        boolean isDeviceChange = TextUtils.isEmpty(mModel)
            || !mModel.equals(deviceModel)
            || TextUtils.isEmpty(mSn)
            || !mSn.equals(deviceSn)
            || TextUtils.isEmpty(mFwVersion)
            || !mFwVersion.equals(deviceFwVersion);
        setDvrInfo(deviceModel, deviceSn, deviceFwVersion);
        // Only an install waiting for a connection continues here. A qualifying package uploads at
        // once; otherwise a silent check runs again, but only for a changed device.
        if (mStatus == FwUpdateStatus.waitConnectDvr) {
            final boolean isChanged = isDeviceChange;
            checkDownloadedFw(mFwVersion, false, new DownloadCheckCallback() {
                @Override
                public final void onDownloaded() {
                    doFwUpdate();
                }

                @Override
                public final void onNotDownloaded() {
                    if (isChanged) {
                        // 如果设备有变才需要重新检查更新
                        setStatus(FwUpdateStatus.idle);
                        requestFwCheck();
                    }
                }
            });
        }
    }

    /**
     * Uploads mFirmwarePackage to the device while holding a wake lock and showing a progress
     * dialog that cannot be closed. FirmwareUpdateListener ends the flow and releases the lock.
     * getZipSize is parsed as a long, so a non-numeric size throws and is handled in the catch
     * block.
     */
    final void doFwUpdate() {
        if (mFirmwarePackage == null) {
            DRLog.d(TAG, "doFwUpdate");
            return;
        }
        try {
            UpdateUtil.setWakeLock(true);
            setStatus(FwUpdateStatus.updatingFw);
            mUpdateDialog = new ProgressDialog(mContext);
            mUpdateDialog.setTitle(R.string.dr_dlg_fw_updating_title);
            mUpdateDialog.setMessageText(R.string.dr_dlg_fw_updating_msg);
            mUpdateDialog.setTitleRes(R.string.dr_dlg_fw_updating_progress_title);
            mUpdateDialog.setOkVisible(false);
            mUpdateDialog.setCancelVisible(false);
            mUpdateDialog.setCancelable(false);
            mUpdateDialog.setCanceledOnTouchOutside(false);
            mUpdateDialog.updateGravity();
            mUpdateDialog.setCloseVisible(false);
            mUpdateDialog.show();
            final IFirmwareUpdateListener listener = new FirmwareUpdateListener(this);
            DrSdk.uploadFile(listener,
                    Long.parseLong(mFirmwarePackage.getZipSize()),
                    mFirmwarePackage.getMd5(),
                    mFirmwarePackage.getModel(),
                    mFirmwarePackage.openInputStream());
        } catch (Throwable e) {
            // Any failure before the upload starts puts the status back to hasDownloadedFw, shows
            // the generic failure message and drops the wake lock.
            DRLog.e(TAG, "doFwUpdate", e);
            setStatus(FwUpdateStatus.hasDownloadedFw);
            mUpdateDialog.dismiss();
            showUpdateFailDialog(null);
            UpdateUtil.setWakeLock(false);
        }
    }

    /**
     * The listener is notified on every call, even when the new status equals the old one.
     */
    public final void setStatus(FwUpdateStatus status) {
        mStatus = status;
        if (mStatusListener != null) {
            mStatusListener.onStatusChanged(mStatus);
        }
    }

    /**
     * Safe to call repeatedly; after the first call mNetService is null and later calls do
     * nothing.
     */
    final void releaseNetService() {
        if (mNetService != null) {
            mNetService.disconnect();
            mNetService = null;
        }
    }

    /**
     * Releases the bound service; the owner calls this when it is done with the helper.
     */
    public final void destroy() {
        DRLog.d(TAG, "destroy");
        releaseNetService();
    }

    public enum FwUpdateStatus {
        /**
         * 空闲 \ 失败
         */
        idle,
        /**
         * 正在检查新固件
         */
        checkingNewFw,
        /**
         * 有新固件
         */
        hasNewFw,
        /**
         * 固件正在下载
         */
        downloadingNewFw,
        /**
         * 固件已下载到本地
         */
        hasDownloadedFw,
        /**
         * 等待连接设备
         */
        waitConnectDvr,
        /**
         * 正在更新固件
         */
        updatingFw,
        /**
         * 最新版本
         */
        latestVsersion,
    }

    interface DownloadResultListener {
        /**
         * 下载成功
         */
        public void onDownloadSuccess();

        /**
         * 下载失败
         */
        public void onDownloadFail();
    }

    /**
     * Receives the verdict of checkDownloadedFw on the main thread.
     */
    interface DownloadCheckCallback {
        public void onDownloaded();
        public void onNotDownloaded();
    }

    interface NewFwCheckCallback {
        public void onHasNewFw();
        public void onLatestVersion();
        public void onCheckFail();
    }

    public interface StatusListener {
        public void onStatusChanged(FwUpdateStatus status);
    }

    /**
     * Called when an install is requested but no device is connected; the status is already
     * waitConnectDvr.
     */
    public interface WaitConnectListener {
        public void onWaitConnect();
    }

    /**
     * Called when the update-complete message closes, before the camera disconnect is scheduled.
     */
    public interface DismissListener {
        public void onDismiss();
    }

}
