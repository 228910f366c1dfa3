/*
 * Maps layout names to integer resource IDs for code that inflates views by ID. Every value begins
 * with 0x7f04, the shared high half for this resource type, and the low half is the entry's index
 * within that type; no two fields hold the same value. Fields given a value in their declaration
 * are compile-time constants, which the compiler copies into calling classes. The blank finals are
 * instead set once in the static initializer and read from this class at run time.
 */
package com.htc.lib1.resource;

/** Layout resource IDs. */
public final class Layout {
    /**
     * The abc_ group runs without a break from index 0x0000 to 0x0017. A caller compiled against
     * these values keeps its own inlined copy, so a change here reaches that caller only after it
     * is recompiled.
     */
    public static final int abc_action_bar_title_item = 0x7f040000;
    public static final int abc_action_bar_up_container = 0x7f040001;
    public static final int abc_action_bar_view_list_nav_layout = 0x7f040002;
    public static final int abc_action_menu_item_layout = 0x7f040003;
    public static final int abc_action_menu_layout = 0x7f040004;
    public static final int abc_action_mode_bar = 0x7f040005;
    public static final int abc_action_mode_close_item_material = 0x7f040006;
    public static final int abc_activity_chooser_view = 0x7f040007;
    public static final int abc_activity_chooser_view_list_item = 0x7f040008;
    public static final int abc_alert_dialog_material = 0x7f040009;
    public static final int abc_dialog_title_material = 0x7f04000a;
    public static final int abc_expanded_menu_layout = 0x7f04000b;
    public static final int abc_list_menu_item_checkbox = 0x7f04000c;
    public static final int abc_list_menu_item_icon = 0x7f04000d;
    public static final int abc_list_menu_item_layout = 0x7f04000e;
    public static final int abc_list_menu_item_radio = 0x7f04000f;
    public static final int abc_popup_menu_item_layout = 0x7f040010;
    public static final int abc_screen_content_include = 0x7f040011;
    public static final int abc_screen_simple = 0x7f040012;
    public static final int abc_screen_simple_overlay_action_mode = 0x7f040013;
    public static final int abc_screen_toolbar = 0x7f040014;
    public static final int abc_search_dropdown_item_icons_2line = 0x7f040015;
    public static final int abc_search_view = 0x7f040016;
    public static final int abc_select_dialog_material = 0x7f040017;
    /**
     * Blank final declared without a value, so the static block must assign it exactly once or the
     * class fails to compile. It is not a constant expression, so it cannot serve as a switch case
     * label or an annotation value. Callers see whatever the static block assigns without being
     * recompiled.
     */
    public static final int action_dropdown;
    public static final int action_itemview;
    public static final int action_refresh;
    public static final int activity_htcshareactivity;
    /**
     * This _dark variant sits one index above its base layout: activity_htcshareactivity is
     * 0x7f04001b and this is 0x7f04001c. Only the dark value is a compile-time constant, so
     * callers resolve the pair differently: the base is read at run time and the dark value is
     * inlined.
     */
    public static final int activity_htcshareactivity_dark = 0x7f04001c;
    public static final int adapteritem_resolveinfo;
    public static final int adapteritem_resolveinfo_dark = 0x7f04001e;
    public static final int alert_dialog;
    public static final int alert_dialog_dark = 0x7f040020;
    /**
     * Upper-case hex digits denote the same number as lower case. 0x7F040021 equals 0x7f040021,
     * which falls between alert_dialog_dark (0x20) and alert_dialog_progress (0x22).
     */
    public static final int alert_dialog_license = 0x7F040021;
    public static final int alert_dialog_progress;
    public static final int alert_dialog_progress_dark = 0x7f040023;
    /**
     * Indexes jump here: alert_dialog_progress_dark is 0x7f040023 and this field is 0x7f04002e. An
     * ID therefore cannot be derived from a neighbouring field by adding an offset.
     */
    public static final int compose_recipient_block = 0x7f04002e;
    public static final int dialog_checkpanel;
    public static final int dialog_checkpanel_dark = 0x7f040030;
    public static final int dialog_listitem;
    public static final int dialog_listitem_check;
    public static final int dialog_listitem_radio;
    public static final int dontuse_preference_widget_seekbar = 0x7f040034;
    public static final int dontuse_preference_widget_switch = 0x7f040035;
    public static final int htc_date_picker_dialog;
    public static final int htc_grid_item_image_2text = 0x7f040037;
    public static final int htc_reorder_list_drag_item;
    public static final int htc_time_picker_dialog;
    public static final int htc_vcard = 0x7f04003a;
    public static final int layout_quicktips = 0x7f04003b;
    /**
     * Another jump, from layout_quicktips at 0x3b to 0x3e, so neighbouring declarations need not
     * hold neighbouring values.
     */
    public static final int main_lockscreen_reminderview = 0x7f04003e;
    public static final int more_expandable_list_indicator = 0x7f04003f;
    public static final int multiple_seekbar_dialog = 0x7f040040;
    public static final int notification_media_action = 0x7f040041;
    public static final int notification_media_cancel_action = 0x7f040042;
    public static final int notification_template_big_media = 0x7f040043;
    public static final int notification_template_big_media_narrow = 0x7f040044;
    public static final int notification_template_lines = 0x7f040045;
    public static final int notification_template_media = 0x7f040046;
    public static final int notification_template_part_chronometer = 0x7f040047;
    public static final int notification_template_part_time = 0x7f040048;
    public static final int number_picker;
    public static final int photo_button = 0x7f04004a;
    public static final int preference = 0x7f04004b;
    public static final int preference_category = 0x7f04004c;
    public static final int preference_child = 0x7f04004d;
    public static final int preference_dialog_edittext = 0x7f04004e;
    public static final int preference_dialog_edittext_dark = 0x7f04004f;
    public static final int preference_header_item = 0x7f040050;
    public static final int preference_information = 0x7f040051;
    public static final int preference_widget_checkbox = 0x7f040052;
    public static final int preference_widget_seekbar = 0x7f040053;
    public static final int preference_widget_seekbar_dark = 0x7f040054;
    public static final int preference_widget_seekbar_dialog = 0x7f040055;
    public static final int preference_widget_switch = 0x7f040056;
    public static final int progress_dialog;
    public static final int recipient_item;
    public static final int select_dialog;
    public static final int select_dialog_item_material = 0x7f04005a;
    public static final int select_dialog_multichoice_material = 0x7f04005b;
    public static final int select_dialog_singlechoice_material = 0x7f04005c;
    /**
     * Values skip from select_dialog_singlechoice_material at 0x5c to 0x65 here, and again from
     * 0x68 to 0x72 at support_simple_spinner_dropdown_item.
     */
    public static final int specific_lockscreen_buttonpanel_2 = 0x7f040065;
    public static final int specific_lockscreen_buttonpanel_2_new = 0x7f040066;
    public static final int specific_lockscreen_buttonpanel_3 = 0x7f040067;
    public static final int specific_lockscreen_buttonpanel_4 = 0x7f040068;
    public static final int support_simple_spinner_dropdown_item = 0x7f040072;
    public static final int timer_table2;
    public static final int timer_table3;
    public static final int weeklayout = 0x7f040075;
    public static final int wizard_activity;
    public static final int wizard_button_activity = 0x7f040077;
    public static final int wizard_radio_list_activity = 0x7f040078;
    public static final int wizard_radio_listitem = 0x7f040079;
    public static final int zero_dummy_layout = 0x7f04007a;

