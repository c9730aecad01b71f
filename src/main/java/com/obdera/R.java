package com.obdera;

public final class R {
    public static final class color {
        public static final int contents_text = 2131099649;
        public static final int encode_view = 2131099650;
        public static final int even_line = 2131099673;
        public static final int help_button_view = 2131099651;
        public static final int help_view = 2131099652;
        public static final int navy = 2131099648;
        public static final int odd_line = 2131099674;
        public static final int possible_result_points = 2131099653;
        public static final int result_image_border = 2131099654;
        public static final int result_minor_text = 2131099655;
        public static final int result_points = 2131099656;
        public static final int result_text = 2131099657;
        public static final int result_view = 2131099658;
        public static final int sbc_header_text = 2131099659;
        public static final int sbc_header_view = 2131099660;
        public static final int sbc_layout_view = 2131099662;
        public static final int sbc_list_item = 2131099661;
        public static final int sbc_page_number_text = 2131099663;
        public static final int sbc_snippet_text = 2131099664;
        public static final int share_text = 2131099665;
        public static final int share_view = 2131099666;
        public static final int status_text = 2131099668;
        public static final int status_view = 2131099667;
        public static final int transparent = 2131099669;
        public static final int viewfinder_frame = 2131099670;
        public static final int viewfinder_laser = 2131099671;
        public static final int viewfinder_mask = 2131099672;
    }

    public static final class dimen {
        public static final int arrow_margin_left = 2131165185;
        public static final int header_hint_textsize = 2131165187;
        public static final int progress_size = 2131165188;
        public static final int progressbar_margin_left = 2131165184;
        public static final int update_at_textsize = 2131165186;
    }

    public static final class drawable {
        public static final int activity_dailog_bg = 2130837507;
        public static final int btn_button = 2130837614;
        public static final int btn_click = 2130837617;
        public static final int btn_normal = 2130837618;
        public static final int ic_launcher = 2130837685;
        public static final int xlistview_arrow = 2130837969;
    }

    public static final class id {
        public static final int about_app_content = 2131230726;
        public static final int about_app_icon = 2131230723;
        public static final int about_app_name = 2131230724;
        public static final int about_app_version = 2131230725;
        public static final int activity_dailog_btm_re = 2131230903;
        public static final int activity_dailog_cancel = 2131230905;
        public static final int activity_dailog_download = 2131230904;
        public static final int activity_dailog_fill_re = 2131230900;
        public static final int activity_dailog_msg = 2131230902;
        public static final int activity_dailog_title = 2131230901;
        public static final int auto_focus = 2131230731;
        public static final int backButton = 2131230745;
        public static final int decode = 2131230732;
        public static final int decode_failed = 2131230733;
        public static final int decode_succeeded = 2131230734;
        public static final int encode_failed = 2131230735;
        public static final int encode_succeeded = 2131230736;
        public static final int feedback_btn_commit = 2131230729;
        public static final int feedback_contact = 2131230728;
        public static final int feedback_content = 2131230727;
        public static final int launch_product_query = 2131230737;
        public static final int leftButton = 2131230720;
        public static final int msg_textView = 2131231168;
        public static final int nextButton = 2131230751;
        public static final int notify_imageView = 2131231166;
        public static final int notify_progressBar = 2131231165;
        public static final int notify_textView = 2131231167;
        public static final int playButton = 2131230750;
        public static final int player_txt_biger = 2131230743;
        public static final int player_txt_smaller = 2131230744;
        public static final int preview_view = 2131230889;
        public static final int previousButton = 2131230749;
        public static final int progressTextView = 2131230748;
        public static final int quit = 2131230738;
        public static final int restart_preview = 2131230739;
        public static final int return_scan_result = 2131230740;
        public static final int rightButton = 2131230721;
        public static final int search_book_contents_failed = 2131230741;
        public static final int search_book_contents_succeeded = 2131230742;
        public static final int showToolButton = 2131230752;
        public static final int speedButton = 2131230753;
        public static final int titleTextView = 2131230746;
        public static final int titlebarTextView = 2131230722;
        public static final int trackSeekbar = 2131230747;
        public static final int viewfinder_view = 2131230890;
        public static final int webview = 2131230730;
        public static final int xlistview_footer_content = 2131231290;
        public static final int xlistview_footer_hint_textview = 2131231293;
        public static final int xlistview_footer_progressbar = 2131231291;
        public static final int xlistview_header_content = 2131231296;
        public static final int xlistview_header_hint_textview = 2131231301;
        public static final int xlistview_header_text = 2131231297;
        public static final int xlistview_header_time = 2131231302;
    }

    public static final class layout {
        public static final int activity_camera = 2130903056;
        public static final int activity_capture = 2130903057;
        public static final int activity_dailog_layout = 2130903063;
        public static final int notifi_layout = 2130903119;
        public static final int xlistview_footer = 2130903139;
        public static final int xlistview_header = 2130903140;
    }

    public static final class raw {
        public static final int androidpn = 2131034113;
        public static final int beep = 2131034114;
    }

    public static final class string {
        public static final int about_error_not_found_file = 2131296283;
        public static final int about_title = 2131296282;
        public static final int cancel = 2131296281;
        public static final int feedback_error = 2131296285;
        public static final int feedback_success = 2131296286;
        public static final int feedback_title = 2131296284;
        public static final int generic_error = 2131296279;
        public static final int generic_server_down = 2131296278;
        public static final int global_error_params = 2131296272;
        public static final int global_no_space = 2131296275;
        public static final int global_please_insert_sdcard = 2131296274;
        public static final int global_please_use_wifi = 2131296273;
        public static final int global_uploading = 2131296271;
        public static final int no_internet = 2131296277;
        public static final int player_error_decrypt = 2131296261;
        public static final int player_error_decrypt_paper = 2131296265;
        public static final int player_error_new_paper = 2131296263;
        public static final int player_error_not_found_file = 2131296260;
        public static final int player_error_not_found_paper = 2131296264;
        public static final int player_error_old_paper = 2131296262;
        public static final int player_error_paper = 2131296266;
        public static final int player_error_timelist = 2131296270;
        public static final int player_error_timelist_parse = 2131296269;
        public static final int player_load_audio = 2131296257;
        public static final int player_load_net_check = 2131296259;
        public static final int player_load_rtsp = 2131296256;
        public static final int player_load_timeou = 2131296258;
        public static final int player_max_font = 2131296268;
        public static final int player_min_font = 2131296267;
        public static final int recommand_title = 2131296287;
        public static final int update = 2131296280;
        public static final int update_force = 2131296276;
        public static final int xlistview_footer_hint_normal = 2131296292;
        public static final int xlistview_footer_hint_ready = 2131296293;
        public static final int xlistview_header_hint_loading = 2131296290;
        public static final int xlistview_header_hint_normal = 2131296288;
        public static final int xlistview_header_hint_ready = 2131296289;
        public static final int xlistview_header_last_time = 2131296291;
        public static final int xlistview_not_updated_yet = 2131296295;
        public static final int xlistview_time_error = 2131296296;
        public static final int xlistview_updated_at = 2131296294;
        public static final int xlistview_updated_just_now = 2131296297;
    }
}
