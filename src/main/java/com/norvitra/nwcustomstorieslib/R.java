package com.norvitra.nwcustomstorieslib;

public final class R {
    public static final class dimen {
        public static final int com_facebook_likeboxcountview_border_radius = 0x7f0a002f;
        public static final int com_facebook_likeboxcountview_border_width = 0x7f0a0030;
        public static final int com_facebook_likeboxcountview_caret_height = 0x7f0a0031;
        public static final int com_facebook_likeboxcountview_caret_width = 0x7f0a0032;
        public static final int com_facebook_likeboxcountview_text_padding = 0x7f0a0033;
        public static final int com_facebook_likeboxcountview_text_size = 0x7f0a0034;
        public static final int com_facebook_likeview_edge_padding = 0x7f0a0035;
        public static final int com_facebook_likeview_internal_padding = 0x7f0a0036;
        public static final int com_facebook_likeview_text_size = 0x7f0a0037;
        public static final int com_facebook_profilepictureview_preset_size_large = 0x7f0a0038;
        public static final int com_facebook_profilepictureview_preset_size_normal = 0x7f0a0039;
        public static final int com_facebook_profilepictureview_preset_size_small = 0x7f0a003a;
        public static final int com_facebook_share_button_compound_drawable_padding = 0x7f0a003b;
        public static final int com_facebook_share_button_padding_bottom = 0x7f0a003c;
        public static final int com_facebook_share_button_padding_left = 0x7f0a003d;
        public static final int com_facebook_share_button_padding_right = 0x7f0a003e;
        public static final int com_facebook_share_button_padding_top = 0x7f0a003f;
        public static final int com_facebook_share_button_text_size = 0x7f0a0040;
        public static final int com_facebook_tooltip_horizontal_padding = 0x7f0a0041;
    }

    public static final class layout {
        public static final int com_facebook_activity_layout = 0x7f03001a;
        public static final int com_facebook_login_fragment = 0x7f03001b;
        public static final int com_facebook_tooltip_bubble = 0x7f03001c;
        public static final int messenger_button_send_blue_large = 0x7f03001f;
        public static final int messenger_button_send_blue_round = 0x7f030020;
        public static final int messenger_button_send_blue_small = 0x7f030021;
        public static final int messenger_button_send_white_large = 0x7f030022;
        public static final int messenger_button_send_white_round = 0x7f030023;
        public static final int messenger_button_send_white_small = 0x7f030024;
    }

    public static final class drawable {
        public static final int com_facebook_button_background = 0x7f02003c;
        public static final int com_facebook_button_icon = 0x7f02003d;
        public static final int com_facebook_button_like_background = 0x7f02003e;
        public static final int com_facebook_button_like_icon_selected = 0x7f02003f;
        public static final int com_facebook_button_login_silver_background = 0x7f020040;
        public static final int com_facebook_button_send_background = 0x7f020041;
        public static final int com_facebook_button_send_icon = 0x7f020042;
        public static final int com_facebook_close = 0x7f020043;
        public static final int com_facebook_profile_picture_blank_portrait = 0x7f020044;
        public static final int com_facebook_profile_picture_blank_square = 0x7f020045;
        public static final int com_facebook_tooltip_black_background = 0x7f020046;
        public static final int com_facebook_tooltip_black_bottomnub = 0x7f020047;
        public static final int com_facebook_tooltip_black_topnub = 0x7f020048;
        public static final int com_facebook_tooltip_black_xout = 0x7f020049;
        public static final int com_facebook_tooltip_blue_background = 0x7f02004a;
        public static final int com_facebook_tooltip_blue_bottomnub = 0x7f02004b;
        public static final int com_facebook_tooltip_blue_topnub = 0x7f02004c;
        public static final int com_facebook_tooltip_blue_xout = 0x7f02004d;
        public static final int ic_launcher = 0x7f020070;
        public static final int messenger_bubble_large_blue = 0x7f020084;
        public static final int messenger_bubble_large_white = 0x7f020085;
        public static final int messenger_bubble_small_blue = 0x7f020086;
        public static final int messenger_bubble_small_white = 0x7f020087;
        public static final int messenger_button_blue_bg_round = 0x7f020088;
        public static final int messenger_button_blue_bg_selector = 0x7f020089;
        public static final int messenger_button_send_round_shadow = 0x7f02008a;
        public static final int messenger_button_white_bg_round = 0x7f02008b;
        public static final int messenger_button_white_bg_selector = 0x7f02008c;
    }

