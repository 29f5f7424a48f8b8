package com.qihoo.dr.sdk.common.settings.item;

/**
 * A category header that shows only its title.
 */
public class ResourceSettingItem extends BaseSettingItem {
   public ResourceSettingItem(int labelResId) {
      super(labelResId, 0);
   }
}
