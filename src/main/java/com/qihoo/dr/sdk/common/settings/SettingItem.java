/*
 * Binds the generic settings list item to SettingData as its data type.
 */
package com.qihoo.dr.sdk.common.settings;

import com.qihoo.dr.sdk.common.views.SettingsListView;

public final class SettingItem extends SettingsListView.SettingsItem<SettingData> {
}
