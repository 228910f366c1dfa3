// Stand-in for HTC's library interface com.htc.lib1.cc.widget.dk (pull-down refresh listener of HtcListView/HtcGridView).
package com.htc.lib1.cc.widget;

public interface dk {
    void a();

    void b();

    void c();

    void d();

    void a(int progress, int max);
}
