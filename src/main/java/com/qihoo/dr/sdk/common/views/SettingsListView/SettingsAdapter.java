package com.qihoo.dr.sdk.common.views.SettingsListView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo.dr.utils.DRLog;

import java.util.List;

/**
 * items may be null, and getCount then reports 0.
 */
public abstract class SettingsAdapter<T extends SettingsItem> extends BaseAdapter {
    public List<T> items;

  public abstract View createHeaderView(ViewGroup paramViewGroup);

  public abstract View createDividerView(ViewGroup paramViewGroup);

  public Object getItem(int position) {
    return getItemAt(position);
  }

  /**
   * Every id is 0, so ids never distinguish items.
   */
  public long getItemId(int position) {
    return 0L;
  }

  public int getCount() {
    return this.items == null || this.items.size() <= 0 ? 0 : this.items.size();
  }

  /**
   * A null list or out-of-range position is logged and yields null. getPresenter relies on this
   * past the end.
   */
  private T getItemAt(int position) {
    try {
      return (T)this.items.get(position);
    } catch (Throwable throwable) {
      DRLog.e("SettingsListAdapter", "getItem", throwable);
    }
    return null;
  }

    /**
     * convertView is ignored and a new view is inflated each time. The tag lets
     * dispatchActivityResult find the presenter, and the listener reports detach.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItemAt(position);
        View rootView;
        rootView = null;
        if (item != null) {
            if (item.presenter != null) {
                rootView = item.presenter.inflateView(parent);
                item.presenter.bindData(item.data);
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
