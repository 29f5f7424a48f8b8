package com.qihoo.dr.sdk.common.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.qihoo.dr.pojo.CameraSettingSupport;
import com.qihoo.dr.sdk.common.ApplicationProvider;
import com.qihoo.dr.sdk.common.R;
import com.qihoo.dr.sdk.common.app.SharedHolder;
import com.qihoo.dr.sdk.common.settings.item.BaseSettingItem;
import com.qihoo.dr.sdk.common.settings.item.FormatSdcardItem;
import com.qihoo.dr.sdk.common.settings.item.ResourceSettingItem;
import com.qihoo.dr.sdk.common.settings.item.TextSettingItem;
import com.qihoo.dr.sdk.common.views.SettingsListView;
import com.qihoo.dr.sdk.common.views.switcher.SimpleListCheck;
import com.qihoo.dr.sdk.huawei.dialog.OptionListDialog;
import com.qihoo.dr.sdk.huawei.dvrsettings.DividerViewFactory;
import com.qihoo.dr.sdk.huawei.dvrsettings.FormatTfCardItem;
import com.qihoo.dr.sdk.huawei.dvrsettings.OptionPickerItem;
import com.qihoo.dr.sdk.huawei.dvrsettings.SwitchItem;
import com.qihoo.dr.sdk.huawei.dvrsettings.TitleItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsListTest {

    /** The rows of the app's settings screen that come in without it, on a short option list. */
    static final class Rows extends SettingsItemFactory {
        @Override
        protected List<BaseSettingItem> getOptionItems() {
            return Arrays.<BaseSettingItem>asList(
                    new ResourceSettingItem(R.string.dr_camera_setting_category_video),
                    new TextSettingItem("video_built_speed", R.string.dr_camera_setting_item_video_built_speed, 0),
                    new TextSettingItem("AUTO_RECORDING", R.string.dr_camera_setting_item_timelapse, 0),
                    new TextSettingItem("time_sync", R.string.dr_camera_setting_item_time_sync, 0),
                    new FormatSdcardItem());
        }

        @Override
        protected NameViewHolder createNameHolder() {
            return new TitleItem();
        }

        @Override
        protected SwitcherViewHolder createSwitcherHolder() {
            return new SwitchItem();
        }

        @Override
        protected OptionViewHolder createOptionHolder() {
            return new OptionPickerItem();
        }

        @Override
        protected PasswordViewHolder createPasswordHolder() {
            return null;
        }

        @Override
        protected ClickableSettingViewHolder createFirstClickHolder() {
            return new FormatTfCardItem();
        }

        @Override
        protected ClickableSettingViewHolder createSecondClickHolder() {
            return null;
        }

        @Override
        protected ClickableSettingViewHolder createThirdClickHolder() {
            return null;
        }
    }

    @Test
    public void theCamerasSettingsBecomeRowsWithTheirValuesAndAnOptionRowOffersItsChoices() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedHolder.applicationProvider = new ApplicationProvider() {
            @Override
            public Application getApplication() {
                return activity.getApplication();
            }
        };
        CameraSettingSupport support = new CameraSettingSupport();
        CameraSettingSupport.Item speed = support.new Item();
        speed.name = "video_built_speed";
        speed.paramType = CameraSettingSupport.ParamType.SettingType_bool;
        speed.value_b = true;
        support.addItem(speed);
        CameraSettingSupport.Item timeSync = support.new Item();
        timeSync.name = "time_sync";
        timeSync.paramType = CameraSettingSupport.ParamType.SettingType_String;
        timeSync.supportParam = new LinkedHashMap<>();
        timeSync.supportParam.put("gps", "gps");
        timeSync.supportParam.put("mobile", "mobile");
        timeSync.value_display = "mobile";
        support.addItem(timeSync);

        // AUTO_RECORDING is not on the camera, so its row is dropped.
        List<SettingItem> rows = new Rows().buildOptions(support);
        assertEquals(4, rows.size());
        DividerViewFactory adapter = new DividerViewFactory();
        adapter.datas = rows;
        SettingsListView list = new SettingsListView(activity);
        list.setOrientation(SettingsListView.VERTICAL);
        list.setAdapter(adapter);
        activity.setContentView(list);
        adapter.notifyDataSetChanged();

        // title, switch, divider, option, divider, format
        assertEquals(6, list.getChildCount());
        assertEquals(activity.getString(R.string.dr_camera_setting_category_video),
                ((TextView) list.getChildAt(0).findViewById(R.id.dr_drv_setting_item_name)).getText().toString());
        assertTrue(((SimpleListCheck) list.getChildAt(1).findViewById(R.id.dr_drv_setting_item_switcher)).getChecked());
        assertEquals(activity.getString(R.string.dr_camera_setting_time_sync_mobile),
                ((TextView) list.getChildAt(3).findViewById(R.id.dr_drv_setting_item_option)).getText().toString());
        assertEquals(activity.getString(R.string.dr_setting_format_sdcard),
                ((TextView) list.getChildAt(5).findViewById(R.id.dr_drv_setting_item_name)).getText().toString());

        list.getChildAt(3).performClick();
        OptionListDialog choices = (OptionListDialog) ShadowDialog.getLatestDialog();
        assertTrue(choices.isShowing());
        assertEquals("[" + activity.getString(R.string.dr_camera_setting_time_sync_gps) + ", "
                        + activity.getString(R.string.dr_camera_setting_time_sync_mobile) + "]",
                Arrays.toString(choices.adapter.items));
        assertEquals(1, choices.adapter.selectedIndex);
    }
}
