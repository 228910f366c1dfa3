/*
 * Orders pager child views by putting non-decor views first, in ascending adapter position, and
 * decor views after them.
 */
package com.htc.lib1.cc.pager;

import android.view.View;

import java.util.Comparator;

class ItemViewComparator implements Comparator {
    @Override
    public int compare(Object obj1, Object obj2) {
        return compareViews((View)obj1, (View)obj2);
    }
    public int compareViews(View v1, View v2) {
        // Both views must carry this package's LayoutParams, or the cast throws.
        final LayoutParams lp1 = (LayoutParams) v1.getLayoutParams();
        final LayoutParams lp2 = (LayoutParams) v2.getLayoutParams();
        // Between two non-decor views, positions 2 and 5 give -3, so position 2 sorts first. Two
        // decor views are also ordered by position.
        return lp1.isDecor != lp2.isDecor ? (lp1.isDecor ? 1 : -1) : (lp1.position - lp2.position);
    }
}
