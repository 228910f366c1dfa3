// Stand-in for HTC's library interface com.htc.lib1.cc.widget.cl (drop listener of HtcReorderListView).
package com.htc.lib1.cc.widget;

public interface cl {
    void a(int from, int to);
}
