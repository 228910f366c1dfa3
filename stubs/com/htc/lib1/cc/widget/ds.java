// Stand-in for HTC's library interface com.htc.lib1.cc.widget.ds (refresh listener of HtcEmptyView).
package com.htc.lib1.cc.widget;

public interface ds {
    void a();

    void b();

    void c();

    void a(int current, int total);
}
