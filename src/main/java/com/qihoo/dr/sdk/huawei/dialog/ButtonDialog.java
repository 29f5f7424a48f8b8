/*
 * Adds a cancel and OK button row to BaseDialog; each subclass layout must contain the button ids
 * looked up here. Callers configure text, visibility and listeners through the final setters. show
 * then derives the divider and row visibility from the buttons' current state, so visibility
 * changes must be made before show to take effect.
 */
package com.qihoo.dr.sdk.huawei.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.qihoo.dr.sdk.huawei.R;

public abstract class ButtonDialog extends BaseDialog {
    private View buttonLayout;
    private TextView cancelButton;
    /**
     * Package-private rather than private so subclasses such as WarningDialog can style it.
     */
    TextView okButton;
    private View buttonDivider;

    public ButtonDialog(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        // 按钮布局
        buttonLayout = findViewById(R.id.dr_dialog_btn_layout);
        cancelButton = findViewById(R.id.dr_dialog_btn_cancel);
        okButton = findViewById(R.id.dr_dialog_btn_ok);
        buttonDivider = findViewById(R.id.dr_dialog_btn_divider);

        // This default dismiss is replaced entirely by setCancelListener, so a custom cancel
        // listener must dismiss the dialog itself if that is wanted.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // 更新按钮分隔线、按钮布局的可见性
        if (cancelButton.getVisibility() == View.VISIBLE && okButton.getVisibility() == View.VISIBLE) {
            buttonDivider.setVisibility(View.VISIBLE);
        } else {
            buttonDivider.setVisibility(View.GONE);
        }
        if (cancelButton.getVisibility() == View.GONE && okButton.getVisibility() == View.GONE) {
            buttonLayout.setVisibility(View.GONE);
        } else {
            buttonLayout.setVisibility(View.VISIBLE);
        }
        super.show();
    }

    public final void setCancelText(int cancelText) {
        cancelButton.setText(cancelText);
    }

    public final void setOkText(int okText) {
        this.okButton.setText(okText);
    }

    public final void setCancelVisible(boolean cancelVisible) {
        cancelButton.setVisibility(cancelVisible ? View.VISIBLE : View.GONE);
    }

    public final void setOkVisible(boolean okVisible) {
        okButton.setVisibility(okVisible ? View.VISIBLE : View.GONE);
    }

    public final void setCancelListener(View.OnClickListener l) {
        this.cancelButton.setOnClickListener(l);
    }

    public final void setOkListener(View.OnClickListener l) {
        this.okButton.setOnClickListener(l);
    }
}
