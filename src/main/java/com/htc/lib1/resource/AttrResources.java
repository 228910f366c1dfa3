/*
 * Holds int resource ids as compile-time constants, inlined into callers, which pass them to the
 * Android resource system; a lookup on an id absent from the app's resources throws
 * Resources.NotFoundException.
 */
package com.htc.lib1.resource;

/**
 * Resource ids.
 */
public final class AttrResources {
	public static final int tabbar_colors = 2131296307;
	public static final int tabbar_drawables = 2131296308;
	public static final int htcbutton_drawables = 2131296296;
	public static final int autocompletetextview_backgrounds = 2131296279;
	public static final int click_vibration = 2131296290;

	// Color Table
	public static final int color_table = 2131296291;
	/**
	 * The four category tables are separate ids; nothing here maps a category to its table, so the
	 * caller chooses which id to use.
	 */
	public static final int categoryOne_color_table = 2131296285;
	public static final int categoryTwo_color_table = 2131296289;
	public static final int categoryThree_color_table = 2131296287;
	public static final int categoryFour_color_table = 2131296283;

	// Skin support
	public static final int skinProgressBarArray = 2131296299;
	public static final int categoryOneProgressBarArray = 2131296284;
	public static final int categoryTwoProgressBarArray = 2131296288;
	public static final int categoryThreeProgressBarArray = 2131296286;
	public static final int categoryFourProgressBarArray = 2131296282;
	
	public static final int weeklayout_secondary_text = 2131296267;
	
	public static final int st_font_size_levels = 2131296266;

	public static final int HtcDeviceDefault = 2131296277;
	public static final int multipleColorThemes = 2131296297;
}
