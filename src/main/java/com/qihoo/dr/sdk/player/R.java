package com.qihoo.dr.sdk.player;

public final class R {
    public static final class attr {
        public static final int AspectRatio = 2130903040;
        public static final int noCreatePlayer = 2130903515;
        public static final int videoViewAspectRatio = 2130903685;

        private attr() {
        }
    }

    public static final class color {
        public static final int player_media_controller_bg_color = 2131034252;

        private color() {
        }
    }

    public static final class drawable {
        public static final int btn_fullscreen = 2131165276;
        public static final int btn_fullscreen_normal = 2131165277;
        public static final int btn_fullscreen_pressed = 2131165278;
        public static final int btn_player_next = 2131165279;
        public static final int btn_player_next_normal = 2131165280;
        public static final int btn_player_next_pressed = 2131165281;
        public static final int btn_player_pause = 2131165282;
        public static final int btn_player_pause_normal = 2131165283;
        public static final int btn_player_pause_pressed = 2131165284;
        public static final int btn_player_play = 2131165285;
        public static final int btn_player_prev = 2131165286;
        public static final int btn_player_prev_normal = 2131165287;
        public static final int btn_player_prev_pressed = 2131165288;
        public static final int dr_circle_white = 2131165311;
        public static final int ic_media_pause = 2131165377;
        public static final int ic_media_play = 2131165378;
        public static final int player_seekbar_progress = 2131165397;
        public static final int video_seekbar_thumb = 2131165400;

        private drawable() {
        }
    }

    public static final class id {
        public static final int bottom_layout = 2131230802;
        public static final int btn_ffwd = 2131230803;
        public static final int btn_full_screen = 2131230804;
        public static final int btn_next = 2131230805;
        public static final int btn_play = 2131230806;
        public static final int btn_play_mc = 2131230807;
        public static final int btn_prev = 2131230808;
        public static final int btn_rew = 2131230809;
        public static final int main_container = 2131231025;
        public static final int mediacontroller_progress = 2131231027;
        public static final int time = 2131231125;
        public static final int time_current = 2131231126;

        private id() {
        }
    }

    public static final class layout {
        public static final int media_controller = 2131427419;
        public static final int media_controller_ex = 2131427420;

        private layout() {
        }
    }

    public static final class string {
        public static final int ID_Available = 2131558400;
        public static final int ID_Connected = 2131558401;
        public static final int ID_Connecting = 2131558402;
        public static final int ID_Disconnected = 2131558403;
        public static final int ID_Disconnecting = 2131558404;
        public static final int ID_FileSaveFail = 2131558405;
        public static final int ID_FileSaveOK = 2131558406;
        public static final int ID_FileSaveSomeOK = 2131558407;
        public static final int ID_dr_Disconnecting = 2131558408;
        public static final int app_name = 2131558448;
        public static final int bluetooth_photo_title = 2131558450;
        public static final int bt_movie = 2131558452;
        public static final int directory_base = 2131558456;
        public static final int dr_error_code_can_not_fw_update_when_power_by_battery = 2131558592;
        public static final int dr_error_code_channel_no_verification_fail = 2131558593;
        public static final int dr_error_code_package_name_verification_fail = 2131558594;
        public static final int dr_error_code_unsupport_feature_live_video = 2131558595;
        public static final int dr_error_code_unsupport_feature_set_dvr = 2131558596;
        public static final int dr_error_code_unsupport_feature_view_dvr_albums = 2131558597;
        public static final int dr_photo = 2131558625;
        public static final int dr_start_action_exception_tips = 2131558681;
        public static final int dr_video = 2131558688;
        public static final int emergency_movie = 2131558694;
        public static final int error_battey_low = 2131558695;
        public static final int error_camera_busy = 2131558696;
        public static final int error_camera_emergency_video = 2131558697;
        public static final int error_camera_need_conform = 2131558698;
        public static final int error_camera_occupied = 2131558699;
        public static final int error_camera_recoding = 2131558700;
        public static final int error_camera_sd_error = 2131558701;
        public static final int error_camera_sd_full = 2131558702;
        public static final int error_camera_updating = 2131558703;
        public static final int error_can_not_save = 2131558704;
        public static final int error_cant_connect_when_parkingmode = 2131558705;
        public static final int error_code_busy = 2131558706;
        public static final int error_code_camera_need_conform_select_no = 2131558707;
        public static final int error_code_netctrl_calc = 2131558708;
        public static final int error_code_netctrl_no_imei = 2131558709;
        public static final int error_code_netctrl_no_random = 2131558710;
        public static final int error_code_no_wifi_mac = 2131558711;
        public static final int error_code_not_support_feature = 2131558712;
        public static final int error_emergency_recording = 2131558713;
        public static final int error_invalid_data = 2131558714;
        public static final int error_invalid_package = 2131558715;
        public static final int error_lost_wifi = 2131558716;
        public static final int error_no_camera_find = 2131558717;
        public static final int error_no_sdcard = 2131558718;
        public static final int error_password_error = 2131558719;
        public static final int error_sdcard_locked = 2131558720;
        public static final int error_sdcard_no_freespace = 2131558721;
        public static final int error_unknown = 2131558722;
        public static final int guard_video = 2131558727;
        public static final int hurg_movie = 2131558729;
        public static final int illegal_video = 2131558730;
        public static final int loop_movie = 2131558731;
        public static final int net_tips_use_data_network = 2131558733;
        public static final int rear_movie = 2131558739;
        public static final int timelapse_movie = 2131558742;
        public static final int timelapse_movie_rear = 2131558743;

        private string() {
        }
    }

    public static final class style {
        public static final int player_seekbar = 2131624458;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] PlayerLiveView;
        public static final int PlayerLiveView_AspectRatio = 0;
        public static final int[] VideoView;
        public static final int VideoView_noCreatePlayer = 0;
        public static final int VideoView_videoViewAspectRatio = 1;

        static {
            PlayerLiveView = new int[]{R.attr.AspectRatio};
            VideoView = new int[]{R.attr.noCreatePlayer, R.attr.videoViewAspectRatio};
        }

        private styleable() {
        }
    }

    public static final class xml {
        public static final int network_security_config = 2131755008;

        private xml() {
        }
    }
}
