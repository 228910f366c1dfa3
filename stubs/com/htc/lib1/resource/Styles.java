// Stand-in for HTC's library class com.htc.lib1.resource.Styles (style ids the library uses).
package com.htc.lib1.resource;

import com.htc.lucy.R;

public final class Styles {
    public static final int Preference = R.style.lib1_Preference;
    public static final int list_body_secondary_l = android.R.style.TextAppearance_Material_Small;
}
