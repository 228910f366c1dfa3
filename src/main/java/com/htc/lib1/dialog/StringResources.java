/*
 * Lists named int ids for string resources as public static final constants, so each value is a
 * compile-time constant copied into any class that uses it, and a changed id reaches callers only
 * after they are recompiled. Callers turn an id into text through the Android resource system, for
 * example Context.getString(StringResources.yes), which throws Resources.NotFoundException if the
 * running package has no string with that id.
 */
package com.htc.lib1.dialog;

/**
 * String resource ids.
 */
public final class StringResources {
	/**
	 * Each value must equal the id the resource build gives the matching string; a stale value
	 * makes getString return another string or throw, and two names sharing one value would show
	 * the same text.
	 */
	public static final int no = 2131427586;
	public static final int abc_action_bar_home_description_format = 2131427329;
	public static final int switch_off = 2131427880;

	/**
	 * Constants carry no grouping beyond blank lines; order and spacing have no effect on lookups,
	 * so entries can be moved or regrouped freely.
	 */
	public static final int ls_doubletap_drag = 2131427553;
	public static final int common_string_hint_search_people = 2131427426;
	public static final int common_string_save_to_existing_contact = 2131427428;

	/**
	 * Because the fields are final, no id can be reassigned at run time; updating a value means
	 * editing this source and rebuilding every class that reads it.
	 */
	public static final int menu_save_to_my_favorite = 2131427565;
	public static final int common_string_open_contact = 2131427427;
	public static final int common_string_share_title = 2131427430;
	public static final int reminderview_common_unlock_hint_icon = 2131427666;
	public static final int reminderview_common_unlock_hint_up = 2131427667;

	/**
	 * With only static fields in a final class, this works as a namespace; nothing here checks the
	 * ids, so a misspelled or removed resource is noticed only when a lookup fails at run time.
	 */
	public static final int unremovable_warning_text = 2131427839;
	public static final int menu_show_on_map = 2131427570;
	public static final int add_comments = 2131427370;
	public static final int meun_rotate = 2131427574;
	public static final int done = 2131427471;
	public static final int va_reset = 2131427867;
	public static final int ls_tablet_storage_error = 2131427556;
	public static final int tab_remove_dialog_message = 2131427752;
	public static final int nn_unknown_error = 2131427585;
	public static final int carousel_title = 2131427419;
	public static final int zero_dummy_string = 2131427878;
	public static final int menu_properties = 2131427563;
	public static final int license_dialog_title = 2131427548;
	public static final int license_dialog_content = 2131427547;
	public static final int button_hide_description = 2131427409;
	public static final int button_show_description = 2131427413;

	/**
	 * yes and no are independent constants; a dialog that labels its buttons with them passes each
	 * one itself, for example setPositiveButton(StringResources.yes, listener) on an
	 * AlertDialog.Builder.
	 */
	public static final int menu_delete = 2131427561;
	public static final int yes = 2131427876;
	public static final int default_message = 2131427446;
	public static final int refresh = 2131427665;
	public static final int switch_on = 2131427881;
	public static final int status_bar_notification_info_overflow = 2131427345;
	public static final int abc_activity_chooser_view_see_all = 2131427334;
	public static final int abc_action_bar_up_description = 2131427331;
	public static final int abc_search_hint = 2131427336;
	public static final int abc_action_bar_home_description = 2131427328;
	public static final int abc_toolbar_collapse_description = 2131427344;
	public static final int abc_searchview_description_submit = 2131427340;
	public static final int abc_searchview_description_clear = 2131427337;
	public static final int abc_searchview_description_query = 2131427338;
	public static final int abc_searchview_description_search = 2131427339;
	public static final int abc_searchview_description_voice = 2131427341;
	public static final int abc_action_mode_done = 2131427333;
	public static final int abc_action_menu_overflow_description = 2131427332;
	public static final int abc_action_bar_home_subtitle_description_format = 2131427330;
	public static final int abc_shareactionprovider_share_with_application = 2131427343;
	public static final int abc_shareactionprovider_share_with = 2131427342;
	public static final int va_finish = 2131427858;
	public static final int st_pull_down_refresh = 2131427720;
	public static final int accessibility_tap_action = 2131427358;
	public static final int pm = 2131427653;
	public static final int abc_activitychooserview_choose_application = 2131427335;
	public static final int st_loading = 2131427718;
	public static final int st_more = 2131427719;
	public static final int am = 2131427376;
	public static final int default_checkbox = 2131427445;
	public static final int button_hide_caption = 2131427408;
	public static final int quickselection_share = 2131427660;
	public static final int ls_open_in_map = 2131427555;
	public static final int st_draggable_item = 2131427717;
	public static final int menu_view_video = 2131427573;
	public static final int ls_edit_number_before_calling = 2131427554;
	public static final int st_action_bar_pull_down = 2131427715;
	public static final int st_action_bar_updating = 2131427716;
	public static final int label_second = 2131427526;
	public static final int label_hour = 2131427523;
	public static final int menu_send_photo_link_by_email = 2131427566;
	public static final int menu_set_as = 2131427567;
	public static final int menu_settings = 2131427568;
	public static final int button_show_caption = 2131427412;
	public static final int menu_share = 2131427569;
	public static final int label_minute = 2131427524;
	public static final int common_string_save_to_people = 2131427429;
	public static final int menu_protect_info = 2131427564;

	/**
	 * label_day through label_year are separate ids with no order encoded here; code that shows a
	 * date or time unit chooses the constant itself.
	 */
	public static final int label_day = 2131427522;
	public static final int label_month = 2131427525;
	public static final int va_move_below = 2131427861;
	public static final int va_back = 2131427850;
	public static final int label_year = 2131427527;

	public static final int menu_crop = 2131427560;
	public static final int menu_slideshow = 2131427571;
	public static final int menu_view_full = 2131427572;

	/**
	 * The va_ constants follow the same rule as every other entry: each is just an int, and a call
	 * such as Context.getString(StringResources.va_ok) resolves it against the app's resources.
	 */
	public static final int va_cancel = 2131427852;
	public static final int va_ok = 2131427863;
	public static final int va_copy = 2131427855;
	public static final int va_clear = 2131427853;
	public static final int va_move_above = 2131427860;
	public static final int va_close = 2131427854;
	public static final int va_hide = 2131427859;
	public static final int va_send_message = 2131427869;
	public static final int va_call = 2131427851;
	public static final int va_send_mail = 2131427868;
	public static final int va_open = 2131427864;
	public static final int va_download = 2131427856;
	public static final int va_downloading = 2131427857;
	public static final int va_show_all = 2131427870;
	public static final int va_next = 2131427862;
}
