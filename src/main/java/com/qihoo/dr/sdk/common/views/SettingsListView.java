/*
 * A vertical settings list built in full from a SettingsAdapter each time the adapter reports a
 * data change. Views are never recycled. Each row's view comes from its item's ItemPresenter,
 * which inflates the layout, binds data and is stored as the view's tag. The tag later lets
 * activity results reach each presenter, and a detach listener calls onDetached when the row
 * leaves the window. Header and divider views are placed between rows according to the presenter
 * types of neighbouring items.
 */
package com.qihoo.dr.sdk.common.views;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.qihoo.dr.utils.DRLog;

import java.util.List;

public class SettingsListView extends LinearLayout {
    private SettingsAdapter adapter;
    /**
     * Rebuilds only on notifyDataSetChanged; setAdapter alone adds no rows.
     */
    private DataSetObserver dataObserver = new DataSetObserver() {
        public final void onChanged() {
            super.onChanged();
            // Every rebuild removes the old rows, which detaches them and triggers their
            // DetachListener.
            SettingsListView.this.removeAllViews();
            if (adapter.getCount() > 0) {
                SettingsListView.this.addView(null);
                // Separators for items such as [Header, A, B, Header2, C]: nothing after Header, a
                // divider after A, a header view after B, nothing after Header2, and nothing after
                // C.
                for (int i = 0; i < adapter.getCount(); i++) {
                    SettingsListView.this.addView(adapter.getView(i, null, SettingsListView.this));
                    ItemPresenter current = adapter.getPresenter(i);
                    if(current != null){
                        // At the last position getItemAt fails on the index and returns null, so
                        // no separator follows the last item.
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
     * Stops observing once the view leaves the window.
     */
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataObserver);
        }
    }

    /**
     * The new adapter must be non-null, since it is registered at once; the old one is
     * unregistered first so it does not also trigger rebuilds.
     */
    public void setAdapter(SettingsAdapter adapter) {
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(dataObserver);
        this.adapter = adapter;
        adapter.registerDataSetObserver(dataObserver);
    }

    /**
     * Null children are dropped instead of passed to LinearLayout.
     */
    public void addView(View child) {
        if(child != null){
            super.addView(child);
        }

    }

    /**
     * Only children whose tag is an ItemPresenter get the result, so header and divider views are
     * skipped. A Throwable from one presenter is logged and the loop goes on to the rest.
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

    /**
     * Presenter lifecycle: inflateView sets itemView and calls onViewCreated, then bindData stores
     * the data and calls onBindData. findView and getItemContext return null until the view is
     * inflated.
     */
    public abstract static class ItemPresenter<D> {
        public View itemView;
        public D data;

      protected final <T extends View> T findView(int viewId) {
        return (this.itemView != null) ? this.itemView.findViewById(viewId) : null;
      }

      protected abstract void onViewCreated();

      protected abstract void onBindData();

      public final View inflateView(ViewGroup parent) {
        this.itemView = LayoutInflater.from(parent.getContext()).inflate(getLayoutResId(), parent, false);
        onViewCreated();
        return this.itemView;
      }

      public final void bindData(D data) {
        this.data = data;
        onBindData();
      }

      protected abstract int getLayoutResId();

      public final Context getItemContext() {
        return (this.itemView != null) ? this.itemView.getContext() : null;
      }

      /**
       * Rebinds the data already stored, for changes made to it in place.
       */
      public final void refresh() {
        onBindData();
      }

      public void onDetached() {}

      protected void onActivityResult(int requestCode, int resultCode, Intent data) {}
    }

    public abstract static class HeaderPresenter<D> extends ItemPresenter<D> {

    }

    public static class SettingsItem<D> {
      public ItemPresenter presenter;
      public D data;
    }

    /**
     * datas may be null, and getCount then reports 0.
     */
    public abstract static class SettingsAdapter<T extends SettingsItem> extends BaseAdapter {
        /**
         * Each item carries its own presenter, so one list can mix row types.
         */
        public List<T> datas;

      public abstract View createHeaderView(ViewGroup parent);

      public abstract View createDividerView(ViewGroup parent);

      public Object getItem(int position) {
        return getItemAt(position);
      }

      /**
       * Every item reports id 0.
       */
      public long getItemId(int position) {
        return 0L;
      }

      public int getCount() {
        return this.datas == null || this.datas.size() <= 0 ? 0 : this.datas.size();
      }

      private T getItemAt(int position) {
        try {
          // Any failure, including a null list or an out-of-range index, is logged and gives null.
          return (T)this.datas.get(position);
        } catch (Throwable throwable) {
          DRLog.e("SettingsListAdapter", "getItem", throwable);
        }
        return null;
      }

        /**
         * Each call inflates a fresh view, ignoring convertView, and returns null for an item with
         * no presenter.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            T item = getItemAt(position);
            View rootView;
            rootView = null;
            if (item != null) {
                if (item.presenter != null) {
                    rootView = item.presenter.inflateView(parent);
                    item.presenter.bindData(item.data);
                    // The presenter tag is what dispatchActivityResult looks for.
                    rootView.setTag(item.presenter);
                }
                if (rootView != null) {
                    rootView.addOnAttachStateChangeListener(new DetachListener(item));
                }
            }
            return rootView;
        }

      public final ItemPresenter getPresenter(int position) {
        T item = getItemAt(position);
        if (item != null) {
            return item.presenter;
        }
        return null;
      }
    }

    /**
     * Calls the item's presenter onDetached when its row view is detached from the window.
     */
    static final class DetachListener implements View.OnAttachStateChangeListener {
        final SettingsItem item;

        DetachListener(SettingsItem item) {
            this.item = item;
        }

        public final void onViewDetachedFromWindow(View view) {
            if (item.presenter != null) {
                item.presenter.onDetached();
            }
        }

        public final void onViewAttachedToWindow(View view) {
        }
    }
}
