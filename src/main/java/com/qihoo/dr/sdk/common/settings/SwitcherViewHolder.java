/*
 * Setting row that toggles a boolean camera value. A toggle updates the switch at once and sends
 * the new state to the camera. On error a toast shows the code and the switch is set back;
 * onBindData sets the state from the item's value_b.
 */
package com.qihoo.dr.sdk.common.settings;

import com.qihoo.dr.DrConstants;
import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.sdk.common.R;
import com.qihoo.dr.sdk.common.views.switcher.Checkable2;
import com.qihoo.dr.sdk.common.views.switcher.OnToggleListener;
import com.qihoo.dr.task.listener.SetCameraValueListener;
import com.qihoo.dr.utils.DRLog;
import com.qihoo.dr.utils.DrToast;

public abstract class SwitcherViewHolder extends SettingItemViewHolder {
   Checkable2 switcher;

   @Override
   public final void onViewCreated() {
      super.onViewCreated();
      this.switcher = (Checkable2)this.findView(R.id.dr_drv_setting_item_switcher);
      this.switcher.setOnChangeListener(new OnToggleListener() {
         @Override
         public final void onToggle(final boolean check) {
            if(SwitcherViewHolder.this.data == null) {
               return;
            }

            // The switch shows the new state before the camera answers, so the error path must
            // undo it with the opposite value.
            SwitcherViewHolder.this.switcher.setCheckedState(check);
            DrSdk.setCameraValue(SwitcherViewHolder.this.data.item.name, check, new SetCameraValueListener() {
               @Override
               public final void onSuccess() {
                  DRLog.d("AbsDvrSettingsSwitcherViewHolder", "setCameraValue onSuccess check = " + check + " mData.mDvrSettingItem = " + SwitcherViewHolder.this.data.item);
               }

               @Override
               public final void onError(String errorCode) {
                  DrToast.showToast(SwitcherViewHolder.this.getItemContext().getResources().getString(R.string.dr_dvr_set_fail, new Object[]{DrConstants.errorCode2StrRes(errorCode)}));
                  SwitcherViewHolder.this.switcher.setCheckedState(!check);
               }
            });
         }
      });
   }

   @Override
   public final void onBindData() {
      super.onBindData();
      if(this.data == null) {
         return;
      }

      if(this.data.item != null) {
         // Only a non-null item sets the switch; otherwise the view keeps whatever state it had.
         this.switcher.setChecked(this.data.item.value_b);
      }
   }
}