    public static final class attr {
        public static final int com_facebook_auxiliary_view_position = 0x7f0100db;
        public static final int com_facebook_confirm_logout = 0x7f0100dd;
        public static final int com_facebook_foreground_color = 0x7f0100d7;
        public static final int com_facebook_horizontal_alignment = 0x7f0100dc;
        public static final int com_facebook_is_cropped = 0x7f0100e2;
        public static final int com_facebook_login_text = 0x7f0100de;
        public static final int com_facebook_logout_text = 0x7f0100df;
        public static final int com_facebook_object_id = 0x7f0100d8;
        public static final int com_facebook_object_type = 0x7f0100d9;
        public static final int com_facebook_preset_size = 0x7f0100e1;
        public static final int com_facebook_style = 0x7f0100da;
        public static final int com_facebook_tooltip_mode = 0x7f0100e0;
    }

    public static final class style {
        public static final int AppBaseTheme = 0x7f080003;
        public static final int AppTheme = 0x7f08006d;
        public static final int MessengerButton = 0x7f080087;
        public static final int MessengerButtonText = 0x7f08008e;
        public static final int MessengerButtonText_Blue = 0x7f08008f;
        public static final int MessengerButtonText_Blue_Large = 0x7f080090;
        public static final int MessengerButtonText_Blue_Small = 0x7f080091;
        public static final int MessengerButtonText_White = 0x7f080092;
        public static final int MessengerButtonText_White_Large = 0x7f080093;
        public static final int MessengerButtonText_White_Small = 0x7f080094;
        public static final int MessengerButton_Blue = 0x7f080088;
        public static final int MessengerButton_Blue_Large = 0x7f080089;
        public static final int MessengerButton_Blue_Small = 0x7f08008a;
        public static final int MessengerButton_White = 0x7f08008b;
        public static final int MessengerButton_White_Large = 0x7f08008c;
        public static final int MessengerButton_White_Small = 0x7f08008d;
        public static final int com_facebook_button = 0x7f080112;
        public static final int com_facebook_button_like = 0x7f080113;
        public static final int com_facebook_button_send = 0x7f080114;
        public static final int com_facebook_button_share = 0x7f080115;
        public static final int com_facebook_loginview_default_style = 0x7f080116;
        public static final int com_facebook_loginview_silver_style = 0x7f080117;
        public static final int tooltip_bubble_text = 0x7f08011a;
    }

    public static final class color {
        public static final int com_facebook_blue = 0x7f0c0012;
        public static final int com_facebook_button_background_color = 0x7f0c0013;
        public static final int com_facebook_button_background_color_disabled = 0x7f0c0014;
        public static final int com_facebook_button_background_color_pressed = 0x7f0c0015;
        public static final int com_facebook_button_like_background_color_selected = 0x7f0c0016;
        public static final int com_facebook_button_login_silver_background_color = 0x7f0c0017;
        public static final int com_facebook_button_login_silver_background_color_pressed = 0x7f0c0018;
        public static final int com_facebook_button_send_background_color = 0x7f0c0019;
        public static final int com_facebook_button_send_background_color_pressed = 0x7f0c001a;
        public static final int com_facebook_likeboxcountview_border_color = 0x7f0c001b;
        public static final int com_facebook_likeboxcountview_text_color = 0x7f0c001c;
        public static final int com_facebook_likeview_text_color = 0x7f0c001d;
        public static final int com_facebook_share_button_text_color = 0x7f0c001e;
    }

