/*
 * Shows the recorder's settings screen: the current device name, plus rows that open device info,
 * delete the device or rename it. Delete and rename each go through a dialog, then a LoadingDialog
 * while HostCommunicateHelper makes the request, and each reports success to the caller through
 * setResult with a "setting_tag" extra. The name shown comes from the static
 * HostCommunicateHelper.deviceName, which is shared state read once in onCreate. A new name is
 * checked locally for length, punctuation and emoji before it is sent. The helper is created in
 * onCreate and unbound in onDestroy, which also dismisses any dialog still open.
 */
package com.qihoo.dr.sdk.huawei.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.huawei.smarthome.plugin.communicate.ICallback;
import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.sdk.huawei.communicate.host.HostCommunicateHelper;
import com.qihoo.dr.sdk.huawei.dialog.LoadingDialog;
import com.qihoo.dr.sdk.huawei.dialog.SingleInputDialog;
import com.qihoo.dr.sdk.huawei.dialog.WarningDialog;
import com.qihoo.dr.sdk.huawei.utils.ClickThrottle;
import com.qihoo.dr.utils.DRLog;
import com.qihoo.dr.utils.DrToast;

import java.util.regex.Pattern;

public class ActivityDvrSetting extends BaseActivity implements View.OnClickListener {
    /**
     * Created in onCreate and used for the delete and rename requests; onDestroy unbinds it.
     */
    HostCommunicateHelper hostCommunicator;
    TextView deviceNameView;
    SingleInputDialog renameDialog;
    WarningDialog deleteDialog;
    /**
     * Replaced by each showProgress call; the callbacks and onDestroy dismiss whichever dialog it
     * holds at that moment.
     */
    LoadingDialog progressDialog;
    private final String tag = "ActivityDvrSetting";

