// Stand-in for HTC's library class com.htc.lib1.cc.pager.EmptyStateAdapter (an adapter that counts only its visible pages).
package com.htc.lib1.cc.pager;

public abstract class EmptyStateAdapter extends PagerAdapterBase {
    public int getVisibleCount() {
        return getCount();
    }
}
