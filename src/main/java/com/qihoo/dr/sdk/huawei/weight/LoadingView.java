/*
 * Loading dialog with an indicator and a tip text. The back button cancels it but outside taps do
 * not. Callers reach the dialog and the message view through the public fields, and dismiss closes
 * it only when showing and logs any failure.
 */
package com.qihoo.dr.sdk.huawei.weight;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.sdk.huawei.weight.loadingview.DRLoadingIndicatorView;
import com.qihoo.dr.utils.DRLog;

public final class LoadingView {

    public Dialog dialog;
    private Context context;
    private final DRLoadingIndicatorView loadingIndicator;
    public TextView messageView;

    private Handler handler = new Handler(Looper.getMainLooper());

    public LoadingView(Context context) {
        this.context = context;
        dialog = new Dialog(context, R.style.dr_loading_text);
        dialog.setContentView(R.layout.dr_dialog_loading);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        loadingIndicator = findDialogView(R.id.dr_dialog_view_loading);
        messageView = findDialogView(R.id.dr_tv_dialog_loading_tip);
    }

    /**
     * Unchecked cast whose type comes from the assignment target; if the layout holds a different
     * view type, a ClassCastException surfaces at the assignment in the constructor.
     */
    private <T extends View> T findDialogView(int id) {
        return (T) dialog.findViewById(id);
    }

    public final void dismiss() {
        if (dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                DRLog.e("LoadingView", "hide()", e);
            }
        }
    }
}
