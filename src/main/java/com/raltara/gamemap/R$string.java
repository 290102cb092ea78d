/*
 * Holds the integer identifiers of the app's string resources as public static final int
 * constants, one per resource name, which code passes to Android lookups such as Context.getString
 * or Resources.getString instead of embedding text. There is no state and no method. Each constant
 * is a compile-time constant, so Java copies its value into every class that reads it, and a
 * changed value only reaches callers that are rebuilt. Names are listed in ascending order and the
 * values ascend with them, from 2131886081 to 2131886685, so every identifier here is distinct.
 */
package com.raltara.gamemap;

/**
 * Final, with only a private constructor, so the class can be neither subclassed nor instantiated
 * and acts purely as a namespace; callers read members statically, as in R$string.app_name.
 */
public final class R$string {
    /**
     * From here down to about, values rise by exactly one per line, 2131886081 through 2131886108,
     * giving 28 consecutive ids.
     */
    public static final int abc_action_bar_home_description = 2131886081;
    public static final int abc_action_bar_up_description = 2131886082;
    public static final int abc_action_menu_overflow_description = 2131886083;
    public static final int abc_action_mode_done = 2131886084;
    public static final int abc_activity_chooser_view_see_all = 2131886085;
    public static final int abc_activitychooserview_choose_application = 2131886086;
    public static final int abc_capital_off = 2131886087;
    public static final int abc_capital_on = 2131886088;
    public static final int abc_menu_alt_shortcut_label = 2131886089;
    public static final int abc_menu_ctrl_shortcut_label = 2131886090;
    public static final int abc_menu_delete_shortcut_label = 2131886091;
    public static final int abc_menu_enter_shortcut_label = 2131886092;
    public static final int abc_menu_function_shortcut_label = 2131886093;
    public static final int abc_menu_meta_shortcut_label = 2131886094;
    public static final int abc_menu_shift_shortcut_label = 2131886095;
    public static final int abc_menu_space_shortcut_label = 2131886096;
    public static final int abc_menu_sym_shortcut_label = 2131886097;
    public static final int abc_prepend_shortcut_label = 2131886098;
    public static final int abc_search_hint = 2131886099;
    public static final int abc_searchview_description_clear = 2131886100;
    public static final int abc_searchview_description_query = 2131886101;
    public static final int abc_searchview_description_search = 2131886102;
    public static final int abc_searchview_description_submit = 2131886103;
    public static final int abc_searchview_description_voice = 2131886104;
    public static final int abc_shareactionprovider_share_with = 2131886105;
    public static final int abc_shareactionprovider_share_with_application = 2131886106;
    public static final int abc_toolbar_collapse_description = 2131886107;
    public static final int about = 2131886108;
    /**
     * The value jumps from 2131886108 for about to 2131886164 here, a gap of 56 that no constant
     * in this class fills. An id can therefore never be worked out by adding an offset to a
     * neighbouring one; refer to each resource by its own constant.
     */
    public static final int androidx_startup = 2131886164;
    public static final int app = 2131886165;
    /**
     * An int that matches no string resource makes Resources.getString throw
     * Resources.NotFoundException, so lookups should use these constants rather than numeric
     * literals.
     */
    public static final int app_name = 2131886166;
    public static final int appbar_scrolling_view_behavior = 2131886167;
    /**
     * Another jump, 34 up from appbar_scrolling_view_behavior at 2131886167 to 2131886201.
     */
    public static final int author = 2131886201;
    public static final int bottom_sheet_behavior = 2131886202;
    public static final int character_counter_content_description = 2131886205;
    public static final int character_counter_overflowed_content_description = 2131886206;
    public static final int character_counter_pattern = 2131886207;
    public static final int chip_text = 2131886208;
    public static final int clear_text_end_icon_content_description = 2131886209;
    public static final int click_fast = 2131886210;
    /**
     * comment is 2131886234, 24 above click_fast at 2131886210; the entries after it then run
     * consecutively up to copy_toast_msg at 2131886258, 25 values in all.
     */
    public static final int comment = 2131886234;
    public static final int common_google_play_services_enable_button = 2131886235;
    public static final int common_google_play_services_enable_text = 2131886236;
    public static final int common_google_play_services_enable_title = 2131886237;
    public static final int common_google_play_services_install_button = 2131886238;
    public static final int common_google_play_services_install_text = 2131886239;
    public static final int common_google_play_services_install_title = 2131886240;
    public static final int common_google_play_services_notification_channel_name = 2131886241;
    public static final int common_google_play_services_notification_ticker = 2131886242;
    public static final int common_google_play_services_unknown_issue = 2131886243;
    public static final int common_google_play_services_unsupported_text = 2131886244;
    public static final int common_google_play_services_update_button = 2131886245;
    public static final int common_google_play_services_update_text = 2131886246;
    public static final int common_google_play_services_update_title = 2131886247;
    public static final int common_google_play_services_updating_text = 2131886248;
    public static final int common_google_play_services_wear_update_text = 2131886249;
    public static final int common_open_on_phone = 2131886250;
    public static final int common_signin_button_text = 2131886251;
    public static final int common_signin_button_text_long = 2131886252;
    /**
     * Like every member here, this is only an int, so nothing in the type system stops it being
     * passed where an id from another resource table is expected.
     */
    public static final int compress_file = 2131886253;
    public static final int confirm_agree = 2131886254;
    public static final int confirm_delete = 2131886255;
    public static final int confirm_logout = 2131886256;
    public static final int confirm_pwd = 2131886257;
    public static final int copy_toast_msg = 2131886258;
    public static final int desc = 2131886262;
    public static final int download = 2131886263;
    public static final int downloaded = 2131886264;
    public static final int downloading = 2131886265;
    public static final int downloads = 2131886266;
    /**
     * downloads2 (2131886267) is a separate resource from downloads (2131886266); the two ids are
     * looked up independently.
     */
    public static final int downloads2 = 2131886267;
    public static final int edit = 2131886268;
    public static final int email = 2131886269;
    /**
     * Call sites must use the exact spelling enetr_check; any other spelling names no member of
     * this class and fails to compile.
     */
    public static final int enetr_check = 2131886271;
    public static final int enter_code = 2131886272;
    public static final int enter_commment = 2131886273;
    public static final int enter_email = 2131886274;
    public static final int enter_map_desc = 2131886275;
    public static final int enter_map_name = 2131886276;
    public static final int enter_name = 2131886277;
    public static final int enter_new_pwd = 2131886278;
    public static final int enter_pwd = 2131886279;
    public static final int enter_ques_desc = 2131886280;
    /**
     * The error_ entries sit together at 2131886281 to 2131886289, nine consecutive values.
     */
    public static final int error_argument = 2131886281;
    public static final int error_code = 2131886282;
    public static final int error_email = 2131886283;
    public static final int error_icon_content_description = 2131886284;
    public static final int error_name = 2131886285;
    public static final int error_net = 2131886286;
    public static final int error_pwd = 2131886287;
    public static final int error_pwd2 = 2131886288;
    public static final int error_refresh = 2131886289;
    /**
     * Values skip from 2131886289 to 2131886300, leaving ten numbers unused in this class.
     */
    public static final int exposed_dropdown_menu_content_description = 2131886300;
    public static final int fab_transformation_scrim_behavior = 2131886301;
    public static final int fab_transformation_sheet_behavior = 2131886302;
    /**
     * Three values, 2131886303 to 2131886305, are skipped before this block of three consecutive
     * ids.
     */
    public static final int fallback_menu_item_copy_link = 2131886306;
    public static final int fallback_menu_item_open_in_browser = 2131886307;
    public static final int fallback_menu_item_share_link = 2131886308;
    public static final int feedback = 2131886310;
    public static final int forget_pwd = 2131886313;
    public static final int game_type = 2131886314;
    public static final int give_score = 2131886318;
    public static final int grade = 2131886323;
    public static final int hide_bottom_view_on_scroll_behavior = 2131886326;
    public static final int icon_content_description = 2131886327;
    public static final int join_queue = 2131886329;
    public static final int latest = 2131886331;
    public static final int local = 2131886333;
    public static final int login = 2131886334;
    public static final int logout = 2131886335;
    public static final int map_cover = 2131886361;
    public static final int map_desc = 2131886362;
    public static final int map_detail = 2131886363;
    public static final int map_imgs = 2131886364;
    public static final int map_name = 2131886365;
    /**
     * map_name is 2131886365 and this entry is 2131886386, so the 20 values between them belong to
     * no constant here.
     */
    public static final int max_download_task = 2131886386;
    public static final int max_pics = 2131886387;
    public static final int me = 2131886388;
    public static final int mtrl_badge_numberless_content_description = 2131886389;
    public static final int mtrl_chip_close_icon_content_description = 2131886390;
    /**
     * This follows mtrl_chip_close_icon_content_description at 2131886390, so 2131886391 belongs
     * to no constant here.
     */
    public static final int mtrl_exceed_max_badge_number_suffix = 2131886392;
    /**
     * The mtrl_picker_ entries occupy 31 consecutive values, 2131886393 through 2131886423, and
     * 2131886424 is then skipped before native_body.
     */
    public static final int mtrl_picker_a11y_next_month = 2131886393;
    public static final int mtrl_picker_a11y_prev_month = 2131886394;
    public static final int mtrl_picker_announce_current_selection = 2131886395;
    public static final int mtrl_picker_cancel = 2131886396;
    public static final int mtrl_picker_confirm = 2131886397;
    public static final int mtrl_picker_date_header_selected = 2131886398;
    public static final int mtrl_picker_date_header_title = 2131886399;
    public static final int mtrl_picker_date_header_unselected = 2131886400;
    public static final int mtrl_picker_day_of_week_column_header = 2131886401;
    public static final int mtrl_picker_invalid_format = 2131886402;
    public static final int mtrl_picker_invalid_format_example = 2131886403;
    public static final int mtrl_picker_invalid_format_use = 2131886404;
    public static final int mtrl_picker_invalid_range = 2131886405;
    public static final int mtrl_picker_navigate_to_year_description = 2131886406;
    public static final int mtrl_picker_out_of_range = 2131886407;
    public static final int mtrl_picker_range_header_only_end_selected = 2131886408;
    public static final int mtrl_picker_range_header_only_start_selected = 2131886409;
    public static final int mtrl_picker_range_header_selected = 2131886410;
    public static final int mtrl_picker_range_header_title = 2131886411;
    public static final int mtrl_picker_range_header_unselected = 2131886412;
    public static final int mtrl_picker_save = 2131886413;
    public static final int mtrl_picker_text_input_date_hint = 2131886414;
    public static final int mtrl_picker_text_input_date_range_end_hint = 2131886415;
    public static final int mtrl_picker_text_input_date_range_start_hint = 2131886416;
    public static final int mtrl_picker_text_input_day_abbr = 2131886417;
    public static final int mtrl_picker_text_input_month_abbr = 2131886418;
    public static final int mtrl_picker_text_input_year_abbr = 2131886419;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131886420;
    public static final int mtrl_picker_toggle_to_day_selection = 2131886421;
    public static final int mtrl_picker_toggle_to_text_input_mode = 2131886422;
    public static final int mtrl_picker_toggle_to_year_selection = 2131886423;
    public static final int native_body = 2131886425;
    public static final int native_headline = 2131886426;
    public static final int native_media_view = 2131886427;
    public static final int net = 2131886428;
    public static final int no_call = 2131886430;
    public static final int no_comment = 2131886431;
    public static final int no_data = 2131886432;
    public static final int no_email = 2131886433;
    public static final int no_enough_space = 2131886434;
    public static final int no_score = 2131886435;
    public static final int no_web = 2131886436;
    public static final int not_author = 2131886437;
    public static final int notice = 2131886438;
    public static final int notification_tips = 2131886439;
    public static final int notifications_permission_confirm = 2131886440;
    public static final int notifications_permission_decline = 2131886441;
    public static final int notifications_permission_title = 2131886442;
    public static final int offline_notification_text = 2131886443;
    public static final int offline_notification_title = 2131886444;
    public static final int offline_opt_in_confirm = 2131886445;
    public static final int offline_opt_in_confirmation = 2131886446;
    public static final int offline_opt_in_decline = 2131886447;
    public static final int offline_opt_in_message = 2131886448;
    public static final int offline_opt_in_title = 2131886449;
    public static final int password_toggle_content_description = 2131886451;
    public static final int path_password_eye = 2131886452;
    public static final int path_password_eye_mask_strike_through = 2131886453;
    public static final int path_password_eye_mask_visible = 2131886454;
    public static final int path_password_strike_through = 2131886455;
    public static final int pause = 2131886456;
    public static final int perm_camera = 2131886457;
    public static final int perm_download = 2131886458;
    public static final int phone = 2131886459;
    public static final int pic = 2131886460;
    /**
     * pic is 2131886460 and privacy_agree is 2131886464, so three values are skipped here.
     */
    public static final int privacy_agree = 2131886464;
    public static final int privacy_agree2 = 2131886465;
    /**
     * Because these are constant expressions, private_ and public_ can appear as case labels when
     * a switch selects on a resource id; their values, 2131886469 and 2131886471, are two apart.
     */
    public static final int private_ = 2131886469;
    public static final int public_ = 2131886471;
    public static final int public_or_not = 2131886472;
    public static final int publish = 2131886473;
    public static final int ques_title = 2131886477;
    public static final int recommend = 2131886478;
    public static final int refresh_ok = 2131886480;
    public static final int register = 2131886481;
    public static final int reset = 2131886485;
    public static final int reupload = 2131886486;
    /**
     * s1 through s7 take consecutive values 2131886487 to 2131886493. The gaps elsewhere in this
     * class show that values are not assigned with fixed spacing, so each should be referenced by
     * its own constant rather than computed as s1 plus an offset.
     */
    public static final int s1 = 2131886487;
    public static final int s2 = 2131886488;
    public static final int s3 = 2131886489;
    public static final int s4 = 2131886490;
    public static final int s5 = 2131886491;
    public static final int s6 = 2131886492;
    public static final int s7 = 2131886493;
    public static final int score = 2131886494;
    /**
     * score_0 at 2131886495 directly follows score at 2131886494; the two are distinct resources
     * even though the names overlap.
     */
    public static final int score_0 = 2131886495;
    public static final int search_menu_title = 2131886497;
    public static final int set_cover = 2131886498;
    public static final int set_images = 2131886499;
    public static final int shop = 2131886501;
    /**
     * The srl_ entries run from 2131886505 to 2131886513 without a break, then continue into
     * status_bar_notification_info_overflow at 2131886514 and title at 2131886515.
     */
    public static final int srl_component_falsify = 2131886505;
    public static final int srl_content_empty = 2131886506;
    public static final int srl_footer_failed = 2131886507;
    public static final int srl_footer_finish = 2131886508;
    public static final int srl_footer_loading = 2131886509;
    public static final int srl_footer_nothing = 2131886510;
    public static final int srl_footer_pulling = 2131886511;
    public static final int srl_footer_refreshing = 2131886512;
    public static final int srl_footer_release = 2131886513;
    public static final int status_bar_notification_info_overflow = 2131886514;
    public static final int title = 2131886515;
    public static final int too_big = 2131886517;
    public static final int too_many = 2131886518;
    public static final int too_many_desc = 2131886519;
    /**
     * This is the largest jump in the class: too_many_desc is 2131886519 and ucrop_crop is
     * 2131886669, 150 apart. After it the ucrop_ entries run consecutively up to 2131886676.
     */
    public static final int ucrop_crop = 2131886669;
    public static final int ucrop_error_input_data_is_absent = 2131886670;
    public static final int ucrop_label_edit_photo = 2131886671;
    public static final int ucrop_label_original = 2131886672;
    public static final int ucrop_menu_crop = 2131886673;
    public static final int ucrop_mutate_exception_hint = 2131886674;
    public static final int ucrop_rotate = 2131886675;
    public static final int ucrop_scale = 2131886676;
    public static final int unpacking_file = 2131886677;
    /**
     * upload is 2131886679, one past the 2131886678 that follows unpacking_file at 2131886677, so
     * that value is unused here.
     */
    public static final int upload = 2131886679;
    public static final int upload_time = 2131886680;
    public static final int uploading = 2131886681;
    public static final int watermark_label_prefix = 2131886682;
    /**
     * your_score is the highest value in the class, 2131886685, three above
     * watermark_label_prefix.
     */
    public static final int your_score = 2131886685;

    /**
     * Private and empty, so no other class can create an instance, and nothing in this class calls
     * it.
     */
    private R$string() {
    }
}
