// Stand-in for HTC's library class com.htc.lib1.resource.ThemeAttrs (theme colour keys of ThemeColorResolver:
// 1 = primary colour, 8 = background colour).
package com.htc.lib1.resource;

public final class ThemeAttrs {
    public static final int ThemeColor_progress_track_center_color = 8;
    public static final int ThemeColor_light_category_color = 1;
    public static final int ThemeColor_category_color = 1;
}
