// Stand-in for HTC's library interface com.htc.lib1.cc.view.tab.TabDataSource (the pages a tab strip shows).
package com.htc.lib1.cc.view.tab;

import android.database.DataSetObserver;

public interface TabDataSource extends TabPageSource {
    int getCount();

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);

    default int getPageType(int position) {
        return 0;
    }

    default boolean usesCustomViews() {
        return false;
    }

    default boolean hasActiveWidget() {
        return false;
    }

    @Override
    default boolean hasPages() {
        return getCount() > 0;
    }

    @Override
    default int getPageIndex(int position) {
        return position;
    }

    @Override
    default boolean isScrollable() {
        return true;
    }
}
