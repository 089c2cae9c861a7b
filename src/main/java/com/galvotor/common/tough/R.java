package com.galvotor.common.tough;

public final class R {
    private R() {
    }

    public static final class xml {
        public static final int file_paths = 2131623936;
        public static final int gdt_file_path = 2131623937;
        public static final int mtg_provider_paths = 2131623938;
        public static final int network_security_config = 2131623939;
        public static final int share_provider_paths = 2131623940;

        private xml() {
        }
    }

    public static final class styleable {
        public static final int[] Arc = new int[]{2130837504, 2130837505};
        public static final int Arc_ArcColor = 0;
        public static final int Arc_ArcLevel = 1;
        public static final int[] ShimmerLJYFrameLayout = new int[]{2130837550, 2130837559, 2130837566, 2130837621, 2130837622, 2130837634, 2130837635, 2130837660, 2130837714, 2130837715, 2130837716, 2130837717, 2130837718, 2130837726, 2130837771};
        public static final int ShimmerLJYFrameLayout_angle = 0;
        public static final int ShimmerLJYFrameLayout_auto_start = 1;
        public static final int ShimmerLJYFrameLayout_base_alpha = 2;
        public static final int ShimmerLJYFrameLayout_dropoff = 3;
        public static final int ShimmerLJYFrameLayout_duration = 4;
        public static final int ShimmerLJYFrameLayout_fixed_height = 5;
        public static final int ShimmerLJYFrameLayout_fixed_width = 6;
        public static final int ShimmerLJYFrameLayout_intensity = 7;
        public static final int ShimmerLJYFrameLayout_relative_height = 8;
        public static final int ShimmerLJYFrameLayout_relative_width = 9;
        public static final int ShimmerLJYFrameLayout_repeat_count = 10;
        public static final int ShimmerLJYFrameLayout_repeat_delay = 11;
        public static final int ShimmerLJYFrameLayout_repeat_mode = 12;
        public static final int ShimmerLJYFrameLayout_shape = 13;
        public static final int ShimmerLJYFrameLayout_tilt = 14;
        public static final int[] TBRipple = new int[]{2130837506, 2130837507, 2130837508};
        public static final int TBRipple_TBRippleBackground = 0;
        public static final int TBRipple_TBRippleColor = 1;
        public static final int TBRipple_TBRippleCornerRadius = 2;

        private styleable() {
        }
    }

    public static final class style {
        public static final int Dialog = 2131493026;
        public static final int Dialog_Fullscreen = 2131493027;
        public static final int fulltranspatent = 2131493227;
        public static final int myRatingBar = 2131493228;

        private style() {
        }
    }

    public static final class string {
        public static final int apprater_button_text = 2131427407;
        public static final int apprater_rate_us = 2131427408;
        public static final int apprater_textview1_after = 2131427409;
        public static final int apprater_textview1_before = 2131427410;
        public static final int apprater_textview2 = 2131427411;
        public static final int exit_cancel = 2131427412;
        public static final int exit_more_games = 2131427413;
        public static final int exit_title = 2131427414;
        public static final int exit_yes = 2131427415;
        public static final int fi_no_browser_play = 2131427416;

        private string() {
        }
    }

    public static final class layout {
        public static final int bool_loadingdialog = 2131296285;
        public static final int exit_scene_ad = 2131296286;
        public static final int feed_dialog = 2131296287;
        public static final int grade_dialog = 2131296288;
        public static final int grade_dialog_new = 2131296289;
        public static final int interstitial_normal_l = 2131296290;
        public static final int interstitial_normal_l_native = 2131296291;
        public static final int interstitial_normal_p = 2131296292;
        public static final int interstitial_normal_p_native = 2131296293;
        public static final int interstitial_screen_l = 2131296294;
        public static final int interstitial_screen_l_native = 2131296295;
        public static final int interstitial_screen_p = 2131296296;
        public static final int interstitial_screen_p_native = 2131296297;
        public static final int promo_interstitial_activity = 2131296313;
        public static final int promo_video_layout = 2131296314;
        public static final int sf_notification = 2131296318;
        public static final int sf_notification_image = 2131296319;
        public static final int toast_layout = 2131296321;

        private layout() {
        }
    }

