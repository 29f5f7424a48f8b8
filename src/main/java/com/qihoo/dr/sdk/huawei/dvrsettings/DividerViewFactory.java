/*
 * Supplies the settings list with its separators: a titled divider layout for section headers and
 * a plain divider layout between rows.
 */
package com.qihoo.dr.sdk.huawei.dvrsettings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.dr.sdk.common.settings.SettingItem;
import com.qihoo.dr.sdk.common.views.SettingsListView;
import com.qihoo.dr.sdk.huawei.R;

public final class DividerViewFactory extends SettingsListView.SettingsAdapter<SettingItem> {

    @Override
    public final View createHeaderView(ViewGroup parent) {
        // Inflating with attachToRoot false returns the new view unattached, and the list adds it
        // where it belongs.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.dr_dvr_settings_list_divider_title, parent, false);
    }

    @Override
    public final View createDividerView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.dr_dvr_settings_list_divider_normal, parent, false);
    }
}
