// Stand-in for HTC's library interface com.htc.lib1.cc.widget.ItemTypeResolver (tells a list's divider controller the type of each row).
package com.htc.lib1.cc.widget;

public interface ItemTypeResolver {
    int getItemType(int position);
}