    public static final class id {
        public static final int ad_corner_image = 2131165210;
        public static final int ad_desc = 2131165211;
        public static final int ad_icon = 2131165212;
        public static final int ad_title = 2131165213;
        public static final int blur_bg = 2131165233;
        public static final int btn_send = 2131165235;
        public static final int button = 2131165236;
        public static final int cancel = 2131165238;
        public static final int close = 2131165248;
        public static final int container = 2131165250;
        public static final int content_layout = 2131165253;
        public static final int cw_0 = 2131165256;
        public static final int cw_180 = 2131165257;
        public static final int cw_270 = 2131165258;
        public static final int cw_90 = 2131165259;
        public static final int desc = 2131165262;
        public static final int dl_relative_layout = 2131165264;
        public static final int edit_content = 2131165265;
        public static final int edit_email = 2131165266;
        public static final int edit_name = 2131165267;
        public static final int encourage_button = 2131165269;
        public static final int exit = 2131165272;
        public static final int exit_close = 2131165273;
        public static final int frame_container = 2131165280;
        public static final int hand_image = 2131165282;
        public static final int icon = 2131165285;
        public static final int image = 2131165288;
        public static final int img_close = 2131165289;
        public static final int iv_ad = 2131165293;
        public static final int iv_close = 2131165294;
        public static final int iv_is_action = 2131165295;
        public static final int iv_is_bg = 2131165296;
        public static final int linear = 2131165300;
        public static final int main_container = 2131165303;
        public static final int media_layout = 2131165305;
        public static final int media_view = 2131165306;
        public static final int more_games = 2131165309;
        public static final int pool_loading_des = 2131165318;
        public static final int pool_loading_dots = 2131165319;
        public static final int radial = 2131165322;
        public static final int ratingBar = 2131165324;
        public static final int ratingBar_animation_yellow = 2131165325;
        public static final int ratingbar_content = 2131165326;
        public static final int restart = 2131165328;
        public static final int reverse = 2131165329;
        public static final int rl_btn_line = 2131165333;
        public static final int rl_parent = 2131165334;
        public static final int star1 = 2131165360;
        public static final int star2 = 2131165361;
        public static final int star3 = 2131165362;
        public static final int star4 = 2131165363;
        public static final int star5 = 2131165364;
        public static final int star_layout = 2131165365;
        public static final int textview1 = 2131165378;
        public static final int textview2 = 2131165379;
        public static final int title = 2131165381;
        public static final int toast_message = 2131165384;
        public static final int tv_action = 2131165528;
        public static final int tv_des = 2131165529;
        public static final int tv_title = 2131165530;
        public static final int x_line = 2131165536;

        private id() {
        }
    }

    public static final class drawable {
        public static final int apprater_board = 2131099738;
        public static final int apprater_button_yellow = 2131099739;
        public static final int bool_dots_1 = 2131099740;
        public static final int bool_dots_10 = 2131099741;
        public static final int bool_dots_2 = 2131099742;
        public static final int bool_dots_3 = 2131099743;
        public static final int bool_dots_4 = 2131099744;
        public static final int bool_dots_5 = 2131099745;
        public static final int bool_dots_6 = 2131099746;
        public static final int bool_dots_7 = 2131099747;
        public static final int bool_dots_8 = 2131099748;
        public static final int bool_dots_9 = 2131099749;
        public static final int btn_dl_close = 2131099750;
        public static final int close_dark = 2131099751;
        public static final int close_light = 2131099752;
        public static final int defualt_notification_icon = 2131099753;
        public static final int exit_btn_bg = 2131099754;
        public static final int exit_btn_more_games_bg = 2131099755;
        public static final int exit_close_n = 2131099756;
        public static final int exit_close_p = 2131099757;
        public static final int exit_close_selector = 2131099758;
        public static final int fi_icon_bg = 2131099759;
        public static final int fi_image_bg = 2131099760;
        public static final int grade_button = 2131099785;
        public static final int grade_close = 2131099786;
        public static final int grade_hand = 2131099787;
        public static final int grade_ratingstars = 2131099788;
        public static final int grade_shape_corner = 2131099789;
        public static final int grade_star_empty = 2131099790;
        public static final int grade_star_full = 2131099791;
        public static final int icon_carry_sf = 2131099793;
        public static final int interstitial_callaction_bg = 2131099794;
        public static final int interstitial_callaction_normal_bg = 2131099795;
        public static final int interstitial_callaction_pressed_bg = 2131099796;
        public static final int interstitial_callaction_rect_bg = 2131099797;
        public static final int interstitial_callaction_rect_normal_bg = 2131099798;
        public static final int interstitial_callaction_rect_pressed_bg = 2131099799;
        public static final int interstitial_container_bg = 2131099800;
        public static final int main_interstitial_image_border_bg = 2131099801;
        public static final int pool_dots = 2131099814;
        public static final int promo_video_bg = 2131099815;
        public static final int promo_video_button_bg = 2131099816;
        public static final int red_point = 2131099817;
        public static final int sf = 2131099819;
        public static final int star_empty = 2131099821;
        public static final int star_full = 2131099822;
        public static final int star_half = 2131099823;
        public static final int toast_bg = 2131099824;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int dl_is_bg_padding_left_right = 2131034196;
        public static final int dl_is_bg_padding_top_bottom = 2131034197;
        public static final int dl_is_btn_close_margin_right = 2131034198;
        public static final int dl_is_btn_close_width = 2131034199;
        public static final int dl_is_btn_height = 2131034200;
        public static final int dl_is_btn_margin_bottom = 2131034201;
        public static final int dl_is_btn_width = 2131034202;
        public static final int dl_vd_btn_padding_bottom = 2131034203;
        public static final int dl_vd_btn_padding_left = 2131034204;
        public static final int dl_vd_btn_padding_right = 2131034205;
        public static final int dl_vd_btn_padding_top = 2131034206;
        public static final int dl_vd_btn_size = 2131034207;
        public static final int dl_vd_linear_padding_left = 2131034208;
        public static final int dl_vd_linear_padding_right = 2131034209;
        public static final int dl_vd_parent_height = 2131034210;
        public static final int dl_vd_parent_padding_top = 2131034211;
        public static final int dl_vd_parent_width = 2131034212;
        public static final int dl_vd_sf_margin_left = 2131034213;
        public static final int dl_vd_title_size = 2131034214;
        public static final int dl_vd_width = 2131034215;
        public static final int exit_btn_height = 2131034216;
        public static final int exit_btn_width = 2131034217;
        public static final int exit_close_size = 2131034218;
        public static final int exit_image_width = 2131034219;
        public static final int exit_layout_margin = 2131034220;
        public static final int exit_more_game_btn_width = 2131034221;
        public static final int exit_text_size_btn = 2131034222;
        public static final int exit_title_text_size = 2131034223;
        public static final int fi_zc_loading_des_text_size = 2131034227;
        public static final int interstitial_action_height_big = 2131034235;
        public static final int interstitial_action_height_normal = 2131034236;
        public static final int interstitial_close_size = 2131034237;
        public static final int interstitial_land_media_content_height = 2131034238;
        public static final int interstitial_normal_card_x_line_length = 2131034239;
        public static final int interstitial_normal_land_card_btn_margin = 2131034240;
        public static final int interstitial_normal_land_card_btn_max_width = 2131034241;
        public static final int interstitial_normal_land_card_content_height = 2131034242;
        public static final int interstitial_normal_land_card_land_margin = 2131034243;
        public static final int interstitial_normal_land_card_land_margin_negative = 2131034244;
        public static final int interstitial_normal_land_card_min_width = 2131034245;
        public static final int interstitial_normal_land_card_port_margin = 2131034246;
        public static final int interstitial_normal_land_card_x_line_margin_top = 2131034247;
        public static final int interstitial_normal_land_card_x_margin_top = 2131034248;
        public static final int interstitial_normal_port_card_content_margin = 2131034249;
        public static final int interstitial_normal_port_card_icon_size = 2131034250;
        public static final int interstitial_normal_port_card_margin = 2131034251;
        public static final int interstitial_normal_port_card_padding = 2131034252;
        public static final int interstitial_normal_port_card_x_line_margin_end = 2131034253;
        public static final int interstitial_normal_port_card_x_margin_end = 2131034254;
        public static final int interstitial_screen_land_btn_max_width = 2131034255;
        public static final int interstitial_screen_land_btn_padding = 2131034256;
        public static final int interstitial_screen_land_close_margin = 2131034257;
        public static final int interstitial_screen_land_content_height = 2131034258;
        public static final int interstitial_screen_land_content_padding = 2131034259;
        public static final int interstitial_screen_land_icon_margin = 2131034260;
        public static final int interstitial_screen_land_icon_size = 2131034261;
        public static final int interstitial_screen_port_content_margin = 2131034262;
        public static final int interstitial_screen_port_icon_size = 2131034263;
        public static final int interstitial_screen_port_star_margin = 2131034264;
        public static final int interstitial_screen_port_star_size = 2131034265;
        public static final int interstitial_text_size_btn = 2131034266;
        public static final int interstitial_text_size_desc = 2131034267;
        public static final int interstitial_text_size_title = 2131034268;