    // Not compile-time constants: assigned at class initialization.
    static {
        // These assignments fill the indexes the constants leave open. action_dropdown through
        // activity_htcshareactivity take 0x18 to 0x1b, directly after abc_select_dialog_material
        // at 0x17. No statement reads another field, so their order does not matter. Each blank
        // final above must appear here exactly once.
        action_dropdown = 0x7f040018;
        action_itemview = 0x7f040019;
        action_refresh = 0x7f04001a;
        activity_htcshareactivity = 0x7f04001b;
        adapteritem_resolveinfo = 0x7f04001d;
        alert_dialog = 0x7f04001f;
        alert_dialog_progress = 0x7f040022;
        dialog_checkpanel = 0x7f04002f;
        dialog_listitem = 0x7f040031;
        dialog_listitem_check = 0x7f040032;
        dialog_listitem_radio = 0x7f040033;
        htc_date_picker_dialog = 0x7f040036;
        htc_reorder_list_drag_item = 0x7f040038;
        htc_time_picker_dialog = 0x7f040039;
        number_picker = 0x7f040049;
        progress_dialog = 0x7f040057;
        recipient_item = 0x7f040058;
        select_dialog = 0x7f040059;
        timer_table2 = 0x7f040073;
        timer_table3 = 0x7f040074;
        // wizard_activity takes 0x76, between the constants weeklayout (0x75) and
        // wizard_button_activity (0x77), so a run-time value can sit between two inlined
        // neighbours.
        wizard_activity = 0x7f040076;
    }

}