    public static final class id {
        public static final int automatic = 0x7f0d0041;
        public static final int bottom = 0x7f0d003b;
        public static final int box_count = 0x7f0d0038;
        public static final int button = 0x7f0d0039;
        public static final int center = 0x7f0d003e;
        public static final int com_facebook_body_frame = 0x7f0d007a;
        public static final int com_facebook_button_xout = 0x7f0d007c;
        public static final int com_facebook_fragment_container = 0x7f0d0078;
        public static final int com_facebook_login_activity_progress_bar = 0x7f0d0079;
        public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 0x7f0d007e;
        public static final int com_facebook_tooltip_bubble_view_text_body = 0x7f0d007d;
        public static final int com_facebook_tooltip_bubble_view_top_pointer = 0x7f0d007b;
        public static final int display_always = 0x7f0d0042;
        public static final int inline = 0x7f0d003c;
        public static final int large = 0x7f0d0044;
        public static final int left = 0x7f0d003f;
        public static final int messenger_send_button = 0x7f0d0081;
        public static final int never_display = 0x7f0d0043;
        public static final int normal = 0x7f0d000b;
        public static final int open_graph = 0x7f0d0035;
        public static final int page = 0x7f0d0036;
        public static final int right = 0x7f0d0040;
        public static final int small = 0x7f0d0045;
        public static final int standard = 0x7f0d003a;
        public static final int top = 0x7f0d003d;
        public static final int unknown = 0x7f0d0037;
    }

    public static final class string {
        public static final int com_facebook_image_download_unknown_error = 0x7f070010;
        public static final int com_facebook_internet_permission_error_message = 0x7f070011;
        public static final int com_facebook_internet_permission_error_title = 0x7f070012;
        public static final int com_facebook_like_button_liked = 0x7f070013;
        public static final int com_facebook_like_button_not_liked = 0x7f070014;
        public static final int com_facebook_loading = 0x7f070015;
        public static final int com_facebook_loginview_cancel_action = 0x7f070016;
        public static final int com_facebook_loginview_log_in_button = 0x7f070017;
        public static final int com_facebook_loginview_log_in_button_long = 0x7f070018;
        public static final int com_facebook_loginview_log_out_action = 0x7f070019;
        public static final int com_facebook_loginview_log_out_button = 0x7f07001a;
        public static final int com_facebook_loginview_logged_in_as = 0x7f07001b;
        public static final int com_facebook_loginview_logged_in_using_facebook = 0x7f07001c;
        public static final int com_facebook_send_button_text = 0x7f07001d;
        public static final int com_facebook_share_button_text = 0x7f07001e;
        public static final int com_facebook_tooltip_default = 0x7f07001f;
        public static final int messenger_send_button_text = 0x7f070040;
        public static final int app_name = 0x7f070060;
    }

    public static final class styleable {
        public static final int[] com_facebook_like_view = {0x7f0100d7, 0x7f0100d8, 0x7f0100d9, 0x7f0100da, 0x7f0100db, 0x7f0100dc};
        public static final int com_facebook_like_view_com_facebook_auxiliary_view_position = 4;
        public static final int com_facebook_like_view_com_facebook_foreground_color = 0;
        public static final int com_facebook_like_view_com_facebook_horizontal_alignment = 5;
        public static final int com_facebook_like_view_com_facebook_object_id = 1;
        public static final int com_facebook_like_view_com_facebook_object_type = 2;
        public static final int com_facebook_like_view_com_facebook_style = 3;
        public static final int[] com_facebook_login_view = {0x7f0100dd, 0x7f0100de, 0x7f0100df, 0x7f0100e0};
        public static final int com_facebook_login_view_com_facebook_confirm_logout = 0;
        public static final int com_facebook_login_view_com_facebook_login_text = 1;
        public static final int com_facebook_login_view_com_facebook_logout_text = 2;
        public static final int com_facebook_login_view_com_facebook_tooltip_mode = 3;
        public static final int[] com_facebook_profile_picture_view = {0x7f0100e1, 0x7f0100e2};
        public static final int com_facebook_profile_picture_view_com_facebook_is_cropped = 1;
        public static final int com_facebook_profile_picture_view_com_facebook_preset_size = 0;
    }
}
