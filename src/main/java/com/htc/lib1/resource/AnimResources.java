/*
 * Names animation resource ids as compile-time int constants that callers pass to Android
 * animation APIs, for example AnimationUtils.loadAnimation(context, AnimResources.fade_in), which
 * throws Resources.NotFoundException if the id has no animation in the app's resources. Because
 * each field is static final, its value is copied into calling classes at compile time, so those
 * classes need a rebuild after an id changes.
 */
package com.htc.lib1.resource;

/**
 * Animation resource ids.
 */
public final class AnimResources {
	/**
	 * Enter and exit animations are separate constants; a caller picks each on its own, e.g.
	 * overridePendingTransition(AnimResources.fade_in, AnimResources.fade_out) for an activity
	 * switch.
	 */
	public static final int fade_in = 2131034125;
	public static final int fade_out = 2131034126;
	public static final int mf_fade_in = 2131034131;
	public static final int mf_fade_out = 2131034132;
	public static final int abc_fade_in = 2131034112;
	public static final int abc_fade_out = 2131034113;
	public static final int popup_fade_in = 2131034139;
	public static final int popup_fade_out = 2131034140;

	public static final int grow_fade_in = 2131034129;
	public static final int shrink_fade_out = 2131034162;
	public static final int abc_grow_fade_in_from_bottom = 2131034114;
	public static final int abc_shrink_fade_out_from_bottom = 2131034117;
	public static final int abc_popup_enter = 2131034115;
	public static final int abc_popup_exit = 2131034116;

	/**
	 * Nothing here links an in animation to its out partner; the shared part of the names is the
	 * only hint, so pairing is left to the caller.
	 */
	public static final int leftmost = 2131034130;
	public static final int rightmost = 2131034143;
	public static final int slide_in_right = 2131034164;
	public static final int slide_in_right2 = 2131034165;
	public static final int scale_grow_fade_in_right = 2131034151;
	public static final int scale_shrink_fade_out_right = 2131034160;

	// scale
	public static final int scale_grow_fade_in = 2131034144;
	public static final int scale_shrink_fade_out = 2131034153;

	public static final int scale_grow_fade_in_center = 2131034145;
	public static final int scale_shrink_fade_out_center = 2131034154;

	// bottom
	public static final int slide_in_up = 2131034166;
	public static final int slide_out_down = 2131034167;
	public static final int slide_out_down_from_expand = 2131034168;
	public static final int scale_grow_fade_in_from_bottom = 2131034147;
	public static final int scale_shrink_fade_out_from_bottom = 2131034156;

	public static final int abc_slide_in_bottom = 2131034118;
	public static final int abc_slide_out_bottom = 2131034120;
	public static final int abc_slide_in_top = 2131034119;
	public static final int abc_slide_out_top = 2131034121;
	
	//scale
	public static final int scale_grow_fade_in_east = 2131034146;
	public static final int scale_grow_fade_in_west = 2131034152;
	public static final int scale_grow_fade_in_from_bottom_east = 2131034148;
	public static final int scale_grow_fade_in_from_bottom_west = 2131034149;

	public static final int scale_shrink_fade_out_east = 2131034155;
	public static final int scale_shrink_fade_out_west = 2131034161;
	public static final int scale_shrink_fade_out_from_bottom_east = 2131034157;
	public static final int scale_shrink_fade_out_from_bottom_west = 2131034158;
	
	//Tab
	public static final int tabreorder_enter = 2131034169;
	public static final int tabreorder_exit = 2131034170;
	
	/**
	 * Values are only ids; duration, interpolator and repeat behavior come from the animation
	 * resource each id names, not from this class.
	 */
	public static final int progress_indeterminate_material = 2131034141;
	public static final int progress_indeterminate_rotation_material = 2131034142;
	
	public static final int slide_in_left = 2131034163;
    public static final int scale_grow_fade_in_left = 2131034150;
    public static final int scale_shrink_fade_out_left = 2131034159;
	
	public static final int common_gallery_filmstrip_entry = 2131034122;
	
	/**
	 * Each value must match the id the resource build assigns; a stale value loads a different
	 * animation or throws.
	 */
	public static final int mf_window_no = 2131034135;
	public static final int mf_window_enter = 2131034133;
	public static final int mf_window_exit = 2131034134;
}
