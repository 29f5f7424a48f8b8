package com.qihoo.dr.sdk.common.views.SettingsListView;

import android.view.View;

final class DetachListener implements View.OnAttachStateChangeListener {
    final SettingsItem item;

    DetachListener(SettingsItem item) {
        this.item = item;
    }

    /**
     * presenter is read at detach time, not captured when the listener is created.
     */
    public final void onViewDetachedFromWindow(View view) {
        if (item.presenter != null) {
            item.presenter.onDetached();
        }
    }

    public final void onViewAttachedToWindow(View view) {
    }
}
