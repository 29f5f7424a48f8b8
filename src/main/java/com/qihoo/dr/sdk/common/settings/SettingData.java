/*
 * Plain record for one row: the camera item, which is null for fixed rows, plus title and tips
 * string resources.
 */
package com.qihoo.dr.sdk.common.settings;

import com.qihoo.dr.pojo.CameraSettingSupport;

public final class SettingData {
   public CameraSettingSupport.Item item;
   public int titleRes;
   public int tipsRes;

   public SettingData(CameraSettingSupport.Item item, int titleRes, int tipsRes) {
      this.item = item;
      this.titleRes = titleRes;
      this.tipsRes = tipsRes;
   }
}