        private dimen() {
        }
    }

    public static final class color {
        public static final int dl_is_bg_color = 2130968631;
        public static final int dl_vd_btn_color = 2130968632;
        public static final int dl_vd_title_color = 2130968633;
        public static final int exit_text_color_white = 2130968636;
        public static final int exit_translucent_bg = 2130968637;
        public static final int fi_offer_wall2_bg_color = 2130968638;
        public static final int fi_pool_loading_des_text_color = 2130968639;
        public static final int fi_pool_loading_mask_color = 2130968640;
        public static final int interstitial_content_translucent_bg = 2130968645;
        public static final int interstitial_port_screen_bg = 2130968646;
        public static final int interstitial_text_color_black = 2130968647;
        public static final int interstitial_text_color_grey = 2130968648;
        public static final int interstitial_text_color_white = 2130968649;
        public static final int interstitial_translucent_bg = 2130968650;
        public static final int translucent = 2130968688;

        private color() {
        }
    }

    public static final class attr {
        public static final int ArcColor = 2130837504;
        public static final int ArcLevel = 2130837505;
        public static final int TBRippleBackground = 2130837506;
        public static final int TBRippleColor = 2130837507;
        public static final int TBRippleCornerRadius = 2130837508;
        public static final int angle = 2130837550;
        public static final int auto_start = 2130837559;
        public static final int base_alpha = 2130837566;
        public static final int dropoff = 2130837621;
        public static final int duration = 2130837622;
        public static final int fixed_height = 2130837634;
        public static final int fixed_width = 2130837635;
        public static final int intensity = 2130837660;
        public static final int relative_height = 2130837714;
        public static final int relative_width = 2130837715;
        public static final int repeat_count = 2130837716;
        public static final int repeat_delay = 2130837717;
        public static final int repeat_mode = 2130837718;
        public static final int shape = 2130837726;
        public static final int tilt = 2130837771;

        private attr() {
        }
    }
}
