/*
 * A ButtonDialog with a title, one text field, a clear button and an error line. setErrorMessage
 * toggles the error text and recolours the divider under the field, and the clear button resets
 * both the text and the error. Callers read or prefill the public inputEdit directly.
 */
package com.qihoo.dr.sdk.huawei.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.dr.sdk.huawei.R;

public final class SingleInputDialog extends ButtonDialog {
    private TextView titleView;
    public EditText inputEdit;
    private ImageView clearButton;
    private TextView errorView;
    private View inputDivider;

    public SingleInputDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate has configured the window, so the window resizes above the soft
        // keyboard instead of being covered.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView = (TextView) findViewById(R.id.dr_dialog_title);
        inputEdit = findViewById(R.id.dr_dialog_single_input);
        clearButton = findViewById(R.id.dr_dialog_single_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 清除输入框内容
                inputEdit.setText("");
                // Passing an empty string takes the no-error branch of setErrorMessage, hiding the
                // message and restoring the divider colour.
                setErrorMessage("");
            }
        });

        errorView = (TextView) findViewById(R.id.dr_dialog_single_errmsg);
        inputEdit.setFocusable(true);
        inputEdit.setFocusableInTouchMode(true);
        // Focus is requested during construction, before the dialog is shown.
        inputEdit.requestFocus();
        inputDivider = findViewById(R.id.input_divider);
    }

    @Override
    public final void setTitle(int title) {
        titleView.setText(title);
    }

    @Override
    public final void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public final void setErrorMessage(String error) {
        // Null or empty hides the error and uses the normal divider colour. Any other text shows
        // the error and switches the divider to the warning colour.
        if (TextUtils.isEmpty(error)) {
            errorView.setVisibility(View.GONE);
            inputDivider.setBackgroundColor(inputDivider.getResources().getColor(R.color.dr_colorDivider));
        } else {
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(error);
            inputDivider.setBackgroundColor(inputDivider.getResources().getColor(R.color.dr_textColorWarning2));
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.dr_dialog_input_single;
    }

}
