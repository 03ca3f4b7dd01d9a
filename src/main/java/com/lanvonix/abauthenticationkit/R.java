package com.lanvonix.abauthenticationkit;

public final class R {
    public static final class id {
        public static final int activity_base_tv_left = 2131624078;
        public static final int activity_ll_top_bar_container = 2131624076;
        public static final int activity_lay_left = 2131624077;
        public static final int activity_tv_center = 2131624079;
        public static final int rl_content = 2131624080;
        public static final int rl_top_bg = 2131624081;
        public static final int activity_register_inputgroup = 2131624082;
        public static final int activity_register_ll_username_input_container = 2131624083;
        public static final int activity_register_et_input_real_name = 2131624084;
        public static final int activity_sign_in_iv_clear_real_name = 2131624085;
        public static final int activity_register_iv_real_name_divider_line = 2131624086;
        public static final int activity_register_ll_id_card_input_container = 2131624087;
        public static final int activity_register_et_input_id_card = 2131624088;
        public static final int activity_sign_in_iv_clear_id_card = 2131624089;
        public static final int activity_register_iv_id_card_divider_line = 2131624090;
        public static final int activity_register_bt_action = 2131624091;
        public static final int activity_register_rl_id_card_container = 2131624092;
        public static final int activity_register_id_card_keyboard_view_container = 2131624093;
    }

    public static final class string {
        public static final int id_card_select_character = 2131230863;
        public static final int app_register_real_name_title = 2131230820;
        public static final int app_register_real_name_hint_title = 2131230819;
        public static final int app_register_id_card_hint_title = 2131230818;
        public static final int sdk_initialize_real_name_fail_title = 2131231695;
        public static final int app_name = 2131230817;
    }

    public static final class mipmap {
        public static final int lanvonix_clear_content_icon = 2130903042;
        public static final int lanvonix_btn_login_disable = 2130903040;
        public static final int lanvonix_btn_login_enable = 2130903041;
        public static final int lanvonix_icon_back = 2130903048;
        public static final int lanvonix_id_card_delete_icon = 2130903049;
        public static final int lanvonix_register_auth_name = 2130903053;
    }

    public static final class integer {
        public static final int max_realname_length = 2131689478;
        public static final int max_id_card_length = 2131689477;
    }

    public static final class layout {
        public static final int activity_lanvonix_auth = 2130968605;
    }

    public static final class xml {
        public static final int keyboard = 2131099648;
        public static final int network_security_config = 2131099649;
    }

    public static final class dimen {
        public static final int size_05dp = 2131296408;
        public static final int size_100dp = 2131296409;
        public static final int size_102dp = 2131296410;
        public static final int size_103dp = 2131296411;
        public static final int size_10dp = 2131296412;
        public static final int size_110dp = 2131296413;
        public static final int size_114dp = 2131296414;
        public static final int size_11dp = 2131296415;
        public static final int size_120dp = 2131296416;
        public static final int size_12dp = 2131296417;
        public static final int size_13dp = 2131296418;
        public static final int size_140dp = 2131296419;
        public static final int size_14dp = 2131296420;
        public static final int size_154dp = 2131296421;
        public static final int size_15dp = 2131296422;
        public static final int size_16dp = 2131296423;
        public static final int size_170dp = 2131296424;
        public static final int size_17dp = 2131296425;
        public static final int size_180dp = 2131296426;
        public static final int size_18dp = 2131296427;
        public static final int size_19dp = 2131296428;
        public static final int size_1dp = 2131296429;
        public static final int size_20dp = 2131296430;
        public static final int size_21dp = 2131296431;
        public static final int size_22dp = 2131296432;
        public static final int size_24dp = 2131296433;
        public static final int size_25dp = 2131296434;
        public static final int size_28dp = 2131296435;
        public static final int size_29dp = 2131296436;
        public static final int size_2dp = 2131296437;
        public static final int size_30dp = 2131296438;
        public static final int size_31dp = 2131296439;
        public static final int size_32dp = 2131296440;
        public static final int size_33dp = 2131296441;
        public static final int size_34dp = 2131296442;
        public static final int size_35dp = 2131296443;
        public static final int size_3dp = 2131296444;
        public static final int size_40dp = 2131296445;
        public static final int size_45dp = 2131296446;
        public static final int size_48dp = 2131296447;
        public static final int size_49dp = 2131296448;
        public static final int size_4dp = 2131296449;
        public static final int size_50dp = 2131296450;
        public static final int size_52dp = 2131296451;
        public static final int size_55dp = 2131296452;
        public static final int size_58_5dp = 2131296453;
        public static final int size_58dp = 2131296454;
        public static final int size_5dp = 2131296455;
        public static final int size_60dp = 2131296456;
        public static final int size_62dp = 2131296457;
        public static final int size_64dp = 2131296458;
        public static final int size_6dp = 2131296459;
        public static final int size_70dp = 2131296460;
        public static final int size_75dp = 2131296461;
        public static final int size_7dp = 2131296462;
        public static final int size_80dp = 2131296463;
        public static final int size_85dp = 2131296464;
        public static final int size_8dp = 2131296465;
        public static final int size_90dp = 2131296466;
        public static final int size_96dp = 2131296467;
        public static final int size_9dp = 2131296468;
    }

    public static final class color {
        public static final int colorPrimary = 2131492889;
        public static final int colorPrimaryDark = 2131492890;
        public static final int colorAccent = 2131492888;
        public static final int font_color_transparent = 2131492914;
        public static final int font_color_ffffff = 2131492913;
        public static final int font_color_F13D44 = 2131492910;
        public static final int font_color_D6D6D6 = 2131492907;
        public static final int font_color_999999 = 2131492906;
        public static final int font_color_333333 = 2131492904;
        public static final int font_color_000000 = 2131492903;
    }

    public static final class drawable {
        public static final int lanvonix_img_keyboard_pressed = 2130837590;
        public static final int lanvonix_selector_keyboard_view_background = 2130837606;
        public static final int lanvonix_img_keyboard_normal = 2130837589;
    }

    public static final class anim {
        public static final int lanvonix_slide_out_bottom = 2131034126;
        public static final int lanvonix_slide_in_bottom = 2131034125;
    }
}
