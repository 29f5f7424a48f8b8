/*
 * Turns the camera's supported settings into the ordered list of rows a settings screen shows. The
 * subclass supplies the candidate items and one factory method per row kind. buildOptions walks
 * the candidates in order and chooses a presenter by the candidate's type or, for text items, by
 * the matching camera item. It wraps each result into a SettingItem with SettingData, and
 * candidates that get no presenter are left out.
 */
package com.qihoo.dr.sdk.common.settings;

import com.qihoo.dr.pojo.CameraSettingSupport;
import com.qihoo.dr.sdk.common.settings.item.BaseSettingItem;
import com.qihoo.dr.sdk.common.settings.item.FirmwareUpdateItem;
import com.qihoo.dr.sdk.common.settings.item.FormatSdcardItem;
import com.qihoo.dr.sdk.common.settings.item.RecoverSetItem;
import com.qihoo.dr.sdk.common.settings.item.ResourceSettingItem;
import com.qihoo.dr.sdk.common.settings.item.TextSettingItem;
import com.qihoo.dr.sdk.common.views.SettingsListView;

import java.util.ArrayList;
import java.util.List;

public abstract class SettingsItemFactory implements SettingOptionProvider {
   @Override
   public final List<SettingItem> buildOptions(CameraSettingSupport support) {
      ArrayList result = new ArrayList();
      // An absent or empty support object yields an empty list without consulting getOptionItems.
      if(support != null && support.getmItems() != null && support.getmItems().size() > 0) {
         List<BaseSettingItem> optionItems = this.getOptionItems();
         if(optionItems != null && optionItems.size() > 0) {
            for(int i = 0; i < optionItems.size(); ++i) {
               BaseSettingItem option = optionItems.get(i);
               if(option != null) {
                  SettingsItemFactory.OptionEntry entry = new SettingsItemFactory.OptionEntry();
                  // The checks run in this order and the first match wins; the resource and click
                  // rows carry no camera item.
                  if(option instanceof ResourceSettingItem) {
                     entry.viewEntry = this.createNameHolder();
                  } else if(option instanceof FormatSdcardItem) {
                     entry.viewEntry = this.createFirstClickHolder();
                  } else if(option instanceof RecoverSetItem) {
                     entry.viewEntry = this.createSecondClickHolder();
                  } else if(option instanceof FirmwareUpdateItem) {
                     entry.viewEntry = this.createThirdClickHolder();
                  } else if(option instanceof TextSettingItem) {
                     // Text items are looked up by name in the camera's support; a name the camera
                     // lacks leaves both item and presenter null, which drops the row.
                     entry.item = support.findItemByName(((TextSettingItem)option).text);
                     if(entry.item != null) {
                        // The password row is chosen by this exact name before the type checks.
                        // After that, bool parameters get a switch, String parameters get an
                        // option list, and any other type gets no row.
                        if(entry.item.name.equals("DISPLAY_CHAGNE_PASSWORD")) {
                           entry.viewEntry = this.createPasswordHolder();
                        } else if(entry.item.paramType == CameraSettingSupport.ParamType.SettingType_bool) {
                           entry.viewEntry = this.createSwitcherHolder();
                        } else if(entry.item.paramType == CameraSettingSupport.ParamType.SettingType_String) {
                           entry.viewEntry = this.createOptionHolder();
                        }
                     }
                  }

                  if(entry.viewEntry != null) {
                     SettingsListView.SettingsItem settingsItem = new SettingItem();
                     settingsItem.presenter = entry.viewEntry;
                     // labelResId becomes the row's title and value becomes its tips resource.
                     settingsItem.data = new SettingData(entry.item, option.labelResId, option.value);
                     result.add(settingsItem);
                  }
               }
            }
         }

         return result;
      } else {
         return result;
      }
   }

   protected abstract List<BaseSettingItem> getOptionItems();

   protected abstract NameViewHolder createNameHolder();

   protected abstract SwitcherViewHolder createSwitcherHolder();

   protected abstract OptionViewHolder createOptionHolder();

   protected abstract PasswordViewHolder createPasswordHolder();

   protected abstract ClickableSettingViewHolder createFirstClickHolder();

   protected abstract ClickableSettingViewHolder createSecondClickHolder();

   protected abstract ClickableSettingViewHolder createThirdClickHolder();

   final class OptionEntry {
      CameraSettingSupport.Item item;
      SettingsListView.ItemPresenter viewEntry;

      private OptionEntry() {
      }
   }
}
