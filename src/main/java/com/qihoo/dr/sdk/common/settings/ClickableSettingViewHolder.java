/*
 * Setting row whose whole item view responds to taps, with the click behavior supplied by each
 * subclass through createClickListener.
 */
package com.qihoo.dr.sdk.common.settings;

import android.view.View;

public abstract class ClickableSettingViewHolder extends SettingItemViewHolder {
   @Override
   public void onViewCreated() {
      super.onViewCreated();
      this.itemView.setOnClickListener(this.createClickListener());
   }

   protected abstract View.OnClickListener createClickListener();
}
