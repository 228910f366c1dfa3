// Stand-in for HTC's library class com.htc.lib1.cc.view.tab.TabWidgetHolder (a Fragment holding a tab view and its data).
package com.htc.lib1.cc.view.tab;

import android.app.Fragment;
import android.view.View;

public class TabWidgetHolder extends Fragment {
    TabDataProvider provider;
    View tabView;

    /** Called when the tabs changed. */
    protected void onTabsChanged() {
        if (tabView != null) {
            tabView.invalidate();
        }
    }
}
