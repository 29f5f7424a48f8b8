/*
 * Collects a new recorder password twice and returns it to the caller as the "RESULT_NEW_PWD"
 * extra with RESULT_OK. Focus and text listeners give early hints while the user types. onClick on
 * the save button does the final check and then either calls returnNewPwd, which finishes the
 * screen, or calls showErrorToast, which leaves it open. Both fields empty counts as a valid
 * password; otherwise the new password must be 8 to 20 characters and equal to the confirmation.
 */
package com.qihoo.dr.sdk.huawei.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.dr.sdk.common.json.SoftKeyboardUtil;
import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.utils.DrToast;

/**
 * 修改行车记录仪密码.
 */
public class ActivityChangeDvrPwd extends BaseActivity implements View.OnClickListener {
    EditText newPwdInput;
    EditText confirmPwdInput;
    /**
     * The text watchers below toggle these clear icons only when they are non-null.
     */
    ImageView clearNewPwdButton;
    ImageView clearConfirmPwdButton;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.dr_activity_title_changed_dvr_pwd);
        setContentView(R.layout.dr_activity_change_dvr_pwd);

        TextView saveButton = findViewById(R.id.dr_btn_save);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(this);

        newPwdInput = findViewById(R.id.dr_etPassword);
        confirmPwdInput = findViewById(R.id.dr_etPasswordAgain);

        // Entering the confirmation field warns early if the new password is outside 8 to 20
        // characters. For example, 5 characters shows the error toast, but input is not blocked.
        confirmPwdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus && confirmPwdInput == view) {
                    String newPwd = newPwdInput.getText().toString();
                    String confirmPwd = confirmPwdInput.getText().toString();
                    if (newPwd.equals("") && confirmPwd.equals("")) {
                        // 空密码是合法的, 不提示.
                        return;
                    }
                    if (newPwd.length() < 8 || newPwd.length() > 20) {
                        DrToast.showToast(R.string.dr_setting_unieyedrive_pwd_error);
                    }
                }
            }
        });

        // Shows the clear icon only while the new password field holds text.
        newPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String newPwd = newPwdInput.getText().toString();
                boolean showClearBtn = !newPwd.isEmpty();
                if (clearNewPwdButton != null) {
                    clearNewPwdButton.setVisibility(showClearBtn ? View.VISIBLE : View.GONE);
                }
            }
        });

        // Same rule as above for the confirmation field and its own clear icon.
        confirmPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String confirmPwd = confirmPwdInput.getText().toString();
                boolean showClearBtn = !confirmPwd.isEmpty();
                if (clearConfirmPwdButton != null) {
                    clearConfirmPwdButton.setVisibility(showClearBtn ? View.VISIBLE : View.GONE);
                }
            }
        });

        // Focus starts in the new password field, so the confirmation focus check fires when the
        // user moves on to the second field.
        newPwdInput.requestFocus();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dr_btn_save) {
            // 检测密码合法性
            String newPwd = newPwdInput.getText().toString();
            String confirmPwd = confirmPwdInput.getText().toString();
            if (newPwd == null) {
                newPwd = "";
            }
            if (confirmPwd == null) {
                confirmPwd = "";
            }

            // Cases are checked in order. If either field is empty, both must be empty: (empty,
            // empty) passes, (empty, "abc") fails. Otherwise the new password's length is checked,
            // then the two values must match.
            if (newPwd.equals("") || confirmPwd.equals("")) {
                // 空密码也是合法的
                if (newPwd.equals(confirmPwd)) {
                    returnNewPwd(newPwd);
                } else {
                    showErrorToast(R.string.dr_setting_unieyedrive_pwd_error);
                    return;
                }
            } else if (newPwd.length() < 8 || newPwd.length() > 20) {
                showErrorToast(R.string.dr_setting_unieyedrive_pwd_error);
                return;
            } else if (newPwd.equals(confirmPwd)) {
                returnNewPwd(newPwd);
            } else {
                showErrorToast(R.string.dr_setting_unieyedrive_pwd_not_same);
            }
        }
    }

    /**
     * setResult must come before finish so the caller receives the password in its
     * onActivityResult.
     */
    private void returnNewPwd(String newPwd) {
        Intent intent = new Intent();
        intent.putExtra("RESULT_NEW_PWD", newPwd);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 密码检查失败时的报错显示.
     */
    private void showErrorToast(int resId) {
        // On Huawei devices with Android 9 or later, the soft keyboard is hidden first and the
        // toast is posted to the input view's message queue, so it runs after the hide call. Other
        // devices show the toast at once.
        if (Build.MANUFACTURER.equalsIgnoreCase("huawei") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 华为手机 Android 9 及以上: 先收起软键盘, 再显示Toast.
            EditText view = newPwdInput.isFocused() ? newPwdInput : confirmPwdInput;
            SoftKeyboardUtil.hideKeyboard(view, newPwdInput.getContext());
            newPwdInput.post(new Runnable() {
                @Override
                public void run() {
                    DrToast.showToast(resId);
                }
            });

        } else {
            DrToast.showToast(resId);
        }
    }
}
