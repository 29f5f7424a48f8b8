/*
 * Shows a cancelable, bottom-centered tip dialog whose message has a colored, clickable "look"
 * phrase that opens the local album, then closes it after three seconds. create builds the dialog
 * and finds the text view. showTips fills the text and calls showAndAutoDismiss, which shows the
 * dialog and posts the delayed dismissal on a main-looper handler.
 */
package com.qihoo.dr.sdk.huawei.weight;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.qihoo.dr.sdk.huawei.R;
import com.qihoo.dr.sdk.huawei.activity.ActivityLocalAlbum;
import com.qihoo.dr.sdk.huawei.utils.LinkSpanUtils;
import com.qihoo.dr.utils.DRLog;

public final class BottomTipsDialog {

    Dialog dialog;
    Context context;
    private TextView tipsView;

    /**
     * Bound to the main looper, so the delayed dismissal always runs on the UI thread, whichever
     * thread showTips was called from.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private BottomTipsDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context, R.style.dr_loading_text);
        dialog.setContentView(R.layout.dr_dialog_tips_bottom);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // Removes the decor view's default padding so the content can sit flush against the bottom
        // edge that the gravity below pins it to.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(lp);
        tipsView = (TextView) dialog.findViewById(R.id.dr_tv_tips_bottom);
    }

    public static BottomTipsDialog create(Context context) {
        return new BottomTipsDialog(context);
    }

    /**
     * A failed show is only logged; the dismiss timer is posted anyway. Each call posts its own
     * 3000 ms runnable and none are removed, so after repeated calls the oldest pending one
     * decides when the dialog closes.
     */
    private void showAndAutoDismiss() {
        try {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            DRLog.e("LoadingView", "show", e);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipped when the user has already closed the dialog by tapping outside or
                // pressing back, so dismiss is not called twice.
                if (dialog.isShowing()) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        DRLog.e("LoadingView", "hide()", e);
                    }
                }
            }
        }, 3000);
    }

    public void showTips(String msg, boolean videoTab) {
        // msg and the look string are both inserted into the format text. The same look string is
        // passed as the link text, so that substring gets the activated color and the click
        // listener.
        tipsView.setText(LinkSpanUtils.makeClickableText(tipsView, context.getResources().
                        getString(R.string.dr_dvr_enter_local, msg, context.getResources().getString(R.string.dr_dvr_look)),
                new String[]{context.getResources().getString(R.string.dr_dvr_look)},
                new int[]{context.getResources().getColor(R.color.dr_textToastActivated)}, new LinkSpanUtils.OnLinkClickListener() {
                    @Override
                    public void onClick() {
                        // videoTab true opens album position 0; false opens position 1.
                        ActivityLocalAlbum.startAtPosition(context, !videoTab ? 1 : 0);
                    }
                }));
        showAndAutoDismiss();
    }
}
