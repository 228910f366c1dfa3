// Stand-in for HTC's library class com.htc.lib1.cc.view.pager.compat.AccessibilityDelegateBase (an AccessibilityDelegate
// that hands subclasses the node info wrapped in an AccessibilityNodeInfoBase).
package com.htc.lib1.cc.view.pager.compat;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import com.htc.lib1.cc.view.pager.compat.accessibility.AccessibilityNodeInfoBase;

public class AccessibilityDelegateBase extends View.AccessibilityDelegate {
    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        onInitializeAccessibilityNodeInfo(host, new AccessibilityNodeInfoBase(info));
    }

    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoBase info) {
        super.onInitializeAccessibilityNodeInfo(host, info.info);
    }
}
