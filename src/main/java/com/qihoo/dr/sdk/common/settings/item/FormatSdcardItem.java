package com.qihoo.dr.sdk.common.settings.item;

import com.qihoo.dr.sdk.common.R;

/**
 * The row that formats the camera's SD card.
 */
public class FormatSdcardItem extends BaseSettingItem {
   public FormatSdcardItem() {
      super(R.string.dr_setting_format_sdcard, 0);
   }
}
