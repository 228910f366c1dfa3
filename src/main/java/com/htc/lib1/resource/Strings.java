/*
 * Maps string names to integer resource IDs for code that looks up text by ID. All values share
 * the high half 0x7f0c, the low half being the entry index, and each value is distinct within the
 * class. Most fields are compile-time constants copied into callers when they compile. The blank
 * finals are assigned once in the static initializer and read from this class at run time, so a
 * change to them reaches callers without recompiling them. Fields are declared roughly by name,
 * not by value.
 */
package com.htc.lib1.resource;

/** String resource IDs. */
public final class Strings {
    public static final int abc_action_bar_home_description = 0x7f0c0000;
    public static final int abc_action_bar_home_description_format = 0x7f0c0001;
    public static final int abc_action_bar_home_subtitle_description_format = 0x7f0c0002;
    public static final int abc_action_bar_up_description = 0x7f0c0003;
    public static final int abc_action_menu_overflow_description = 0x7f0c0004;
    public static final int abc_action_mode_done = 0x7f0c0005;
    public static final int abc_activity_chooser_view_see_all = 0x7f0c0006;
    public static final int abc_activitychooserview_choose_application = 0x7f0c0007;
    public static final int abc_search_hint = 0x7f0c0008;
    public static final int abc_searchview_description_clear = 0x7f0c0009;
    public static final int abc_searchview_description_query = 0x7f0c000a;
    public static final int abc_searchview_description_search = 0x7f0c000b;
    public static final int abc_searchview_description_submit = 0x7f0c000c;
    public static final int abc_searchview_description_voice = 0x7f0c000d;
    public static final int abc_shareactionprovider_share_with = 0x7f0c000e;
    public static final int abc_shareactionprovider_share_with_application = 0x7f0c000f;
    public static final int abc_toolbar_collapse_description = 0x7f0c0010;
    /**
     * Blank final assigned 0x7f0c001e in the static block below. As a non-constant it cannot be a
     * switch case label, so callers matching an ID against it must compare with if/else.
     */
    public static final int accessibility_tap_action;
    public static final int add_comments = 0x7f0c002a;
    public static final int am;
    public static final int button_hide_caption = 0x7f0c0050;
    public static final int button_hide_description = 0x7f0c0051;
    public static final int button_show_caption = 0x7f0c0054;
    public static final int button_show_description = 0x7f0c0055;
    public static final int carousel_title;
    public static final int common_string_hint_search_people = 0x7f0c0062;
    public static final int common_string_open_contact = 0x7f0c0063;
    public static final int common_string_save_to_existing_contact = 0x7f0c0064;
    public static final int common_string_save_to_people = 0x7f0c0065;
    public static final int common_string_share_title;
    public static final int done;
    public static final int label_day = 0x7f0c00c2;
    public static final int label_hour = 0x7f0c00c3;
    public static final int label_minute = 0x7f0c00c4;
    public static final int label_month = 0x7f0c00c5;
    public static final int label_second = 0x7f0c00c6;
    public static final int label_year = 0x7f0c00c7;
    public static final int license_dialog_content = 0x7f0c00db;
    public static final int license_dialog_title = 0x7f0c00dc;
    public static final int ls_doubletap_drag = 0x7f0c00e1;
    public static final int ls_edit_number_before_calling = 0x7f0c00e2;
    public static final int ls_open_in_map = 0x7f0c00e3;
    public static final int ls_tablet_storage_error = 0x7f0c00e4;
    public static final int menu_crop = 0x7f0c00e8;
    public static final int menu_delete = 0x7f0c00e9;
    public static final int menu_properties = 0x7f0c00eb;
    public static final int menu_protect_info = 0x7f0c00ec;
    public static final int menu_save_to_my_favorite = 0x7f0c00ed;
    public static final int menu_send_photo_link_by_email = 0x7f0c00ee;
    public static final int menu_set_as = 0x7f0c00ef;
    public static final int menu_settings = 0x7f0c00f0;
    public static final int menu_share = 0x7f0c00f1;
    public static final int menu_show_on_map = 0x7f0c00f2;
    public static final int menu_slideshow = 0x7f0c00f3;
    public static final int menu_view_full = 0x7f0c00f4;
    public static final int menu_view_video = 0x7f0c00f5;
    public static final int meun_rotate = 0x7f0c00f6;
    public static final int nn_unknown_error = 0x7f0c0101;
    public static final int no = 0x7f0c0102;
    public static final int pm;
    public static final int reminderview_common_unlock_hint_icon;
    public static final int reminderview_common_unlock_hint_up;
    /**
     * Declaration order does not follow value here. The reminderview_ fields above take 0x152 and
     * 0x153 in the static block, while quickselection_share and refresh below hold the lower 0x14c
     * and 0x151.
     */
    public static final int quickselection_share = 0x7f0c014c;
    public static final int refresh = 0x7f0c0151;
    public static final int st_action_bar_pull_down;
    public static final int st_action_bar_updating;
    public static final int st_draggable_item;
    /**
     * The st_ run mixes both kinds of field. st_action_bar_pull_down, st_action_bar_updating and
     * st_draggable_item take 0x183 to 0x185 in the static block, these two constants hold 0x186
     * and 0x187, and st_pull_down_refresh takes 0x188.
     */
    public static final int st_loading = 0x7f0c0186;
    public static final int st_more = 0x7f0c0187;
    public static final int st_pull_down_refresh;
    /**
     * Placed by name but valued by position: 0x7f0c0011 directly follows
     * abc_toolbar_collapse_description at 0x0010, far below the 0x228 and 0x229 of the fields
     * around it.
     */
    public static final int status_bar_notification_info_overflow = 0x7f0c0011;
    public static final int switch_off = 0x7f0c0228;
    public static final int switch_on = 0x7f0c0229;
    public static final int tab_remove_dialog_message;
    /**
     * Declared before unremovable_warning_text even though their values, 0x214 and 0x215, are
     * higher than its 0x1ff.
     */
    public static final int va_move_above;
    public static final int va_move_below;
    public static final int unremovable_warning_text;
    public static final int va_back;
    /**
     * va_call and va_cancel (0x20b and 0x20c) lie between the static-block values va_back (0x20a)
     * and va_clear (0x20d), so an inlined constant and a run-time field can be adjacent in value.
     */
    public static final int va_call = 0x7f0c020b;
    public static final int va_cancel = 0x7f0c020c;
    public static final int va_clear;
    public static final int va_close = 0x7f0c020e;
    public static final int va_copy = 0x7f0c020f;
    public static final int va_download = 0x7f0c0210;
    public static final int va_downloading = 0x7f0c0211;
    public static final int va_finish = 0x7f0c0212;
    public static final int va_hide = 0x7f0c0213;
    public static final int va_next = 0x7f0c0216;
    public static final int va_ok = 0x7f0c0217;
    public static final int va_open = 0x7f0c0218;
    public static final int va_reset = 0x7f0c021b;
    public static final int va_send_mail = 0x7f0c021c;
    public static final int va_send_message = 0x7f0c021d;
    public static final int va_show_all = 0x7f0c021e;
    public static final int yes = 0x7f0c0224;
    public static final int zero_dummy_string = 0x7f0c0226;

    // Not compile-time constants: assigned at class initialization.
    static {
        // Each blank final declared above gets its single assignment here. Leaving one out, or
        // assigning one twice, is a compile error. No statement reads another field, so their
        // order is free.
        accessibility_tap_action = 0x7f0c001e;
        am = 0x7f0c0030;
        carousel_title = 0x7f0c005b;
        common_string_share_title = 0x7f0c0066;
        done = 0x7f0c008f;
        pm = 0x7f0c0145;
        reminderview_common_unlock_hint_icon = 0x7f0c0152;
        reminderview_common_unlock_hint_up = 0x7f0c0153;
        st_action_bar_pull_down = 0x7f0c0183;
        st_action_bar_updating = 0x7f0c0184;
        st_draggable_item = 0x7f0c0185;
        st_pull_down_refresh = 0x7f0c0188;
        tab_remove_dialog_message = 0x7f0c01a8;
        unremovable_warning_text = 0x7f0c01ff;
        va_back = 0x7f0c020a;
        va_clear = 0x7f0c020d;
        // va_move_above and va_move_below take 0x214 and 0x215, the slot between the constants
        // va_hide (0x213) and va_next (0x216).
        va_move_above = 0x7f0c0214;
        va_move_below = 0x7f0c0215;
    }

}
