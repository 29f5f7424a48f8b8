/*
 * Wraps an item-click listener so that a click on any item first dismisses the given option dialog
 * and then forwards the click. A null listener only dismisses.
 */
package com.qihoo.dr.sdk.huawei.dialog;

import android.view.View;
import android.widget.AdapterView;

public final class OptionItemClickListener implements AdapterView.OnItemClickListener {
   final OptionListDialog dialog;
    final AdapterView.OnItemClickListener listener;

    public OptionItemClickListener(OptionListDialog dialog, AdapterView.OnItemClickListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Dismissing before forwarding means the delegate runs after the dialog has already
        // started closing.
        dialog.dismiss();
        if (listener != null) {
            listener.onItemClick(adapterView, view, position, id);
        }
    }
}
