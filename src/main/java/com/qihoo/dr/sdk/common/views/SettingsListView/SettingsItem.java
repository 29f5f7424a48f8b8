package com.qihoo.dr.sdk.common.views.SettingsListView;

/**
 * Pairs a presenter with the data handed to its bindData.
 */
public class SettingsItem<D> {
  public ItemPresenter presenter;
  public D data;
}
