// Stand-in for HTC's library class com.htc.lib1.resource.Dimens (dimension ids the library uses).
package com.htc.lib1.resource;

import com.htc.lucy.R;

public final class Dimens {
    public static final int margin_l = R.dimen.lib1_margin_l;
}
