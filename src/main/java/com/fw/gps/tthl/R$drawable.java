package com.fw.gps.tthl;

/**
 * Holds the integer IDs of every drawable resource in the app. Each value packs three fields: the
 * top byte 0x7f is the package, the next byte 0x06 is the drawable type, and the low 16 bits are
 * the entry index. For example, 0x7f060059 is package 0x7f, type 0x06, entry 0x0059 = 89. Entries
 * run from 0x0000 to 0x022b without gaps, so the class holds 556 drawables. Names are in ascending
 * alphabetical order and indices rise with them. Adding or removing one drawable therefore
 * renumbers every name after it. Store the names, never the raw numbers, in anything that must
 * survive a rebuild.
 */
public final class R$drawable
{

    /**
     * The private constructor blocks instantiation. The class is only a namespace of constants.
     */
    private R$drawable()
    {
    }

    /**
     * These are static final int compile-time constants, so javac inlines the numbers into every
     * class that reads them. A class built against a different numbering keeps the old values
     * until it is recompiled. The same inlining is why these can be used as switch case labels.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f060000;
    public static final int abc_action_bar_item_background_material = 0x7f060001;
    public static final int abc_btn_borderless_material = 0x7f060002;
    public static final int abc_btn_check_material = 0x7f060003;
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f060004;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f060005;
    public static final int abc_btn_colored_material = 0x7f060006;
    public static final int abc_btn_default_mtrl_shape = 0x7f060007;
    public static final int abc_btn_radio_material = 0x7f060008;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f060009;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f06000a;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f06000b;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f06000c;
    public static final int abc_cab_background_internal_bg = 0x7f06000d;
    public static final int abc_cab_background_top_material = 0x7f06000e;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f06000f;
    public static final int abc_control_background_material = 0x7f060010;
    public static final int abc_dialog_material_background = 0x7f060011;
    public static final int abc_edit_text_material = 0x7f060012;
    public static final int abc_ic_ab_back_material = 0x7f060013;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f060014;
    public static final int abc_ic_clear_material = 0x7f060015;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f060016;
    public static final int abc_ic_go_search_api_material = 0x7f060017;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f060018;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f060019;
    public static final int abc_ic_menu_overflow_material = 0x7f06001a;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f06001b;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f06001c;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f06001d;
    public static final int abc_ic_search_api_material = 0x7f06001e;
    public static final int abc_ic_star_black_16dp = 0x7f06001f;
    public static final int abc_ic_star_black_36dp = 0x7f060020;
    public static final int abc_ic_star_black_48dp = 0x7f060021;
    public static final int abc_ic_star_half_black_16dp = 0x7f060022;
    public static final int abc_ic_star_half_black_36dp = 0x7f060023;
    public static final int abc_ic_star_half_black_48dp = 0x7f060024;
    public static final int abc_ic_voice_search_api_material = 0x7f060025;
    public static final int abc_item_background_holo_dark = 0x7f060026;
    public static final int abc_item_background_holo_light = 0x7f060027;
    public static final int abc_list_divider_material = 0x7f060028;
    public static final int abc_list_divider_mtrl_alpha = 0x7f060029;
    public static final int abc_list_focused_holo = 0x7f06002a;
    public static final int abc_list_longpressed_holo = 0x7f06002b;
    public static final int abc_list_pressed_holo_dark = 0x7f06002c;
    public static final int abc_list_pressed_holo_light = 0x7f06002d;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f06002e;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f06002f;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f060030;
    public static final int abc_list_selector_disabled_holo_light = 0x7f060031;
    public static final int abc_list_selector_holo_dark = 0x7f060032;
    public static final int abc_list_selector_holo_light = 0x7f060033;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f060034;
    public static final int abc_popup_background_mtrl_mult = 0x7f060035;
    public static final int abc_ratingbar_indicator_material = 0x7f060036;
    public static final int abc_ratingbar_material = 0x7f060037;
    public static final int abc_ratingbar_small_material = 0x7f060038;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f060039;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f06003a;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f06003b;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f06003c;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f06003d;
    public static final int abc_seekbar_thumb_material = 0x7f06003e;
    public static final int abc_seekbar_tick_mark_material = 0x7f06003f;
    public static final int abc_seekbar_track_material = 0x7f060040;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f060041;
    public static final int abc_spinner_textfield_background_material = 0x7f060042;
    public static final int abc_switch_thumb_material = 0x7f060043;
    public static final int abc_switch_track_mtrl_alpha = 0x7f060044;
    public static final int abc_tab_indicator_material = 0x7f060045;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f060046;
    public static final int abc_text_cursor_material = 0x7f060047;
    public static final int abc_text_select_handle_left_mtrl_dark = 0x7f060048;
    public static final int abc_text_select_handle_left_mtrl_light = 0x7f060049;
    public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f06004a;
    public static final int abc_text_select_handle_middle_mtrl_light = 0x7f06004b;
    public static final int abc_text_select_handle_right_mtrl_dark = 0x7f06004c;
    public static final int abc_text_select_handle_right_mtrl_light = 0x7f06004d;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f06004e;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f06004f;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f060050;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f060051;
    public static final int abc_textfield_search_material = 0x7f060052;
    /**
     * The abc_ prefix covers entries 0x0000 through 0x0053. They keep their place only because of
     * the alphabetical order. A new app drawable that sorts before "abc_" would shift all of them.
     */
    public static final int abc_vector_test = 0x7f060053;
    public static final int ad_skip = 0x7f060054;
    public static final int add = 0x7f060055;
    public static final int add_off = 0x7f060056;
    public static final int add_on = 0x7f060057;
    public static final int address_mark = 0x7f060058;
    /**
     * alarm_, driving_, offline_ and online_ each have eight variants with suffixes 0 to 315 in
     * steps of 45. That gives one image per 45-degree sector. Because the suffixes are sorted as
     * text, not as numbers, the indices run 0, 135, 180, 225, 270, 315, 45, 90. Adding the step
     * (for example 0x7f060059 + 1) does not reach the next angle. Look the ID up by name, such as
     * "alarm_" + angle, or through an explicit table.
     */
    public static final int alarm_0 = 0x7f060059;
    public static final int alarm_135 = 0x7f06005a;
    public static final int alarm_180 = 0x7f06005b;
    public static final int alarm_225 = 0x7f06005c;
    public static final int alarm_270 = 0x7f06005d;
    public static final int alarm_315 = 0x7f06005e;
    public static final int alarm_45 = 0x7f06005f;
    public static final int alarm_90 = 0x7f060060;
    public static final int alarm_enable = 0x7f060061;
    public static final int alarm_off = 0x7f060062;
    public static final int alarm_on = 0x7f060063;
    public static final int alarmdisplacement_icon = 0x7f060064;
    public static final int alarmvibration_icon = 0x7f060065;
    public static final int amap_map3d_collapse = 0x7f060066;
    public static final int amap_map3d_divider_vertical_bright_opaque = 0x7f060067;
    public static final int amap_map3d_down = 0x7f060068;
    public static final int amap_map3d_downarrow = 0x7f060069;
    public static final int amap_map3d_expand = 0x7f06006a;
    public static final int amap_map3d_group_collapse = 0x7f06006b;
    public static final int amap_map3d_group_expand = 0x7f06006c;
    public static final int amap_map3d_offline_common_bar_bg = 0x7f06006d;
    public static final int amap_map3d_offlinearrow_start = 0x7f06006e;
    public static final int amap_map3d_offlinearrow_stop = 0x7f06006f;
    public static final int amap_map3d_rightarrow = 0x7f060070;
    public static final int amap_map3d_route_history_close = 0x7f060071;
    public static final int amap_map3d_shape = 0x7f060072;
    public static final int amap_map3d_sousuo = 0x7f060073;
    public static final int amap_map3d_title_back = 0x7f060074;
    public static final int back = 0x7f060075;
    public static final int back_normal = 0x7f060076;
    public static final int back_pressed = 0x7f060077;
    public static final int bad_request_error = 0x7f060078;
    public static final int bank = 0x7f060079;
    public static final int bank_normal = 0x7f06007a;
    public static final int bank_pressed = 0x7f06007b;
    /**
     * battery_0 to battery_5 are six consecutive IDs, 0x7f06007c to 0x7f060081. Here the
     * single-digit suffixes sort as text in the same order as numbers, so base + level works for
     * levels 0 to 5. A seventh level, battery_10, would sort between battery_1 and battery_2 and
     * break that arithmetic.
     */
    public static final int battery_0 = 0x7f06007c;
    public static final int battery_1 = 0x7f06007d;
    public static final int battery_2 = 0x7f06007e;
    public static final int battery_3 = 0x7f06007f;
    public static final int battery_4 = 0x7f060080;
    public static final int battery_5 = 0x7f060081;
    public static final int before = 0x7f060082;
    public static final int bg_black = 0x7f060083;
    public static final int bg_black_transparent = 0x7f060084;
    public static final int bg_btn_transparent = 0x7f060085;
    public static final int bg_btn_white_grey = 0x7f060086;
    public static final int bg_dialog = 0x7f060087;
    public static final int bg_et = 0x7f060088;
    public static final int bg_et_grey_line = 0x7f060089;
    public static final int bg_grey = 0x7f06008a;
    public static final int bg_pop = 0x7f06008b;
    public static final int bg_top_logo = 0x7f06008c;
    public static final int bg_yellow = 0x7f06008d;
    public static final int bmd_icon = 0x7f06008e;
    public static final int boot_time_icon = 0x7f06008f;
    public static final int btn_alarm = 0x7f060090;
    public static final int btn_blue_function = 0x7f060091;
    public static final int btn_blue_refresh = 0x7f060092;
    public static final int btn_blue_select = 0x7f060093;
    public static final int btn_command = 0x7f060094;
    public static final int btn_connection = 0x7f060095;
    public static final int btn_device = 0x7f060096;
    public static final int btn_deviceinfo = 0x7f060097;
    public static final int btn_devicemess = 0x7f060098;
    public static final int btn_fence = 0x7f060099;
    public static final int btn_history = 0x7f06009a;
    public static final int btn_logout = 0x7f06009b;
    public static final int btn_map = 0x7f06009c;
    public static final int btn_menu = 0x7f06009d;
    public static final int btn_mileage = 0x7f06009e;
    public static final int btn_modifypass = 0x7f06009f;
    public static final int btn_monitor = 0x7f0600a0;
    public static final int btn_msg = 0x7f0600a1;
    public static final int btn_navigation = 0x7f0600a2;
    public static final int btn_netcard = 0x7f0600a3;
    public static final int btn_panoview = 0x7f0600a4;
    public static final int btn_phone = 0x7f0600a5;
    public static final int btn_pop_blue = 0x7f0600a6;
    public static final int btn_pop_orange = 0x7f0600a7;
    public static final int btn_pop_yellow = 0x7f0600a8;
    public static final int btn_recording = 0x7f0600a9;
    public static final int btn_relat = 0x7f0600aa;
    public static final int btn_rememberpass_normal = 0x7f0600ab;
    public static final int btn_rememberpass_pressed = 0x7f0600ac;
    public static final int btn_satellite = 0x7f0600ad;
    public static final int btn_select_left = 0x7f0600ae;
    public static final int btn_select_left_normal = 0x7f0600af;
    public static final int btn_select_left_pressed = 0x7f0600b0;
    public static final int btn_select_right = 0x7f0600b1;
    public static final int btn_select_right_normal = 0x7f0600b2;
    public static final int btn_select_right_pressed = 0x7f0600b3;
    public static final int btn_send_command = 0x7f0600b4;
    public static final int btn_sendcommand = 0x7f0600b5;
    public static final int btn_setting = 0x7f0600b6;
    public static final int btn_streetview = 0x7f0600b7;
    public static final int btn_white = 0x7f0600b8;
    public static final int btn_white_refresh = 0x7f0600b9;
    public static final int bus = 0x7f0600ba;
    public static final int bus_normal = 0x7f0600bb;
    public static final int bus_pressed = 0x7f0600bc;
    public static final int callcenternumber_icon = 0x7f0600bd;
    public static final int cb_blue = 0x7f0600be;
    public static final int cb_blue_normal = 0x7f0600bf;
    public static final int cb_blue_pressed = 0x7f0600c0;
    public static final int cb_more_normal = 0x7f0600c1;
    public static final int cb_more_pressed = 0x7f0600c2;
    public static final int cb_square_normal = 0x7f0600c3;
    public static final int cb_square_pressed = 0x7f0600c4;
    public static final int cb_week = 0x7f0600c5;
    public static final int ccbj_icon = 0x7f0600c6;
    public static final int center_number_icon = 0x7f0600c7;
    public static final int centernumber_icon = 0x7f0600c8;
    public static final int cf_icon = 0x7f0600c9;
    public static final int change_password_icon = 0x7f0600ca;
    public static final int changepass_icon = 0x7f0600cb;
    public static final int chat_press_speak_btn = 0x7f0600cc;
    public static final int chatfrom_bg = 0x7f0600cd;
    public static final int chatfrom_bg_focused = 0x7f0600ce;
    public static final int chatfrom_bg_normal = 0x7f0600cf;
    public static final int chatfrom_bg_pressed = 0x7f0600d0;
    public static final int chatto_bg = 0x7f0600d1;
    public static final int chatto_bg_focused = 0x7f0600d2;
    public static final int chatto_bg_normal = 0x7f0600d3;
    public static final int chatto_bg_pressed = 0x7f0600d4;
    public static final int chatto_voice_playing = 0x7f0600d5;
    public static final int chatto_voice_playing_f1 = 0x7f0600d6;
    /**
     * The suffixes f1, f11, f2, f22, f3 and f33 are ordered as text, so the frame IDs do not rise
     * in f1, f2, f3 order. Reference each frame by its name.
     */
    public static final int chatto_voice_playing_f11 = 0x7f0600d7;
    public static final int chatto_voice_playing_f2 = 0x7f0600d8;
    public static final int chatto_voice_playing_f22 = 0x7f0600d9;
    public static final int chatto_voice_playing_f3 = 0x7f0600da;
    public static final int chatto_voice_playing_f33 = 0x7f0600db;
    public static final int chatto_voice_playingg = 0x7f0600dc;
    public static final int checkbox = 0x7f0600dd;
    public static final int checkbox_normal = 0x7f0600de;
    public static final int checkbox_play = 0x7f0600df;
    public static final int checkbox_play_play = 0x7f0600e0;
    public static final int checkbox_play_stop = 0x7f0600e1;
    public static final int checkbox_selected = 0x7f0600e2;
    public static final int clear_normal = 0x7f0600e3;
    public static final int clear_pressed = 0x7f0600e4;
    public static final int common_full_open_on_phone = 0x7f0600e5;
    public static final int common_google_signin_btn_icon_dark = 0x7f0600e6;
    public static final int common_google_signin_btn_icon_dark_focused = 0x7f0600e7;
    public static final int common_google_signin_btn_icon_dark_normal = 0x7f0600e8;
    public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f0600e9;
    public static final int common_google_signin_btn_icon_disabled = 0x7f0600ea;
    public static final int common_google_signin_btn_icon_light = 0x7f0600eb;
    public static final int common_google_signin_btn_icon_light_focused = 0x7f0600ec;
    public static final int common_google_signin_btn_icon_light_normal = 0x7f0600ed;
    public static final int common_google_signin_btn_icon_light_normal_background = 0x7f0600ee;
    public static final int common_google_signin_btn_text_dark = 0x7f0600ef;
    public static final int common_google_signin_btn_text_dark_focused = 0x7f0600f0;
    public static final int common_google_signin_btn_text_dark_normal = 0x7f0600f1;
    public static final int common_google_signin_btn_text_dark_normal_background = 0x7f0600f2;
    public static final int common_google_signin_btn_text_disabled = 0x7f0600f3;
    public static final int common_google_signin_btn_text_light = 0x7f0600f4;
    public static final int common_google_signin_btn_text_light_focused = 0x7f0600f5;
    public static final int common_google_signin_btn_text_light_normal = 0x7f0600f6;
    public static final int common_google_signin_btn_text_light_normal_background = 0x7f0600f7;
    public static final int csbj_icon = 0x7f0600f8;
    public static final int day_bg = 0x7f0600f9;
    public static final int days_bg = 0x7f0600fa;
    public static final int dbtn_left = 0x7f0600fb;
    public static final int dbtn_right = 0x7f0600fc;
    public static final int ddian_icon = 0x7f0600fd;
    public static final int device_info_icon = 0x7f0600fe;
    public static final int deviceinfo_icon = 0x7f0600ff;
    public static final int dgbj_icon = 0x7f060100;
    public static final int download = 0x7f060101;
    public static final int drawer_shadow = 0x7f060102;
    /**
     * Same eight-angle set as alarm_. Entries 0x0103 to 0x010a follow the same text order of 0,
     * 135, 180, 225, 270, 315, 45, 90.
     */
    public static final int driving_0 = 0x7f060103;
    public static final int driving_135 = 0x7f060104;
    public static final int driving_180 = 0x7f060105;
    public static final int driving_225 = 0x7f060106;
    public static final int driving_270 = 0x7f060107;
    public static final int driving_315 = 0x7f060108;
    public static final int driving_45 = 0x7f060109;
    public static final int driving_90 = 0x7f06010a;
    public static final int dsggps_icon = 0x7f06010b;
    public static final int dskgps_icon = 0x7f06010c;
    public static final int dssc_icon = 0x7f06010d;
    public static final int dwscsj_icon = 0x7f06010e;
    public static final int dyd_icon = 0x7f06010f;
    public static final int dyou_icon = 0x7f060110;
    public static final int edit = 0x7f060111;
    public static final int edit_off = 0x7f060112;
    public static final int edit_on = 0x7f060113;
    public static final int end_point = 0x7f060114;
    public static final int error_toast_image = 0x7f060115;
    public static final int et_clear = 0x7f060116;
    public static final int family_number_icon = 0x7f060117;
    public static final int food = 0x7f060118;
    public static final int food_normal = 0x7f060119;
    public static final int food_pressed = 0x7f06011a;
    public static final int gbcsbj_icon = 0x7f06011b;
    public static final int gbgz_icon = 0x7f06011c;
    public static final int googleg_disabled_color_18 = 0x7f06011d;
    public static final int googleg_standard_color_18 = 0x7f06011e;
    public static final int green_dot = 0x7f06011f;
    public static final int gzms_icon = 0x7f060120;
    public static final int hfcc_icon = 0x7f060121;
    public static final int hfccsz_icon = 0x7f060122;
    public static final int hfyd_icon = 0x7f060123;
    public static final int hospital = 0x7f060124;
    public static final int hospital_normal = 0x7f060125;
    public static final int hospital_pressed = 0x7f060126;
    public static final int hotel = 0x7f060127;
    public static final int hotel_normal = 0x7f060128;
    public static final int hotel_pressed = 0x7f060129;
    public static final int ic_alarm = 0x7f06012a;
    public static final int ic_device_list = 0x7f06012b;
    public static final int ic_dinfo = 0x7f06012c;
    public static final int ic_dmsg = 0x7f06012d;
    public static final int ic_drop = 0x7f06012e;
    public static final int ic_dropdown = 0x7f06012f;
    public static final int ic_fence = 0x7f060130;
    public static final int ic_healthy_center = 0x7f060131;
    public static final int ic_history = 0x7f060132;
    public static final int ic_launcher = 0x7f060133;
    public static final int ic_location = 0x7f060134;
    public static final int ic_logout = 0x7f060135;
    public static final int ic_mileage = 0x7f060136;
    public static final int ic_monitor = 0x7f060137;
    public static final int ic_msg = 0x7f060138;
    public static final int ic_nav_delete = 0x7f060139;
    public static final int ic_position = 0x7f06013a;
    public static final int ic_pullup = 0x7f06013b;
    public static final int ic_pwd = 0x7f06013c;
    public static final int ic_rise = 0x7f06013d;
    public static final int ic_setting = 0x7f06013e;
    public static final int ic_setting_normal = 0x7f06013f;
    public static final int ic_setting_pressed = 0x7f060140;
    public static final int ic_tape = 0x7f060141;
    public static final int icon = 0x7f060142;
    public static final int increase = 0x7f060143;
    public static final int invalidate_error = 0x7f060144;
    public static final int jtth_icon = 0x7f060145;
    public static final int kqgz_icon = 0x7f060146;
    public static final int languageandtimezone_icon = 0x7f060147;
    public static final int link = 0x7f060148;
    public static final int list = 0x7f060149;
    public static final int list_normal = 0x7f06014a;
    public static final int list_pressed = 0x7f06014b;
    public static final int list_tab = 0x7f06014c;
    public static final int list_tab2 = 0x7f06014d;
    public static final int list_tab_bg = 0x7f06014e;
    public static final int list_tab_normal = 0x7f06014f;
    public static final int list_tab_selected = 0x7f060150;
    public static final int loc_device = 0x7f060151;
    public static final int loc_me = 0x7f060152;
    public static final int login_button = 0x7f060153;
    public static final int login_button_normal = 0x7f060154;
    public static final int login_button_pressed = 0x7f060155;
    public static final int login_map_icon = 0x7f060156;
    public static final int login_pass = 0x7f060157;
    public static final int login_pwd_icon = 0x7f060158;
    public static final int login_server = 0x7f060159;
    public static final int login_server_icon = 0x7f06015a;
    public static final int login_tab_account = 0x7f06015b;
    public static final int login_tab_account_normal = 0x7f06015c;
    public static final int login_tab_account_pressed = 0x7f06015d;
    public static final int login_tab_car = 0x7f06015e;
    public static final int login_tab_car_normal = 0x7f06015f;
    public static final int login_tab_car_pressed = 0x7f060160;
    public static final int login_user = 0x7f060161;
    public static final int login_user_icon = 0x7f060162;
    public static final int logo = 0x7f060163;
    public static final int logo_bg = 0x7f060164;
    public static final int lowpower_icon = 0x7f060165;
    public static final int lxjh_icon = 0x7f060166;
    public static final int main_button_bg = 0x7f060167;
    public static final int main_message = 0x7f060168;
    public static final int main_tab_bg = 0x7f060169;
    public static final int main_tab_bg_normal = 0x7f06016a;
    public static final int main_tab_bg_pressed = 0x7f06016b;
    public static final int main_tab_home = 0x7f06016c;
    public static final int main_tab_home_normal = 0x7f06016d;
    public static final int main_tab_home_selected = 0x7f06016e;
    public static final int main_tab_list = 0x7f06016f;
    public static final int main_tab_list_normal = 0x7f060170;
    public static final int main_tab_list_selected = 0x7f060171;
    public static final int main_tab_message = 0x7f060172;
    public static final int main_tab_message_normal = 0x7f060173;
    public static final int main_tab_message_selected = 0x7f060174;
    public static final int main_tab_tracking = 0x7f060175;
    public static final int main_tab_tracking_normal = 0x7f060176;
    public static final int main_tab_tracking_selected = 0x7f060177;
    public static final int map_alert_bg = 0x7f060178;
    public static final int map_compass = 0x7f060179;
    public static final int map_gd_road_green_arrow = 0x7f06017a;
    public static final int map_gps_direction = 0x7f06017b;
    public static final int map_gps_point = 0x7f06017c;
    public static final int map_loading = 0x7f06017d;
    public static final int map_popup_bg = 0x7f06017e;
    public static final int map_type_normal = 0x7f06017f;
    public static final int map_type_satellite = 0x7f060180;
    public static final int maptype = 0x7f060181;
    public static final int marker = 0x7f060182;
    public static final int menu_normal = 0x7f060183;
    public static final int menu_pressed = 0x7f060184;
    public static final int midd_point = 0x7f060185;
    public static final int mlocation_icon = 0x7f060186;
    public static final int mlocation_icon_pressed = 0x7f060187;
    public static final int monitor_number_icon = 0x7f060188;
    public static final int more_right = 0x7f060189;
    public static final int mr_icon = 0x7f06018a;
    public static final int msg_normal = 0x7f06018b;
    public static final int msg_pressed = 0x7f06018c;
    public static final int mylocation_normal = 0x7f06018d;
    public static final int mylocation_pressed = 0x7f06018e;
    public static final int next = 0x7f06018f;
    public static final int notification_action_background = 0x7f060190;
    public static final int notification_bg = 0x7f060191;
    public static final int notification_bg_low = 0x7f060192;
    public static final int notification_bg_low_normal = 0x7f060193;
    public static final int notification_bg_low_pressed = 0x7f060194;
    public static final int notification_bg_normal = 0x7f060195;
    public static final int notification_bg_normal_pressed = 0x7f060196;
    public static final int notification_icon_background = 0x7f060197;
    public static final int notification_template_icon_bg = 0x7f060198;
    public static final int notification_template_icon_low_bg = 0x7f060199;
    public static final int notification_tile_bg = 0x7f06019a;
    public static final int notify_panel_notification_icon_bg = 0x7f06019b;
    public static final int nz_icon = 0x7f06019c;
    public static final int obd_travel_time = 0x7f06019d;
    public static final int obd_travel_title = 0x7f06019e;
    /**
     * Same eight-angle set. Entries 0x019f to 0x01a6 use the same text ordering.
     */
    public static final int offline_0 = 0x7f06019f;
    public static final int offline_135 = 0x7f0601a0;
    public static final int offline_180 = 0x7f0601a1;
    public static final int offline_225 = 0x7f0601a2;
    public static final int offline_270 = 0x7f0601a3;
    public static final int offline_315 = 0x7f0601a4;
    public static final int offline_45 = 0x7f0601a5;
    public static final int offline_90 = 0x7f0601a6;
    public static final int oiloff = 0x7f0601a7;
    public static final int oiloff_normal = 0x7f0601a8;
    public static final int oiloff_pressed = 0x7f0601a9;
    public static final int oilon = 0x7f0601aa;
    public static final int oilon_normal = 0x7f0601ab;
    public static final int oilon_pressed = 0x7f0601ac;
    /**
     * Same eight-angle set. Entries 0x01ad to 0x01b4 use the same text ordering. Each online_ ID
     * is exactly 14 above the offline_ ID for the same angle, for example 0x7f0601ad - 0x7f06019f
     * = 14. That holds only while no drawable is added whose name sorts between them.
     */
    public static final int online_0 = 0x7f0601ad;
    public static final int online_135 = 0x7f0601ae;
    public static final int online_180 = 0x7f0601af;
    public static final int online_225 = 0x7f0601b0;
    public static final int online_270 = 0x7f0601b1;
    public static final int online_315 = 0x7f0601b2;
    public static final int online_45 = 0x7f0601b3;
    public static final int online_90 = 0x7f0601b4;
    public static final int pano_sdk_banner_drawable = 0x7f0601b5;
    public static final int pano_sdk_toast_drawable = 0x7f0601b6;
    public static final int panoview_normal = 0x7f0601b7;
    public static final int panoview_pressed = 0x7f0601b8;
    public static final int parkinglot = 0x7f0601b9;
    public static final int parkinglot_normal = 0x7f0601ba;
    public static final int parkinglot_pressed = 0x7f0601bb;
    public static final int pic_logo = 0x7f0601bc;
    public static final int pic_pop = 0x7f0601bd;
    public static final int plus_24 = 0x7f0601be;
    public static final int progress_style = 0x7f0601bf;
    public static final int publicloading = 0x7f0601c0;
    public static final int qqhm_icon = 0x7f0601c1;
    public static final int recharge_fail = 0x7f0601c2;
    public static final int recharge_success = 0x7f0601c3;
    /**
     * record_animate_01 to _14 are 14 consecutive IDs, 0x7f0601c4 to 0x7f0601d1. The zero padding
     * keeps text order equal to numeric order, so base + (n - 1) gives frame n for n from 1 to 14.
     * Frame n = 14 gives 0x7f0601c4 + 13 = 0x7f0601d1. A frame 100 would need three digits, or it
     * would sort out of place.
     */
    public static final int record_animate_01 = 0x7f0601c4;
    public static final int record_animate_02 = 0x7f0601c5;
    public static final int record_animate_03 = 0x7f0601c6;
    public static final int record_animate_04 = 0x7f0601c7;
    public static final int record_animate_05 = 0x7f0601c8;
    public static final int record_animate_06 = 0x7f0601c9;
    public static final int record_animate_07 = 0x7f0601ca;
    public static final int record_animate_08 = 0x7f0601cb;
    public static final int record_animate_09 = 0x7f0601cc;
    public static final int record_animate_10 = 0x7f0601cd;
    public static final int record_animate_11 = 0x7f0601ce;
    public static final int record_animate_12 = 0x7f0601cf;
    public static final int record_animate_13 = 0x7f0601d0;
    public static final int record_animate_14 = 0x7f0601d1;
    public static final int record_bg = 0x7f0601d2;
    public static final int record_cancel = 0x7f0601d3;
    public static final int red = 0x7f0601d4;
    public static final int red_dot = 0x7f0601d5;
    public static final int reduce = 0x7f0601d6;
    public static final int refresh = 0x7f0601d7;
    public static final int refresh_loc = 0x7f0601d8;
    public static final int refresh_loc_normal = 0x7f0601d9;
    public static final int refresh_loc_pressed = 0x7f0601da;
    public static final int refresh_off = 0x7f0601db;
    public static final int refresh_on = 0x7f0601dc;
    public static final int reg_female_icon = 0x7f0601dd;
    public static final int reg_man_icon = 0x7f0601de;
    public static final int reg_tbtn = 0x7f0601df;
    public static final int relat_normal = 0x7f0601e0;
    public static final int relat_pressed = 0x7f0601e1;
    public static final int removealert_icon = 0x7f0601e2;
    public static final int removefence = 0x7f0601e3;
    public static final int removefence_normal = 0x7f0601e4;
    public static final int removefence_pressed = 0x7f0601e5;
    public static final int resort = 0x7f0601e6;
    public static final int resort_normal = 0x7f0601e7;
    public static final int resort_pressed = 0x7f0601e8;
    public static final int save = 0x7f0601e9;
    public static final int save_off = 0x7f0601ea;
    public static final int save_on = 0x7f0601eb;
    public static final int sbar_thumb = 0x7f0601ec;
    public static final int sbcq_icon = 0x7f0601ed;
    public static final int sbxx_icon = 0x7f0601ee;
    public static final int scjg_icon = 0x7f0601ef;
    public static final int search = 0x7f0601f0;
    public static final int search_normal = 0x7f0601f1;
    public static final int search_pressed = 0x7f0601f2;
    public static final int seekbar_bg = 0x7f0601f3;
    public static final int send_command_normal = 0x7f0601f4;
    public static final int send_command_pressed = 0x7f0601f5;
    public static final int setfence = 0x7f0601f6;
    public static final int setfence_normal = 0x7f0601f7;
    public static final int setfence_pressed = 0x7f0601f8;
    public static final int sf_icon = 0x7f0601f9;
    public static final int show_pwd_normal = 0x7f0601fa;
    public static final int show_pwd_pressed = 0x7f0601fb;
    public static final int shutdown_icon = 0x7f0601fc;
    public static final int sos_icon = 0x7f0601fd;
    public static final int start_point = 0x7f0601fe;
    public static final int stations = 0x7f0601ff;
    public static final int stations_normal = 0x7f060200;
    public static final int stations_pressed = 0x7f060201;
    public static final int supermarket = 0x7f060202;
    public static final int supermarket_normal = 0x7f060203;
    public static final int supermarket_pressed = 0x7f060204;
    public static final int tab_bg = 0x7f060205;
    public static final int tab_bg_normal = 0x7f060206;
    public static final int tab_bg_pressed = 0x7f060207;
    public static final int title_bg = 0x7f060208;
    public static final int tooltip_frame_dark = 0x7f060209;
    public static final int tooltip_frame_light = 0x7f06020a;
    public static final int updata_locat = 0x7f06020b;
    public static final int updata_locat_normal = 0x7f06020c;
    public static final int updata_locat_pressed = 0x7f06020d;
    public static final int userlist = 0x7f06020e;
    public static final int userlist_normal = 0x7f06020f;
    public static final int userlist_pressed = 0x7f060210;
    public static final int voice_play_left = 0x7f060211;
    public static final int voice_play_rigth = 0x7f060212;
    public static final int voice_to_short = 0x7f060213;
    public static final int watch_location_icon = 0x7f060214;
    public static final int watch_location_icon_pressed = 0x7f060215;
    public static final int week_text_col = 0x7f060216;
    public static final int whitelist_icon = 0x7f060217;
    public static final int work_pattern_icon = 0x7f060218;
    public static final int xgmm_icon = 0x7f060219;
    public static final int xmms_icon = 0x7f06021a;
    public static final int xtbsz_icon = 0x7f06021b;
    public static final int yccq_icon = 0x7f06021c;
    public static final int ycgj_icon = 0x7f06021d;
    public static final int yellow_dot = 0x7f06021e;
    public static final int yyjh_icon = 0x7f06021f;
    public static final int zdbj_icon = 0x7f060220;
    public static final int zkhm_icon = 0x7f060221;
    public static final int znms_icon = 0x7f060222;
    public static final int zone_name = 0x7f060223;
    public static final int zoomin = 0x7f060224;
    public static final int zoomin_disable = 0x7f060225;
    public static final int zoomin_normal = 0x7f060226;
    public static final int zoomin_press = 0x7f060227;
    public static final int zoomout = 0x7f060228;
    public static final int zoomout_disable = 0x7f060229;
    public static final int zoomout_normal = 0x7f06022a;
    /**
     * This is the highest entry, index 0x022b = 555. A drawable whose name sorts after
     * "zoomout_press" would take index 0x022c and leave every existing ID unchanged.
     */
    public static final int zoomout_press = 0x7f06022b;
}
