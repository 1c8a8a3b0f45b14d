package com.zenlelor.drm;

public final class R {
    public static final class dimen {
        public static final int continue_menu_buttons_y = 2131361858;
        public static final int continue_menu_remaining_y = 2131361859;
        public static final int continue_menu_text_y = 2131361860;
        public static final int controls_menu_arrows_bottom_padding = 2131361861;
        public static final int controls_menu_arrows_height = 2131361862;
        public static final int controls_menu_arrows_width = 2131361863;
        public static final int controls_menu_arrows_y = 2131361864;
        public static final int controls_menu_buttons_y = 2131361865;
        public static final int controls_menu_name_bottom_padding = 2131361866;
        public static final int controls_menu_padding = 2131361867;
        public static final int controls_menu_text_height = 2131361868;
        public static final int controls_menu_text_y = 2131361869;
        public static final int demo_time_side_padding = 2131361870;
        public static final int demo_time_up_anim_height = 2131361871;
        public static final int gamescreen_hud_height = 2131361874;
        public static final int gamescreen_hud_y = 2131361875;
        public static final int generic_menu_okay_button_y = 2131361876;
        public static final int generic_menu_okay_button_y_i800 = 2131361877;
        public static final int gfont_en_font_h = 2131361878;
        public static final int gfont_title_font_h = 2131361879;
        public static final int gfont_ui_icon_h = 2131361880;
        public static final int help_menu_height = 2131361881;
        public static final int help_menu_height_i800 = 2131361882;
        public static final int help_menu_width = 2131361883;
        public static final int help_menu_width_i800 = 2131361884;
        public static final int help_menu_y = 2131361885;
        public static final int help_text_size = 2131361886;
        public static final int high_score_back_button_y = 2131361887;
        public static final int high_score_easy_y = 2131361888;
        public static final int high_score_menu_easy_y = 2131361889;
        public static final int high_score_menu_normal_y = 2131361890;
        public static final int high_score_menu_original_y = 2131361891;
        public static final int high_score_normal_y = 2131361892;
        public static final int high_score_original_y = 2131361893;
        public static final int high_score_padding = 2131361894;
        public static final int high_score_title_y = 2131361895;
        public static final int high_score_top_padding = 2131361896;
        public static final int loading_bar_height = 2131361897;
        public static final int loading_bar_padding = 2131361898;
        public static final int loading_bar_width = 2131361899;
        public static final int loading_bar_y = 2131361900;
        public static final int menu_bottom_padding = 2131361901;
        public static final int menu_bottom_padding_i800 = 2131361902;
        public static final int menu_button_height = 2131361903;
        public static final int menu_button_height_i800 = 2131361904;
        public static final int menu_button_width = 2131361905;
        public static final int menu_button_width_i800 = 2131361906;
        public static final int menu_item_padding = 2131361907;
        public static final int menu_layout_y = 2131361908;
        public static final int menu_padding = 2131361909;
        public static final int menu_side_padding = 2131361910;
        public static final int menu_title_padding = 2131361911;
        public static final int menu_title_padding_i800 = 2131361912;
        public static final int menu_title_width = 2131361913;
        public static final int menu_title_y = 2131361914;
        public static final int menu_title_y_i800 = 2131361915;
        public static final int menu_top_padding = 2131361916;
        public static final int menu_top_padding_i800 = 2131361917;
        public static final int sound_prompt_buttons_y = 2131361918;
        public static final int sound_prompt_menu_text_y = 2131361919;
        public static final int sound_prompt_menu_text_y_2 = 2131361920;
        public static final int titlescreen_flipper = 2131361921;
        public static final int victory_menu_buttons_y = 2131361922;
        public static final int victory_menu_text_y_1 = 2131361923;
        public static final int victory_menu_text_y_2 = 2131361924;
        public static final int victory_menu_text_y_3 = 2131361925;
    }
    
    public static final class id {
        public static final int Button02 = 2131558566;
        public static final int bn_error = 2131558506;
        public static final int drm_menu_text = 2131558527;
        public static final int exit_button = 2131558508;
        public static final int progress_bar = 2131558528;
        public static final int retry_button = 2131558507;
        public static final int retry_text = 2131558509;
    }
    
    public static final class layout {
        public static final int bn_retry_fail = 2130903062;
        public static final int bn_retry_no_net = 2130903063;
        public static final int buyscreen = 2130903065;
        public static final int drmmenu = 2130903069;
        public static final int vcastdrm = 2130903093;
    }
    
    public static final class string {
        public static final int bn_drm_error = 2131165259;
        public static final int connect_error = 2131165260;
        public static final int drm_bn_retry = 2131165261;
        public static final int drm_network_error = 2131165262;
        public static final int drm_retry = 2131165263;
        public static final int drm_validating = 2131165264;
        public static final int license_error = 2131165265;
        public static final int license_no_purchased = 2131165266;
        public static final int license_not_found = 2131165267;
        public static final int vcast_not_installed = 2131165268;
    }
    
    public static final class xml {
        public static final int build = 2131034112;
        public static final int settings = 2131034113;
    }
}
