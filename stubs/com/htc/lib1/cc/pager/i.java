// Stand-in for HTC's library interface com.htc.lib1.cc.pager.i (a hook PagerFragment runs before leaving, e.g. to hide the keyboard).
package com.htc.lib1.cc.pager;

public interface i {
    boolean i();
}
