package ctrip.android.imlib;

public final class R {
    public static final class anim {
        public static final int toast_enter = 0x7f050030;
        public static final int toast_exit = 0x7f050031;
    }

    public static final class attr {
        public static final int font = 0x7f0100d0;
        public static final int fontProviderAuthority = 0x7f0100c9;
        public static final int fontProviderCerts = 0x7f0100cc;
        public static final int fontProviderFetchStrategy = 0x7f0100cd;
        public static final int fontProviderFetchTimeout = 0x7f0100ce;
        public static final int fontProviderPackage = 0x7f0100ca;
        public static final int fontProviderQuery = 0x7f0100cb;
        public static final int fontStyle = 0x7f0100cf;
        public static final int fontWeight = 0x7f0100d1;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f0b0000;
    }

    public static final class color {
        public static final int notification_action_color_filter = 0x7f0c0000;
        public static final int notification_icon_bg_color = 0x7f0c0056;
        public static final int notification_material_background_media_default_color = 0x7f0c0057;
        public static final int primary_text_default_material_dark = 0x7f0c005c;
        public static final int ripple_material_light = 0x7f0c0061;
        public static final int secondary_text_default_material_dark = 0x7f0c0065;
        public static final int secondary_text_default_material_light = 0x7f0c0066;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7f090055;
        public static final int compat_button_inset_vertical_material = 0x7f090056;
        public static final int compat_button_padding_horizontal_material = 0x7f090057;
        public static final int compat_button_padding_vertical_material = 0x7f090058;
        public static final int compat_control_corner_material = 0x7f090059;
        public static final int notification_action_icon_size = 0x7f09008d;
        public static final int notification_action_text_size = 0x7f09008e;
        public static final int notification_big_circle_margin = 0x7f09008f;
        public static final int notification_content_margin_start = 0x7f090012;
        public static final int notification_large_icon_height = 0x7f090090;
        public static final int notification_large_icon_width = 0x7f090091;
        public static final int notification_main_column_padding_top = 0x7f090013;
        public static final int notification_media_narrow_margin = 0x7f090014;
        public static final int notification_right_icon_size = 0x7f090092;
        public static final int notification_right_side_padding_top = 0x7f090010;
        public static final int notification_small_icon_background_padding = 0x7f090093;
        public static final int notification_small_icon_size_as_large = 0x7f090094;
        public static final int notification_subtext_size = 0x7f090095;
        public static final int notification_top_pad = 0x7f090096;
        public static final int notification_top_pad_large_text = 0x7f090097;
    }

    public static final class drawable {
        public static final int notification_action_background = 0x7f020168;
        public static final int notification_bg = 0x7f020169;
        public static final int notification_bg_low = 0x7f02016a;
        public static final int notification_bg_low_normal = 0x7f02016b;
        public static final int notification_bg_low_pressed = 0x7f02016c;
        public static final int notification_bg_normal = 0x7f02016d;
        public static final int notification_bg_normal_pressed = 0x7f02016e;
        public static final int notification_icon_background = 0x7f02016f;
        public static final int notification_tile_bg = 0x7f020170;
        public static final int notify_panel_notification_icon_bg = 0x7f020171;
        public static final int notification_template_icon_bg = 0x7f020180;
        public static final int notification_template_icon_low_bg = 0x7f020181;
    }

    public static final class id {
        public static final int action0 = 0x7f0e032a;
        public static final int action_container = 0x7f0e0327;
        public static final int action_divider = 0x7f0e032e;
        public static final int action_image = 0x7f0e0328;
        public static final int action_text = 0x7f0e0329;
        public static final int actions = 0x7f0e0337;
        public static final int async = 0x7f0e002e;
        public static final int blocking = 0x7f0e002f;
        public static final int cancel_action = 0x7f0e032b;
        public static final int chronometer = 0x7f0e0333;
        public static final int end_padder = 0x7f0e0339;
        public static final int forever = 0x7f0e0030;
        public static final int icon = 0x7f0e005e;
        public static final int icon_group = 0x7f0e0338;
        public static final int info = 0x7f0e0334;
        public static final int italic = 0x7f0e0031;
        public static final int line1 = 0x7f0e0012;
        public static final int line3 = 0x7f0e0013;
        public static final int media_actions = 0x7f0e032d;
        public static final int none = 0x7f0e0021;
        public static final int normal = 0x7f0e001d;
        public static final int notification_background = 0x7f0e0335;
        public static final int notification_main_column = 0x7f0e0330;
        public static final int notification_main_column_container = 0x7f0e032f;
        public static final int right_icon = 0x7f0e0336;
        public static final int right_side = 0x7f0e0331;
        public static final int status_bar_latest_event_content = 0x7f0e032c;
        public static final int text = 0x7f0e0018;
        public static final int text2 = 0x7f0e0019;
        public static final int time = 0x7f0e0332;
        public static final int title = 0x7f0e001a;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 0x7f0f0002;
        public static final int status_bar_notification_info_maxnum = 0x7f0f0007;
    }

    public static final class layout {
        public static final int foundation_base_ui = 0x7f040037;
        public static final int notification_action = 0x7f0400d9;
        public static final int notification_action_tombstone = 0x7f0400da;
        public static final int notification_media_action = 0x7f0400db;
        public static final int notification_media_cancel_action = 0x7f0400dc;
        public static final int notification_template_big_media = 0x7f0400dd;
        public static final int notification_template_big_media_custom = 0x7f0400de;
        public static final int notification_template_big_media_narrow = 0x7f0400df;
        public static final int notification_template_big_media_narrow_custom = 0x7f0400e0;
        public static final int notification_template_custom_big = 0x7f0400e1;
        public static final int notification_template_icon_group = 0x7f0400e2;
        public static final int notification_template_lines_media = 0x7f0400e3;
        public static final int notification_template_media = 0x7f0400e4;
        public static final int notification_template_media_custom = 0x7f0400e5;
        public static final int notification_template_part_chronometer = 0x7f0400e6;
        public static final int notification_template_part_time = 0x7f0400e7;
    }

    public static final class string {
        public static final int httplib_name = 0x7f08008e;
        public static final int status_bar_notification_info_overflow = 0x7f080014;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 0x7f0a0095;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f0a0096;
        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f0a0097;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0a012e;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f0a012f;
        public static final int TextAppearance_Compat_Notification_Media = 0x7f0a0098;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f0a0099;
        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f0a009a;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f0a009b;
        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f0a009c;
        public static final int ToastCompat = 0x7f0a0149;
        public static final int ToastCompat_Animation = 0x7f0a014a;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f0a009d;
        public static final int Widget_Compat_NotificationActionText = 0x7f0a009e;
    }

    public static final class styleable {
        public static final int[] FontFamily = {0x7f0100c9, 0x7f0100ca, 0x7f0100cb, 0x7f0100cc, 0x7f0100cd, 0x7f0100ce};
        public static final int[] FontFamilyFont = {0x7f0100cf, 0x7f0100d0, 0x7f0100d1};
        public static final int FontFamilyFont_font = 1;
        public static final int FontFamilyFont_fontStyle = 0;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
    }
}
