/*
 * Setting row that changes the camera password instead of picking an option. It replaces the click
 * listener that OptionViewHolder installs. A tap asks the subclass for a password, shows progress,
 * and sends the password to the camera. The result hides progress and then either saves the
 * password with the camera serial or reports failure. showOptions is left empty because the option
 * list is never shown here.
 */
package com.qihoo.dr.sdk.common.settings;

import android.view.View;

import com.qihoo.dr.DrConstants;
import com.qihoo.dr.connector.cam511.DrSdk;
import com.qihoo.dr.task.listener.SetPasswordListener;
import com.qihoo.dr.utils.DRLog;

public abstract class PasswordViewHolder extends OptionViewHolder {
   @Override
   public final void onViewCreated() {
      super.onViewCreated();
      this.itemView.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View v) {
            PasswordViewHolder.this.requestPassword(new PasswordViewHolder.PasswordCallback() {
               @Override
               public final void onPasswordEntered(final String password) {
                  PasswordViewHolder.this.showProgress();
                  // The serial is read before the request, so savePassword gets the camera that
                  // was current when the password was entered; the serial is null when no camera
                  // is set.
                  final String sn = DrSdk.getCamera() != null?DrSdk.getCamera().getSn():null;
                  DrSdk.setPassword(password, new SetPasswordListener() {
                     @Override
                     public final void onSuccess() {
                        DRLog.d("AbsDvrSettingsPasswordViewHolder", "密码设置成功");
                        PasswordViewHolder.this.hideProgress();
                        PasswordViewHolder.this.savePassword(sn, password);
                     }

                     @Override
                     public final void onError(String errorCode) {
                        DRLog.d("AbsDvrSettingsPasswordViewHolder", "密码设置失败：" + DrConstants.errorCode2StrRes(errorCode));
                        PasswordViewHolder.this.hideProgress();
                        PasswordViewHolder.this.onPasswordFailed();
                     }
                  });
               }
            });
         }
      });
   }

   protected abstract void requestPassword(PasswordViewHolder.PasswordCallback callback);

   protected abstract void savePassword(String sn, String password);

   @Override
   protected final void showOptions(String[] displays, int selectedIndex, OptionViewHolder.OptionCallback callback) {
   }

   protected abstract void onPasswordFailed();

   protected abstract void showProgress();

   protected abstract void hideProgress();

   public interface PasswordCallback {
      void onPasswordEntered(String password);
   }
}
