/*
 * Accessibility support for the pager. It reports the pager class name and marks the node
 * scrollable when the adapter has more than one item. Forward and backward scroll actions are
 * offered only when a neighbouring page exists. The same bounds checks decide which actions are
 * advertised and whether a requested action moves the current item by one through setCurrentItem.
 */
package com.htc.lib1.cc.pager;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.htc.lib1.cc.view.pager.compat.AccessibilityDelegateBase;
import com.htc.lib1.cc.view.pager.compat.accessibility.AccessibilityNodeInfoBase;

class PagerAccessibilityDelegate extends AccessibilityDelegateBase {
    final PagerView pager;
    PagerAccessibilityDelegate(PagerView pager) {
        this.pager = pager;
    }
    @Override
    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(host, event);
        event.setClassName(PagerView.class.getName());
    }
    @Override
    public void onInitializeAccessibilityNodeInfo(View host, 
            AccessibilityNodeInfoBase info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setClassName(PagerView.class.getName());
        // A null adapter or a single page gives a node that is not scrollable.
        info.setScrollable(pager.adapter != null && pager.adapter.getCount() > 1);
        // Forward needs a next item. With 3 items, currentItem 0 or 1 qualifies and 2 does not.
        if (pager.adapter != null && pager.currentItem >= 0 
                && pager.currentItem < pager.adapter.getCount() - 1) {
            info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
        }
        // Backward needs a previous item within range. With 3 items, currentItem 1 or 2 qualifies,
        // while 0 and any index past the end do not.
        if (pager.adapter != null && pager.currentItem > 0 
                && pager.currentItem < pager.adapter.getCount()) {
            info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
        }
    }
    @Override
    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        // The base delegate gets the first chance at the action. Only actions it declines reach
        // the scroll handling here, and any other action then returns false.
        if (!super.performAccessibilityAction(host, action, args)) {
            switch(action) {
                case AccessibilityNodeInfo.ACTION_SCROLL_FORWARD:
                    // This repeats the advertised-action check, so a forward request on the last
                    // page returns false instead of moving.
                    if (pager.adapter != null && pager.currentItem >= 0
                            && pager.currentItem < pager.adapter.getCount() - 1) {
                        pager.setCurrentItem(pager.currentItem+1);
                        return true;
                    }
                    return false;
                case AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD:
                    // As with forward, a backward request on page 0 returns false and the page
                    // stays put.
                    if (pager.adapter != null && pager.currentItem > 0 
                            && pager.currentItem < pager.adapter.getCount()) {
                        pager.setCurrentItem(pager.currentItem - 1);
                        return true;
                    }
                    return false;
            }
            return false;
        }
        return true;
    }
}
