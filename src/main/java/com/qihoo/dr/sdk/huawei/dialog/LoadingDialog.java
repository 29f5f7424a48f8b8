/*
 * A BaseDialog that shows only a loading label, set from a string resource with setLoadingText.
 */
package com.qihoo.dr.sdk.huawei.dialog;

import android.content.Context;
import android.widget.TextView;

import com.qihoo.dr.sdk.huawei.R;

public final class LoadingDialog extends BaseDialog {

    private TextView loadingText;

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        loadingText = (TextView) findViewById(R.id.dr_tv_loading);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.dr_layout_loading;
    }

    public final void setLoadingText(int labelRes) {
        loadingText.setText(labelRes);
    }

}
