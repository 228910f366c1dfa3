// Stand-in for HTC's library interface com.htc.lib1.cc.view.tab.TabDataHost (something that hands out the tabs' data).
package com.htc.lib1.cc.view.tab;

public interface TabDataHost {
    TabDataProvider getTabDataProvider();
}
