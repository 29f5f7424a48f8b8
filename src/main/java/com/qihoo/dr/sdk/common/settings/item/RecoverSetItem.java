package com.qihoo.dr.sdk.common.settings.item;

import com.qihoo.dr.sdk.common.R;

/**
 * The row that resets the camera to its factory settings.
 */
public class RecoverSetItem extends BaseSettingItem {
   public RecoverSetItem() {
      super(R.string.dr_setting_recover_set, 0);
   }
}
