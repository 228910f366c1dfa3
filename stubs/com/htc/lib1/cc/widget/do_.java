// Stand-in for HTC's library interface com.htc.lib1.cc.widget.do_ (dismiss listener of the popup window dl).
package com.htc.lib1.cc.widget;

public interface do_ {
    void onDismiss();
}
