/*
 * Name rows of the settings list, rendered with the dashcam title layout over the base behavior.
 */
package com.qihoo.dr.sdk.huawei.dvrsettings;

import com.qihoo.dr.sdk.common.settings.NameViewHolder;
import com.qihoo.dr.sdk.huawei.R;

public final class TitleItem extends NameViewHolder {

    @Override
    public final int getLayoutResId() {
        return R.layout.dr_item_dvr_settings_title_layout;
    }
}
