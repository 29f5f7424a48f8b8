package com.qihoo.dr.sdk.common.settings.item;

/**
 * A camera setting, found by its key in the settings the camera supports.
 */
public class TextSettingItem extends BaseSettingItem {
   public String text;

   public TextSettingItem(String key, int labelResId, int introResId) {
      super(labelResId, introResId);
      this.text = key;
   }
}
