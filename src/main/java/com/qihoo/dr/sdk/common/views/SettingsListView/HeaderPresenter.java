package com.qihoo.dr.sdk.common.views.SettingsListView;

/**
 * SettingsListView puts a header view before this item and no divider after it.
 */
public abstract class HeaderPresenter<D> extends ItemPresenter<D> {

}
