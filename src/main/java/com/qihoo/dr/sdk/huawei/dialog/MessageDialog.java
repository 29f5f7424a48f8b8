/*
 * Adds a title and a message text to ButtonDialog's buttons. The setTitle overloads are redirected
 * to the layout's own title view instead of the window title. Subclasses reuse this layout and
 * view setup by returning their own layout ids.
 */
package com.qihoo.dr.sdk.huawei.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.qihoo.dr.sdk.huawei.R;

public class MessageDialog extends ButtonDialog {

    private TextView titleView;
    public TextView messageView;

    public MessageDialog(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        // The super call comes first so the button views exist. Subclasses such as
        // OptionListDialog rely on this order to change button visibility afterwards.
        super.initViews();
        titleView = (TextView) findViewById(R.id.dr_dialog_title);
        messageView = findViewById(R.id.dr_dialog_msg);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.dr_dialog_common;
    }

    @Override
    public void setTitle(int titleText) {
        titleView.setText(titleText);
    }

    @Override
    public void setTitle(CharSequence titleText) {
        titleView.setText(titleText);
    }

    public final void setMessageText(int titleText) {
        messageView.setText(titleText);
    }

    public final void setMessage(CharSequence title) {
        messageView.setText(title);
    }

    /**
     * Switches the message to centred text; no method here switches it back.
     */
    public final void setMessageCenter() {
        messageView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    }

    public final void setTitleVisible(boolean titleVisible) {
        titleView.setVisibility(titleVisible ? View.VISIBLE : View.GONE);
    }

    public final void setMessageVisible(boolean messageVisible) {
        messageView.setVisibility(messageVisible ? View.VISIBLE : View.GONE);
    }

}
