/*
 * Gives clickable settings rows a cancelable loading dialog to show while a remote request runs.
 */
package com.qihoo.dr.sdk.huawei.dvrsettings;

import com.qihoo.dr.sdk.common.settings.ClickableSettingViewHolder;
import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.sdk.huawei.dialog.LoadingDialog;

public abstract class ProgressSettingsItem extends ClickableSettingViewHolder {

    private LoadingDialog progressDialog;

    protected final void showProgress() {
        // Any earlier dialog is dismissed first, so repeated calls leave only one loader showing.
        dismissProgress();
        progressDialog = new LoadingDialog(getItemContext());
        progressDialog.setCancelable(true);
        progressDialog.setLoadingText(R.string.dr_common_processing);
        progressDialog.show();
    }

    protected final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

}
