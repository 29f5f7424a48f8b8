/*
 * A ButtonDialog for entering a Wi-Fi password, with a title, a tips line, the SSID, a password
 * field and a toggle that shows or masks the password. The soft input mode resizes the window for
 * the keyboard. getPassword returns the entered text trimmed.
 */
package com.qihoo.dr.sdk.huawei.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.dr.sdk.common.views.CheckableTextView;
import com.qihoo.dr.sdk.huawei.R;

public final class WifiPasswordDialog extends ButtonDialog {
    private TextView titleView;
    public TextView tipsView;
    private TextView ssidView;
    private EditText pwdEdit;
    private CheckableTextView showPwdButton;

    public WifiPasswordDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView = (TextView) findViewById(R.id.dr_dialog_title);
        tipsView = (TextView) findViewById(R.id.dr_dialog_title_tips);

        ssidView = (TextView) findViewById(R.id.dr_dialog_ssid);
        pwdEdit = (EditText) findViewById(R.id.dr_dialog_pwd);
        showPwdButton = (CheckableTextView) findViewById(R.id.dr_dialog_btn_show_pwd);
        // Swaps the field's transformation method to show or mask the characters. Both branches
        // then move the cursor to the end of the current text.
        showPwdButton.setOnCheckedChangeListener(new CheckableTextView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if (checked) {
                    //显示口令
                    pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    //光标定位到末尾
                    pwdEdit.setSelection(pwdEdit.getText().toString().length());
                } else {
                    //隐藏口令
                    pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    //光标定位到末尾
                    pwdEdit.setSelection(pwdEdit.getText().toString().length());
                }
            }
        });
    }

    @Override
    public final void setTitle(int title) {
        titleView.setText(title);
    }

    @Override
    public final void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public final void setSsid(String ssid) {
        ssidView.setText(ssid);
    }

    public final String getPassword() {
        // Leading and trailing whitespace is dropped, so " abc " is returned as "abc".
        return pwdEdit.getText().toString().trim();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.dr_dialog_input_wifi_pwd;
    }
}
