// Stand-in for HTC's library interface com.htc.lib1.cc.widget.ActionButtonListener (press/click/release listener of an action button).
package com.htc.lib1.cc.widget;

import android.view.View;

public interface ActionButtonListener {
    void onPress(View view);

    void onClick(View view);

    void onRelease(View view);
}
