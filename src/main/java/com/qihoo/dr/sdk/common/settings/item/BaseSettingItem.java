package com.qihoo.dr.sdk.common.settings.item;

/**
 * One row of a settings list: its title and a second resource passed on as the row's tips.
 */
public abstract class BaseSettingItem {
   public int labelResId;
   public int value;

   protected BaseSettingItem(int labelResId, int value) {
      this.labelResId = labelResId;
      this.value = value;
   }
}
