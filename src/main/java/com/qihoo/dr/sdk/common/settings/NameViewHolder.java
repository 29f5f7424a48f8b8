/*
 * Header row that shows only a setting's title: it finds the name view once, and on bind sets the
 * title resource when titleRes is positive and clears the text otherwise.
 */
package com.qihoo.dr.sdk.common.settings;

import android.widget.TextView;

import com.qihoo.dr.sdk.common.R;
import com.qihoo.dr.sdk.common.views.SettingsListView;

public abstract class NameViewHolder extends SettingsListView.HeaderPresenter<SettingData> {
   protected TextView nameView;

   @Override
   public final void onViewCreated() {
      this.nameView = (TextView)this.findView(R.id.dr_drv_setting_item_name);
   }

   @Override
   public final void onBindData() {
      if(this.data == null) {
         return;
      }

      if(this.nameView != null) {
         if(this.data.titleRes > 0) {
            this.nameView.setText(this.data.titleRes);
            return;
         }

         this.nameView.setText("");
      }
   }
}
