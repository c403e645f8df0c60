package com.torbenix.wxshare;

public final class R {

    public static final class color {
        public static final int camera_bg = 2131296274;
        public static final int camera_progress_delete = 2131296275;
        public static final int camera_progress_overflow = 2131296276;
        public static final int camera_progress_split = 2131296277;
        public static final int camera_progress_three = 2131296278;
        public static final int title_background_color = 2131296319;
        public static final int video_black = 2131296320;
        public static final int video_camera_bottom_press_bg = 2131296321;
        public static final int white = 2131296322;
    }

    public static final class drawable {
        public static final int video_record_camera_flash_led_off_disable = 2130837602;
        public static final int video_record_camera_flash_led_off_normal = 2130837603;
        public static final int video_record_camera_flash_led_off_pressed = 2130837604;
        public static final int video_record_camera_flash_led_on_disable = 2130837605;
        public static final int video_record_camera_flash_led_on_normal = 2130837606;
        public static final int video_record_camera_flash_led_on_pressed = 2130837607;
        public static final int video_record_camera_flash_led_selector = 2130837608;
        public static final int video_record_camera_switch_disable = 2130837609;
        public static final int video_record_camera_switch_normal = 2130837610;
        public static final int video_record_camera_switch_pressed = 2130837611;
        public static final int video_record_camera_switch_selector = 2130837612;
        public static final int video_record_controller_normal = 2130837613;
        public static final int video_record_controller_press = 2130837614;
        public static final int video_record_controller_seletor = 2130837615;
    }

    public static final class id {
        public static final int bottom_layout = 2131361909;
        public static final int button_cancel = 2131361902;
        public static final int button_finish = 2131361904;
        public static final int button_preivew = 2131361903;
        public static final int camera_layout = 2131361905;
        public static final int record_camera_led = 2131361912;
        public static final int record_camera_switcher = 2131361911;
        public static final int record_controller = 2131361910;
        public static final int record_focusing = 2131361907;
        public static final int record_preview = 2131361906;
        public static final int record_progress = 2131361908;
        public static final int title_layout = 2131361901;
    }

    public static final class layout {
        public static final int video_activity_media_record = 2130903081;
    }

    public static final class string {
        public static final int hint = 2131034155;
        public static final int record_camera_cancel_dialog_no = 2131034157;
        public static final int record_camera_cancel_dialog_yes = 2131034158;
        public static final int record_camera_exit_dialog_message = 2131034159;
        public static final int record_camera_progress_message = 2131034160;
    }

    public static final class style {
        public static final int CameraTheme = 2131165376;
    }
}
