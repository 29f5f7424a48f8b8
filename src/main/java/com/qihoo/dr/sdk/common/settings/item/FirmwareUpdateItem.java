package com.qihoo.dr.sdk.common.settings.item;

import com.qihoo.dr.sdk.common.R;

/**
 * The firmware version and update row.
 */
public class FirmwareUpdateItem extends BaseSettingItem {
   public FirmwareUpdateItem() {
      super(R.string.dr_setting_firmware_update, 0);
   }
}
