/*
 * Setting row for a camera value chosen from a fixed set. A tap turns the item's supported
 * parameters into parallel arrays of keys, raw values and display texts. It asks the subclass to
 * show them with the current one preselected, and sends the chosen key to the camera. On success
 * the item's code and display value are updated and the row is refreshed. onBindData then shows
 * the display value through SettingTextHelper.
 */
package com.qihoo.dr.sdk.common.settings;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qihoo.dr.DrConstants;
import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.sdk.common.R;
import com.qihoo.dr.task.listener.SetCameraValueListener;
import com.qihoo.dr.utils.DRLog;
import com.qihoo.dr.utils.DrToast;

import java.util.Map;

public abstract class OptionViewHolder extends SettingItemViewHolder {
   TextView valueView;

   @Override
   public void onViewCreated() {
      super.onViewCreated();
      this.valueView = (TextView)this.findView(R.id.dr_drv_setting_item_option);
      this.itemView.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View v) {
            // Without an item or its supported parameters there is nothing to offer, so the tap is
            // ignored.
            if(OptionViewHolder.this.data != null && OptionViewHolder.this.data.item != null && OptionViewHolder.this.data.item.supportParam != null) {
               String mDVRSetValueText = OptionViewHolder.this.data.item.value_display;
               int size = OptionViewHolder.this.data.item.supportParam.size();
               final String[] mDVRSetValues = new String[size];
               final String[] mDVRSetValueDisplays = new String[size];
               final String[] mDVRSetKeys = new String[size];
               int selectedIndex = 0;
               int index = 0;

               // One pass fills the three arrays at the same index, so a position picked in the
               // display list maps to its key and raw value; the order follows the map's entry
               // iteration.
               for(Map.Entry<String, String> entry : OptionViewHolder.this.data.item.supportParam.entrySet()) {
                  mDVRSetValues[index] = entry.getValue();
                  mDVRSetValueDisplays[index] = SettingTextHelper.resolveSettingText(OptionViewHolder.this.data.item.name, entry.getValue());
                  mDVRSetKeys[index] = entry.getKey();
                  // Matches the current display value against each raw value. For example, entries
                  // 0→Off and 1→On with value_display On give selectedIndex 1; with no match the
                  // index stays 0.
                  if(mDVRSetValueText != null && mDVRSetValueText.equals(entry.getValue())) {
                     selectedIndex = index;
                  }

                  ++index;
               }

               OptionViewHolder.this.showOptions(mDVRSetValueDisplays, selectedIndex, new OptionViewHolder.OptionCallback() {
                  @Override
                  public final void onOptionSelected(final int position) {
                     final String mDrSettingValue = mDVRSetKeys[position];
                     DrSdk.setCameraValue(OptionViewHolder.this.data.item.name, mDrSettingValue, new SetCameraValueListener() {
                        @Override
                        public final void onSuccess() {
                           DRLog.d("AbsDvrSettingsOptionViewHolder", "setCameraValue onSuccess value = " + mDrSettingValue + " mData.mDvrSettingItem = " + OptionViewHolder.this.data.item);
                           // Picking position 0 in that example sends key 0, then stores
                           // value_code 0 and value_display Off before refresh rebinds the row.
                           OptionViewHolder.this.data.item.value_code = mDrSettingValue;
                           OptionViewHolder.this.data.item.value_display = mDVRSetValues[position];
                           OptionViewHolder.this.refresh();
                        }

                        @Override
                        public final void onError(String errorCode) {
                           // On failure the item keeps its old values, so the row still shows the
                           // previous choice and only a toast reports the error code.
                           DrToast.showToast(OptionViewHolder.this.valueView.getResources().getString(R.string.dr_dvr_set_fail, new Object[]{DrConstants.errorCode2StrRes(errorCode)}));
                        }
                     });
                  }
               });
            }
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
         if(!TextUtils.isEmpty(this.data.item.value_display)) {
            String value = SettingTextHelper.resolveSettingText(this.data.item.name, this.data.item.value_display);
            this.valueView.setText(value);
            return;
         }

         this.valueView.setText("");
      }
   }

   protected abstract void showOptions(String[] displays, int selectedIndex, OptionViewHolder.OptionCallback callback);

   public interface OptionCallback {
      void onOptionSelected(int position);
   }
}
