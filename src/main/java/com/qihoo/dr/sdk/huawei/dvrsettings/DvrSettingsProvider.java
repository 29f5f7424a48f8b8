/*
 * Defines the dashcam settings screen: the ordered rows, grouped under video, feature and system
 * category titles, and the view holder the list builds for each kind of row. The rows are built
 * lazily on the first getOptionItems call and kept in a static list, so every provider instance
 * and every later call returns the same list object. Each create method returns a fresh holder,
 * and the three clickable slots map in turn to SD-card formatting, factory reset and the current
 * firmware version.
 */
package com.qihoo.dr.sdk.huawei.dvrsettings;

import com.qihoo.dr.sdk.common.settings.ClickableSettingViewHolder;
import com.qihoo.dr.sdk.common.settings.NameViewHolder;
import com.qihoo.dr.sdk.common.settings.OptionViewHolder;
import com.qihoo.dr.sdk.common.settings.PasswordViewHolder;
import com.qihoo.dr.sdk.common.settings.SettingsItemFactory;
import com.qihoo.dr.sdk.common.settings.SwitcherViewHolder;
import com.qihoo.dr.sdk.common.settings.item.FirmwareUpdateItem;
import com.qihoo.dr.sdk.common.settings.item.FormatSdcardItem;
import com.qihoo.dr.sdk.common.settings.item.RecoverSetItem;
import com.qihoo.dr.sdk.common.settings.item.ResourceSettingItem;
import com.qihoo.dr.sdk.common.settings.item.BaseSettingItem;
import com.qihoo.dr.sdk.common.settings.item.TextSettingItem;
import com.qihoo.dr.sdk.huawei.R;

import java.util.ArrayList;
import java.util.List;

public final class DvrSettingsProvider extends SettingsItemFactory {

    /**
     * Static, so it is filled once and shared by all providers; a caller that changes the returned
     * list changes it for every other caller too.
     */
    private final static List<BaseSettingItem> items = new ArrayList<>();

    @Override
    public final List<BaseSettingItem> getOptionItems() {
        // The body runs only while the list is empty, normally just on the first call; later calls
        // return the existing entries unchanged.
        if (items.size() <= 0) {
            // 影像
            items.add(new ResourceSettingItem(R.string.dr_camera_setting_category_video));
            // Each TextSettingItem pairs a setting key with a title string and an intro string
            // resource; rows that have no intro pass 0.
            items.add(new TextSettingItem("RESOLUTION",
                    R.string.dr_setting_unieyedrive_picture_quality, 0));//画质编码
            items.add(new TextSettingItem("DURATION",
                    R.string.dr_setting_j511_record_duration, 0));//视频时长
            items.add(new TextSettingItem("VOICE_RECORDING",
                    R.string.dr_setting_unieyedrive_record_sound, 0));
            items.add(new TextSettingItem("DISTORTION_CORRECTION",
                    R.string.dr_setting_unieyedrive_distortion_correction, 0));//镜头模式
            items.add(new TextSettingItem("video_built_speed",
                    R.string.dr_camera_setting_item_video_built_speed, 0));// 设置速度刻度
            items.add(new TextSettingItem("time_sync",
                    R.string.dr_camera_setting_item_time_sync, 0));// 时间同步
            items.add(new TextSettingItem("G_SENSOR",
                    R.string.dr_setting_unieyedrive_impact, R.string.dr_setting_unieyedrive_impact_intro_j511));//碰撞灵敏度
            items.add(new TextSettingItem("PARKING_MONITOR",
                    R.string.dr_setting_unieyedrive_move_detect, R.string.dr_setting_unieyedrive_move_detect_intro_j521));//停车监控

            items.add(new TextSettingItem("timelapse", R.string.dr_camera_setting_item_timelapse,
                    0));// 延时摄影

            // 功能
            items.add(new ResourceSettingItem(R.string.dr_camera_setting_category_feature));
            items.add(new TextSettingItem("Sound",
                    R.string.dr_setting_unieyedrive_speaker_voice, 0));//播放音量
            items.add(new TextSettingItem("LCD_TIMEOUT",
                    R.string.dr_setting_unieyedrive_close_screen, R.string.dr_setting_unieyedrive_close_screen_intro_common));//自动关屏
            items.add(new TextSettingItem("AUTO_RECORDING",
                    R.string.dr_setting_unieyedrive_auto_rec, R.string.dr_setting_unieyedrive_auto_rec_intro));//自动录制
            items.add(new TextSettingItem("ADAS_FCW",
                    R.string.dr_setting_j511_adas_fcw, R.string.dr_setting_j511_adas_fcw_intro));//前车碰撞开关
            items.add(new TextSettingItem("ADAS_LDW",
                    R.string.dr_setting_j511_adas_ldw, R.string.dr_setting_j511_adas_ldw_intro));//偏离报警开关
            // The amap_edog and EDOG rows show the same title string and differ only by their key.
            items.add(new TextSettingItem("amap_edog",
                    R.string.dr_setting_j511_Edog, 0));
            items.add(new TextSettingItem("EDOG",
                    R.string.dr_setting_j511_Edog, 0));
            items.add(new TextSettingItem("fatigue_drive",
                    R.string.dr_camera_setting_item_fatigue_drive, 0));//疲劳驾驶
            items.add(new TextSettingItem("aispeech",
                    R.string.dr_camera_setting_item_aispeech, 0));// AI SPEECH
            items.add(new TextSettingItem("driving_aid",
                    R.string.dr_camera_setting_item_driving_aid, 0));// 驾驶辅助
            items.add(new TextSettingItem("drive_behavior",
                    R.string.dr_camera_setting_item_drive_behavior, 0));// 驾驶行为
            items.add(new TextSettingItem("HAND_GESTURE",
                    R.string.dr_setting_gesture, 0));// 手势操作
            items.add(new TextSettingItem("BT_REMOTE",
                    R.string.dr_setting_gesture_option, 0));// 手势选项

            // 系统
            items.add(new ResourceSettingItem(R.string.dr_camera_setting_category_system));
            items.add(new TextSettingItem("DISPLAY_CHAGNE_PASSWORD",
                    R.string.dr_setting_unieyedrive_password, 0));//修改密码
            // The last three rows are dedicated item classes rather than key-based rows, and they
            // close the system group.
            items.add(new FirmwareUpdateItem());
            items.add(new FormatSdcardItem());
            items.add(new RecoverSetItem());
        }
        return items;
    }

    /**
     * Each create method builds a new holder instance, so no holder state is shared between rows.
     */
    @Override
    public final NameViewHolder createNameHolder() {
        return new TitleItem();
    }

    @Override
    public final SwitcherViewHolder createSwitcherHolder() {
        return new SwitchItem();
    }

    @Override
    public final OptionViewHolder createOptionHolder() {
        return new OptionPickerItem();
    }

    @Override
    public final PasswordViewHolder createPasswordHolder() {
        return new ChangeDvrPwdOption();
    }

    /**
     * The first, second and third click slots return the SD-card format, factory reset and current
     * firmware holders respectively.
     */
    @Override
    public final ClickableSettingViewHolder createFirstClickHolder() {
        return new FormatTfCardItem();
    }

    @Override
    public final ClickableSettingViewHolder createSecondClickHolder() {
        return new ResetItem();
    }

    @Override
    public final ClickableSettingViewHolder createThirdClickHolder() {
        return new CurrentFirmwareItem();
    }

}
