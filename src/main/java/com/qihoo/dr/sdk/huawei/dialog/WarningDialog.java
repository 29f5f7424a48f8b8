/*
 * A MessageDialog whose OK text uses the warning colour, applied after super.initViews has found
 * the button.
 */
package com.qihoo.dr.sdk.huawei.dialog;

import android.content.Context;

import com.qihoo.dr.sdk.huawei.R;

public final class WarningDialog extends MessageDialog {
    public WarningDialog(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        super.initViews();
        okButton.setTextColor(getContext().getResources().getColor(R.color.dr_textColorWarning));
    }
}
