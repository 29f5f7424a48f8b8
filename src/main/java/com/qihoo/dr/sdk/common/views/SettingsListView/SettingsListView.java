package com.qihoo.dr.sdk.common.views.SettingsListView;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.qihoo.dr.utils.DRLog;

/**
 * LinearLayout rebuilt from a SettingsAdapter on every change notification, with no view
 * recycling.
 */
public class SettingsListView extends LinearLayout {
    private SettingsAdapter adapter;
    private DataSetObserver dataObserver = new DataSetObserver() {
        public final void onChanged() {
            super.onChanged();
            // Every change removes all children and inflates each item again.
            SettingsListView.this.removeAllViews();
            if (adapter.getCount() > 0) {
                SettingsListView.this.addView(null);
                for (int i = 0; i < adapter.getCount(); i++) {
                    // getView returns null for items without a presenter, and the addView override
                    // drops it.
                    SettingsListView.this.addView(adapter.getView(i, null, SettingsListView.this));
                    ItemPresenter current = adapter.getPresenter(i);
                    if(current != null){
                        // Past the last item this is null, so nothing follows it. A header view
                        // goes before each HeaderPresenter, and a divider goes only between two
                        // non-header items.
                        ItemPresenter next = adapter.getPresenter(i + 1);
                        if(next != null){
                            if(next instanceof HeaderPresenter){
                                SettingsListView.this.addView(adapter.createHeaderView(SettingsListView.this));
                            } else if(!(current instanceof HeaderPresenter)){
                                SettingsListView.this.addView(adapter.createDividerView(SettingsListView.this));
                            }
                        }
                    }
                }
                SettingsListView.this.addView(null);
            }
        }

        public final void onInvalidated() {
            super.onInvalidated();
        }
    };

    public SettingsListView(Context context) {
        super(context);
    }

    public SettingsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Unregisters so the adapter stops notifying a detached view.
     */
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataObserver);
        }
    }

    /**
     * adapter must be non-null. Registering builds no children; they appear on the next
     * notifyDataSetChanged.
     */
    public void setAdapter(SettingsAdapter adapter) {
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(dataObserver);
        this.adapter = adapter;
        adapter.registerDataSetObserver(dataObserver);
    }

    public void addView(View child) {
        if(child != null){
            super.addView(child);
        }

    }

    /**
     * Forwards to every child tagged with an ItemPresenter. A presenter that throws is logged, and
     * the remaining children still receive the result.
     */
    public final void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        for (int i = 0; i < getChildCount(); i++)
            try {
                View child = getChildAt(i);
                if (child.getTag() != null && (child.getTag() instanceof ItemPresenter)) {
                    ((ItemPresenter) child.getTag()).onActivityResult(requestCode, resultCode, data);
                }
            } catch (Throwable throwable) {
                DRLog.e("SettingsListView", "onActivityResult", throwable);
            }

    }
}
