// Stand-in for HTC's library class com.htc.lib1.resource.Ids (view ids of the framework's preference layouts).
package com.htc.lib1.resource;

import android.content.res.Resources;

public final class Ids {
    public static final int seekbar = Resources.getSystem().getIdentifier("seekbar", "id", "android");
    public static final int switchWidget = Resources.getSystem().getIdentifier("switch_widget", "id", "android");
}
