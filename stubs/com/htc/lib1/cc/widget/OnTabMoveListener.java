// Stand-in for HTC's library interface com.htc.lib1.cc.widget.OnTabMoveListener (told when a tab moves).
package com.htc.lib1.cc.widget;

public interface OnTabMoveListener {
    void onTabMoved(int fromIndex, int toIndex);
}
