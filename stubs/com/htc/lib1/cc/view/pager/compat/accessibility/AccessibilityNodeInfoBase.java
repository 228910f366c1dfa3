// Stand-in for HTC's library class com.htc.lib1.cc.view.pager.compat.accessibility.AccessibilityNodeInfoBase (wraps an AccessibilityNodeInfo).
package com.htc.lib1.cc.view.pager.compat.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

public class AccessibilityNodeInfoBase {
    public final AccessibilityNodeInfo info;

    public AccessibilityNodeInfoBase(AccessibilityNodeInfo info) {
        this.info = info;
    }

    public void setClassName(CharSequence name) {
        info.setClassName(name);
    }

    public void setScrollable(boolean scrollable) {
        info.setScrollable(scrollable);
    }

    public void addAction(int action) {
        info.addAction(action);
    }
}
