package de.belredor.liveware.extension.imapnotification;

public final class R {
    public static final class array {
        public static final int preference_option_interval_values = 2131230721;
        public static final int preference_option_intervalsend_values = 2131230720;
        public static final int preference_option_presets_labels = 2131230724;
        public static final int preference_option_presets_values = 2131230725;
        public static final int preference_option_protocol_values = 2131230726;
        public static final int preference_option_quiet_entries = 2131230722;
        public static final int preference_option_quiet_values = 2131230723;
    }

    public static final class attr {
    }

    public static final class color {
        public static final int smart_watch_2_text_color_grey = 2131165187;
        public static final int smart_watch_2_text_color_orange = 2131165188;
        public static final int smart_watch_2_text_color_white = 2131165189;
        public static final int smart_watch_text_color_grey = 2131165184;
        public static final int smart_watch_text_color_orange = 2131165185;
        public static final int smart_watch_text_color_white = 2131165186;
    }

    public static final class dimen {
        public static final int headset_pro_control_height = 2131099650;
        public static final int headset_pro_control_width = 2131099649;
        public static final int headset_pro_text_size = 2131099648;
        public static final int smart_watch_2_control_height = 2131099666;
        public static final int smart_watch_2_control_width = 2131099665;
        public static final int smart_watch_2_statusbar_height = 2131099667;
        public static final int smart_watch_2_text_size_large = 2131099670;
        public static final int smart_watch_2_text_size_medium = 2131099671;
        public static final int smart_watch_2_text_size_small = 2131099672;
        public static final int smart_watch_2_widget_height = 2131099669;
        public static final int smart_watch_2_widget_width = 2131099668;
        public static final int smart_watch_control_height = 2131099652;
        public static final int smart_watch_control_width = 2131099651;
        public static final int smart_watch_text_size_normal = 2131099659;
        public static final int smart_watch_text_size_small = 2131099660;
        public static final int smart_watch_text_size_widget_badge = 2131099664;
        public static final int smart_watch_text_size_widget_name = 2131099661;
        public static final int smart_watch_text_size_widget_text = 2131099663;
        public static final int smart_watch_text_size_widget_time = 2131099662;
        public static final int smart_watch_widget_height_inner = 2131099656;
        public static final int smart_watch_widget_height_outer = 2131099654;
        public static final int smart_watch_widget_text_background_height = 2131099658;
        public static final int smart_watch_widget_text_background_width = 2131099657;
        public static final int smart_watch_widget_width_inner = 2131099655;
        public static final int smart_watch_widget_width_outer = 2131099653;
    }

    public static final class drawable {
        public static final int badge_counter = 2130837504;
        public static final int headset_pro_cancel_icn = 2130837505;
        public static final int headset_pro_focus_xs_icn = 2130837506;
        public static final int headset_pro_ok_icn = 2130837507;
        public static final int icn_18x18_black_white_message_notification = 2130837508;
        public static final int icn_18x18_message_notification = 2130837509;
        public static final int icn_30x30_message_notification = 2130837510;
        public static final int icon = 2130837511;
        public static final int icon_extension = 2130837512;
        public static final int text_bg = 2130837513;
        public static final int widget_default_userpic_bg = 2130837514;
        public static final int widget_frame = 2130837515;
    }

    public static final class id {
        public static final int smart_watch_notification_widget_background = 2131361792;
        public static final int smart_watch_notification_widget_text_background = 2131361793;
        public static final int smart_watch_notification_widget_text_name = 2131361796;
        public static final int smart_watch_notification_widget_text_time = 2131361794;
        public static final int smart_watch_notification_widget_text_title = 2131361795;
        public static final int smart_watch_widget_custom_image = 2131361797;
        public static final int smart_watch_widget_custom_text_view = 2131361798;
        public static final int smart_watch_widget_event_counter_badge = 2131361800;
        public static final int smart_watch_widget_event_counter_text = 2131361801;
        public static final int smart_watch_widget_icon = 2131361799;
    }

    public static final class layout {
        public static final int smart_watch_notification_widget = 2130903040;
        public static final int smart_watch_widget = 2130903041;
    }

    public static final class string {
        public static final int action_event_1 = 2131034117;
        public static final int action_event_2 = 2131034118;
        public static final int action_event_3 = 2131034119;
        public static final int app_name = 2131034112;
        public static final int clear_failure = 2131034131;
        public static final int clear_success = 2131034130;
        public static final int configuration_text = 2131034114;
        public static final int extension_name = 2131034115;
        public static final int pref_grp_acc = 2131034143;
        public static final int pref_grp_quiet = 2131034134;
        public static final int preference_activity_title = 2131034113;
        public static final int preference_key_clear = 2131034128;
        public static final int preference_key_deinstall = 2131034165;
        public static final int preference_key_filter_seen = 2131034163;
        public static final int preference_key_folders = 2131034161;
        public static final int preference_key_getpro = 2131034168;
        public static final int preference_key_host = 2131034144;
        public static final int preference_key_interval = 2131034132;
        public static final int preference_key_is_active = 2131034125;
        public static final int preference_key_port = 2131034145;
        public static final int preference_key_presets = 2131034139;
        public static final int preference_key_presets2 = 2131034140;
        public static final int preference_key_presets3 = 2131034141;
        public static final int preference_key_protocol = 2131034152;
        public static final int preference_key_pw = 2131034147;
        public static final int preference_key_quietfrom = 2131034135;
        public static final int preference_key_quietuntil = 2131034137;
        public static final int preference_key_read_me = 2131034122;
        public static final int preference_key_ssl = 2131034154;
        public static final int preference_key_test = 2131034159;
        public static final int preference_key_tls = 2131034156;
        public static final int preference_key_username = 2131034146;
        public static final int preference_option_clear = 2131034126;
        public static final int preference_option_clear_txt = 2131034127;
        public static final int preference_option_deinstall = 2131034166;
        public static final int preference_option_filter_seen = 2131034164;
        public static final int preference_option_folders = 2131034162;
        public static final int preference_option_getpro = 2131034167;
        public static final int preference_option_host = 2131034148;
        public static final int preference_option_interval = 2131034133;
        public static final int preference_option_is_active = 2131034124;
        public static final int preference_option_port = 2131034149;
        public static final int preference_option_presets = 2131034142;
        public static final int preference_option_protocol = 2131034153;
        public static final int preference_option_pw = 2131034151;
        public static final int preference_option_quietfrom = 2131034136;
        public static final int preference_option_quietuntil = 2131034138;
        public static final int preference_option_read_me = 2131034121;
        public static final int preference_option_read_me_txt = 2131034123;
        public static final int preference_option_ssl = 2131034155;
        public static final int preference_option_test = 2131034160;
        public static final int preference_option_testdescription = 2131034158;
        public static final int preference_option_tls = 2131034157;
        public static final int preference_option_username = 2131034150;
        public static final int preference_summary_getpro = 2131034169;
        public static final int source_name = 2131034116;
        public static final int text_to_speech = 2131034120;
        public static final int working = 2131034129;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131296256;
        public static final int AppTheme = 2131296257;
    }

    public static final class xml {
        public static final int preferences = 2130968576;
    }
}
