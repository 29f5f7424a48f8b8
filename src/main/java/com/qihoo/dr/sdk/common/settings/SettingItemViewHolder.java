/*
 * Base row for camera settings that shows a title and an optional tips line from SettingData.
 * onViewCreated looks up both views, and onBindData sets the title resource when titleRes is
 * positive and clears it otherwise.
 */
package com.qihoo.dr.sdk.common.settings;

import android.view.View;
import android.widget.TextView;

import com.qihoo.dr.sdk.common.R;
import com.qihoo.dr.sdk.common.views.SettingsListView;

public abstract class SettingItemViewHolder extends SettingsListView.ItemPresenter<SettingData> {
   protected TextView nameView;
   protected TextView tipsView;
   private boolean showTips;

   public SettingItemViewHolder() {
      this.showTips = false;
   }

   @Override
   public void onViewCreated() {
      this.nameView = (TextView)this.findView(R.id.dr_drv_setting_item_name);
      this.tipsView = (TextView)this.findView(R.id.dr_drv_setting_item_tips);
   }

   @Override
   public void onBindData() {
      if(this.data == null) {
         return;
      }

      if(this.data.titleRes > 0) {
         this.nameView.setText(this.data.titleRes);
      } else {
         this.nameView.setText("");
      }

      if(this.tipsView != null) {
         // showTips is private and set false in the constructor, and nothing here sets it true, so
         // the tips view ends hidden.
         if(this.showTips) {
            if(this.data.tipsRes > 0) {
               this.tipsView.setText(this.data.tipsRes);
               this.tipsView.setVisibility(View.VISIBLE);
               return;
            }

            this.tipsView.setText("");
         }

         this.tipsView.setVisibility(View.GONE);
      }
   }
}
