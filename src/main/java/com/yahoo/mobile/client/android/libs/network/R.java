package com.yahoo.mobile.client.android.libs.network;

public final class R {
    public static final class xml {
        public static final int ylibconfig_yapps = 2131034116;
    }
    
    public static final class style {
        public static final int HavHeaderTitleBaseStyle = 2131165185;
        public static final int NavHeaderLeftTitleImageStyle = 2131165189;
        public static final int NavHeaderTitleHighlightedStyle = 2131165187;
        public static final int NavHeaderTitleImageStyle = 2131165188;
        public static final int NavHeaderTitleStyle = 2131165186;
        public static final int RightNavButtonStyle = 2131165184;
    }
    
    public static final class string {
        public static final int app_name = 2131230721;
        public static final int app_not_available = 2131230729;
        public static final int cancel = 2131230720;
        public static final int copy_message_error_toast = 2131230747;
        public static final int copy_message_success_toast = 2131230746;
        public static final int day_1 = 2131230738;
        public static final int day_n = 2131230739;
        public static final int download_app = 2131230724;
        public static final int download_app_generic_partner = 2131230725;
        public static final int duration_format_hours_no_trans = 2131230730;
        public static final int duration_format_minutes_no_trans = 2131230731;
        public static final int duration_format_seconds_no_trans = 2131230732;
        public static final int edit = 2131230723;
        public static final int hr_1 = 2131230740;
        public static final int hr_n = 2131230741;
        public static final int loading = 2131230722;
        public static final int min_1 = 2131230742;
        public static final int min_n = 2131230743;
        public static final int month_1 = 2131230736;
        public static final int month_n = 2131230737;
        public static final int network_unavailable_error = 2131230751;
        public static final int no = 2131230728;
        public static final int no_google_play_dialog_message = 2131230749;
        public static final int no_google_play_dialog_title = 2131230748;
        public static final int no_handling_application_toast = 2131230750;
        public static final int ok = 2131230726;
        public static final int sec_1 = 2131230744;
        public static final int sec_n = 2131230745;
        public static final int short_time_format_no_trans = 2131230733;
        public static final int ssl_generic_error = 2131230753;
        public static final int ssl_hostname_no_match_error = 2131230754;
        public static final int ssl_peer_unverified_error = 2131230752;
        public static final int ssl_routing_error = 2131230755;
        public static final int year_1 = 2131230734;
        public static final int year_n = 2131230735;
        public static final int yes = 2131230727;
    }
    
    public static final class layout {
        public static final int share_activity_header = 2130903110;
        public static final int share_activity_header_rightnav_only = 2130903111;
    }
    
    public static final class id {
        public static final int HeaderRoot = 2131624266;
        public static final int headerImage = 2131624273;
        public static final int headerImageLeft = 2131624269;
        public static final int headerSubTitle = 2131624272;
        public static final int headerTitle = 2131624271;
        public static final int leftCancelButton = 2131624268;
        public static final int leftNavButton = 2131624267;
        public static final int rightCancelButton = 2131624276;
        public static final int rightNavButton = 2131624275;
        public static final int spinner = 2131624274;
        public static final int titleSubtitle = 2131624270;
    }
    
    public static final class drawable {
        public static final int back_arrow = 2130837558;
        public static final int ic_launcher = 2130837595;
        public static final int icon = 2130837599;
        public static final int nav_back = 2130837619;
        public static final int nav_back_resource = 2130837620;
        public static final int nav_btn = 2130837621;
        public static final int nav_btn_cancel = 2130837622;
        public static final int nav_btn_cancel_focus = 2130837623;
        public static final int nav_btn_cancel_pressed = 2130837624;
        public static final int nav_btn_cancel_selector = 2130837625;
        public static final int nav_btn_focus = 2130837626;
        public static final int nav_btn_pressed = 2130837627;
        public static final int nav_btn_selector = 2130837628;
    }
    
    public static final class color {
        public static final int almost_fully_transparent_background = 2131099658;
        public static final int black = 2131099653;
        public static final int blue = 2131099650;
        public static final int gray = 2131099654;
        public static final int green = 2131099651;
        public static final int label_txt_blue = 2131099666;
        public static final int login_background_dark = 2131099668;
        public static final int login_footer_dark = 2131099669;
        public static final int nav_btn_color_selector = 2131099727;
        public static final int nav_text_purple = 2131099665;
        public static final int popup_background_gray = 2131099667;
        public static final int red = 2131099649;
        public static final int screen_background_black = 2131099655;
        public static final int solid_blue = 2131099660;
        public static final int solid_green = 2131099661;
        public static final int solid_orange = 2131099663;
        public static final int solid_red = 2131099659;
        public static final int solid_white = 2131099664;
        public static final int solid_yellow = 2131099662;
        public static final int translucent_background = 2131099656;
        public static final int transparent_background = 2131099657;
        public static final int yapps_purple_accent = 2131099648;
        public static final int yellow = 2131099652;
    }
}
