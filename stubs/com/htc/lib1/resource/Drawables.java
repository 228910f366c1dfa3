// Stand-in for HTC's library class com.htc.lib1.resource.Drawables (drawable ids the library uses).
package com.htc.lib1.resource;

import com.htc.lucy.R;

public final class Drawables {
    public static final int common_app_bkg = R.drawable.common_app_bkg;
    public static final int common_list_divider = android.R.drawable.divider_horizontal_bright;
    public static final int list_selector_light = android.R.drawable.list_selector_background;
}