    /**
     * Launched for a result, so the caller receives the setting_tag and setting_name extras under
     * request code 34.
     */
    public static void start(Activity context) {
        Intent intent = new Intent(context, ActivityDvrSetting.class);
        context.startActivityForResult(intent, 34);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dr_activity_dvr_setting);
        hostCommunicator = new HostCommunicateHelper(this);
        setTitle(getResources().getString(R.string.dr_dvr_setting));
        deviceNameView = findViewById(R.id.dr_drv_setting_dvr_name_option);
        // Falls back to a default label when the shared name is null or empty. The shared value is
        // read only here, so a later change to it does not refresh this view.
        if (!TextUtils.isEmpty(HostCommunicateHelper.deviceName)) {
            deviceNameView.setText(HostCommunicateHelper.deviceName);
        } else {
            deviceNameView.setText(getString(R.string.dr_device_name_default));
        }
        findViewById(R.id.dr_layout_setting_dvr_name).setOnClickListener(this);
        findViewById(R.id.dr_layout_setting_delete).setOnClickListener(this);
        findViewById(R.id.dr_layout_setting_dvr_info).setOnClickListener(this);
    }

    /**
     * Builds a fresh LoadingDialog on every call rather than reusing one; callers dismiss it in
     * both the success and the failure callbacks.
     */
    private void showProgress(int stringId) {
        progressDialog = new LoadingDialog(this);
        progressDialog.setLoadingText(stringId);
        progressDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Drops the click when ClickThrottle.isRapidClick() returns true, before any dialog is
        // built or any screen is started.
        if (ClickThrottle.isRapidClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.dr_layout_setting_dvr_info:
                ActivityDvrInfo.start(this);
                break;

            case R.id.dr_layout_setting_delete:
                // A new WarningDialog is created on every tap and kept in the field so that the OK
                // listener and onDestroy can dismiss it.
                deleteDialog = new WarningDialog(this);
                deleteDialog.setTitle(R.string.dr_dvr_delete);
                deleteDialog.setMessageText(R.string.dr_dvr_delete_desc);
                deleteDialog.setOkText(R.string.dr_delete);
                deleteDialog.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                        showProgress(R.string.dr_dvr_deleting);
                        // The confirm dialog is closed before the request starts, and the loading
                        // dialog stays up until one of the callbacks runs.
                        hostCommunicator.deleteDevice(new ICallback() {
                            @Override
                            public void onSuccess(int errcode, String errMsg, String response) {
                                DRLog.i(tag, "---deleteDevice---onSuccess---code=" + errcode + "---msg=" + errMsg + "---response=" + response);
                                progressDialog.dismiss();
                                // On success the caller receives RESULT_OK with setting_tag
                                // "setting_tag_delete", and this screen finishes.
                                Intent result = new Intent();
                                result.putExtra("setting_tag", "setting_tag_delete");
                                setResult(RESULT_OK, result);
                                finish();
                            }

                            @Override
                            public void onFailure(int errcode, String errMsg, String response) {
                                // On failure the screen stays open, the host's error message is
                                // shown as a toast, and the user can tap delete again.
                                progressDialog.dismiss();
                                DrToast.showToast(errMsg);
                                DRLog.i(tag, "---deleteDevice---onFailure---errcode=" + errcode + "---errMsg=" + errMsg + "---response=" + response);
                            }
                        });
                    }
                });
                deleteDialog.show();
                break;

            case R.id.dr_layout_setting_dvr_name:
                renameDialog = new SingleInputDialog(this);
                renameDialog.setTitle(R.string.dr_dvr_name);
                renameDialog.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears any earlier error before validating, so a corrected entry does
                        // not keep showing the previous message.
                        renameDialog.setErrorMessage("");
                        final String inputStr = renameDialog.inputEdit.getText().toString().trim();
                        DRLog.d(tag, "showResetDvrNameDialog onClick inputStr = " + inputStr);
                        int len = inputStr.length();
                        // Length is counted in UTF-16 chars after trim and must be 1 to 64. Input
                        // of only spaces trims to length 0 and fails, and each supplementary
                        // character counts as 2.
                        if (len > 64 || len <= 0) {
                            renameDialog.setErrorMessage(getResources().getString(R.string.dr_dvr_name_error));
                            return;
                        }
                        // Rejects ASCII and full-width punctuation, the space, newline, carriage
                        // return and tab; find() fails the name if any single such character
                        // appears anywhere in it.
                        Pattern pattern = Pattern.compile(
                                "[ _`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]|\n|\r|\t");
                        if (pattern.matcher(inputStr).find()) {
                            renameDialog.setErrorMessage(getResources().getString(R.string.dr_input_device_name_contain_special_char));
                            return;
                        }
                        int length = inputStr.length();
                        boolean isEmoji = false;
                        int i = 0;
                        // Scans each char for emoji and stops at the first hit.
                        while (i < length) {
                            char hs = inputStr.charAt(i);
                            // A high surrogate is combined with the next char into a code point by
                            // the UTF-16 rule. For 0xD83D followed by 0xDE00: (0x3D * 0x400) +
                            // 0x200 + 0x10000 = 0x1F600, which lies in the rejected range. A high
                            // surrogate at the very end has no partner and is skipped.
                            if (0xd800 <= hs && hs <= 0xdbff) {
                                if (i + 1 < inputStr.length()) {
                                    char ls = inputStr.charAt(i + 1);
                                    int uc = ((hs - 0xd800) * 0x400) + (ls - 0xdc00) + 0x10000;
                                    if (0x1d000 <= uc && uc <= 0x1f77f) {
                                        isEmoji = true;
                                        break;
                                    }
                                }
                            } else if (0x2100 <= hs && hs <= 0x27ff && hs != 0x263b) {
                                isEmoji = true;
                                break;
                            } else if (0x2b05 <= hs && hs <= 0x2b07) {
                                isEmoji = true;
                                break;
                            } else if (0x2934 <= hs && hs <= 0x2935) {
                                isEmoji = true;
                                break;
                            } else if (0x3297 <= hs && hs <= 0x3299) {
                                isEmoji = true;
                                break;
                            } else if (hs == 0xa9
                                    || hs == 0xae
                                    || hs == 0x303d
                                    || hs == 0x3030
                                    || hs == 0x2b55
                                    || hs == 0x2b1c
                                    || hs == 0x2b1b
                                    || hs == 0x2b50
                                    || hs == 0x231a) {
                                isEmoji = true;
                                break;
                            } else if (inputStr.length() > 1 && i < inputStr.length() - 1) {
                                // Keycap sequence
                                char ls = inputStr.charAt(i + 1);
                                // Reached only when the char matched none of the cases above and
                                // is not the last char; a following 0x20e3 marks the whole name as
                                // emoji.
                                if (ls == 0x20e3) {
                                    isEmoji = true;
                                    break;
                                }
                            }
                            i++;
                        }
                        if (isEmoji) {
                            renameDialog.setErrorMessage(getResources().getString(R.string.dr_input_device_name_contain_special_char));
                            return;
                        }

                        // Validation has passed. The input dialog closes before the request, so
                        // errors from the host appear as a toast and not inside the dialog.
                        if (null != renameDialog) {
                            renameDialog.dismiss();
                        }
                        showProgress(R.string.dr_dvr_saving);
                        hostCommunicator.setDeviceName(inputStr, new ICallback() {
                            @Override
                            public void onSuccess(int errcode, String errMsg, String response) {
                                // On success the result carries setting_tag
                                // "setting_tag_reset_name" and the trimmed name in setting_name.
                                // The screen stays open, so the caller gets this result only when
                                // the activity finishes; the label on screen is updated right
                                // away.
                                progressDialog.dismiss();
                                DRLog.i(tag, "---setDeviceName---onSuccess");
                                Intent result = new Intent();
                                result.putExtra("setting_tag", "setting_tag_reset_name");
                                result.putExtra("setting_name", inputStr);
                                setResult(RESULT_OK, result);
                                deviceNameView.setText(inputStr);
                                if (null != renameDialog) {
                                    renameDialog.dismiss();
                                }
                            }

                            @Override
                            public void onFailure(int errcode, String errMsg, String response) {
                                progressDialog.dismiss();
                                DrToast.showToast(errMsg);
                                DRLog.i(tag, "---setDeviceName---onFailure---errcode=" + errcode + "---errMsg=" + errMsg + "---response=" + response);
                            }
                        });
                    }
                });
                renameDialog.show();
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds the host connection and dismisses all three dialogs, so none stays attached to
        // the window of the destroyed activity.
        if (hostCommunicator != null) {
            hostCommunicator.unbindService();
        }
        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
        if (renameDialog != null) {
            renameDialog.dismiss();
            renameDialog = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
