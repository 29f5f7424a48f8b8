/*
 * Formats the dashcam's SD card from a settings row: a tap opens a warning dialog, and only its OK
 * button sends the FORMATSD remote command. A progress dialog covers the request and is dismissed
 * on success or error, followed by a toast with the outcome.
 */
package com.qihoo.dr.sdk.huawei.dvrsettings;

import android.view.View;

import com.qihoo.dr.DrConstants;
import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.pojo.RemoteControlAction;
import com.qihoo.dr.sdk.common.settings.SettingData;
import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.sdk.huawei.dialog.WarningDialog;
import com.qihoo.dr.task.listener.RemoteControlListener;
import com.qihoo.dr.utils.DRLog;
import com.qihoo.dr.utils.DrToast;

public final class FormatTfCardItem extends ProgressSettingsItem {

    @Override
    public final View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                final FormatTfCardItem item = FormatTfCardItem.this;
                final WarningDialog warningDialog = new WarningDialog(item.getItemContext());
                // The dialog title reuses the row's own title, read from its SettingData.
                warningDialog.setTitle(((SettingData) item.data).titleRes);
                warningDialog.setMessageText(R.string.dr_setting_format_sdcard_message);
                warningDialog.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The warning is closed before the progress dialog opens, so the two never
                        // stack.
                        warningDialog.dismiss();
                        item.showProgress();
                        DrSdk.remoteControl(new RemoteControlListener() {
                            @Override
                            public void onSuccess() {
                                DRLog.d("DvrSettingsFormatTfCardViewHolder", "格式化成功");
                                item.dismissProgress();
                                DrToast.showToast(R.string.dr_ID_FormatOK);
                            }

                            @Override
                            public void onError(String code) {
                                // The error code is turned into a string resource and inserted
                                // into the generic set-failed message.
                                item.dismissProgress();
                                DrToast.showToast(item.getItemContext().getResources().getString(R.string.dr_dvr_set_fail, DrConstants.errorCode2StrRes(code)));
                            }

                        }, RemoteControlAction.FORMATSD);
                    }
                });
                warningDialog.show();
            }
        };
    }

    @Override
    public final int getLayoutResId() {
        // Uses the same option row layout as the reset row.
        return R.layout.dr_item_dvr_settings_option_layout;
    }
}
