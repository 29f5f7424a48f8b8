package com.qihoo.dr.sdk.common.views.SettingsListView;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * inflateView triggers onViewCreated, and bindData then triggers onBindData. refresh reruns
 * onBindData with the stored data.
 */
public abstract class ItemPresenter<D> {
    public View itemView;
    public D data;

  /**
   * Returns null before inflateView has run.
   */
  protected final <T extends View> T findView(int viewId) {
    return (this.itemView != null) ? this.itemView.findViewById(viewId) : null;
  }

  protected abstract void onViewCreated();

  protected abstract void onBindData();

  public final View inflateView(ViewGroup parent) {
    // Not attached to parent; the caller adds the view.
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

  public final void refresh() {
    onBindData();
  }

  public void onDetached() {}

  /**
   * Called through SettingsListView.dispatchActivityResult.
   */
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {}
}
