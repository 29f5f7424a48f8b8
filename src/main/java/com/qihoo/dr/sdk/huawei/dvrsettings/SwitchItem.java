/*
 * Switch rows of the dashcam settings list, using the base switcher behavior with the dashcam
 * switch layout.
 */
package com.qihoo.dr.sdk.huawei.dvrsettings;

import com.qihoo.dr.sdk.common.settings.SwitcherViewHolder;
import com.qihoo.dr.sdk.huawei.R;

public final class SwitchItem extends SwitcherViewHolder {


    @Override
    public final int getLayoutResId() {
        return R.layout.dr_item_dvr_settings_switch_layout;
    }
}
