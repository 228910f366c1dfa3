// Stand-in for HTC's library interface com.htc.lib1.cc.view.tab.IndexMapper (maps a tab index to a page index).
package com.htc.lib1.cc.view.tab;

public interface IndexMapper {
    int mapIndex(int index);
}
