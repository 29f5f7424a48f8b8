/*
 * Inflates a text layout into a focusable popup window and drops it below an anchor view.
 */
package com.qihoo.dr.sdk.huawei.weight.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo.dr.sdk.huawei.R;

public final class DialogHelper {
    /**
     * Shows the text in a popup under the anchor; a tap outside closes it.
     */
    public static void showInfoDialog(Activity activity, View anchor, String text) {
        // With no parent, the layout's root layout parameters are dropped, so the popup's own
        // width and height apply.
        TextView infoView = (TextView) LayoutInflater.from(activity).inflate(R.layout.dr_popup_info, null);
        infoView.setText(text);
        // Full width and wrapped height; the last argument makes the popup focusable, so it takes
        // key events such as back.
        PopupWindow popup = new PopupWindow(infoView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.dr_bgDialog)));
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(anchor);
    }
}
