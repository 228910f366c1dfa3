// Stand-in for HTC's library class com.htc.lib1.cc.widget.dl (a popup panel that wraps an android PopupWindow).
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class dl {
    final Context context;
    final PopupWindow window;
    int expandDirection;

    public dl(Context context) {
        this.context = context;
        window = new PopupWindow(context);
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** Sets the content view. */
    public void a(View content) {
        window.setContentView(content);
    }

    /** Sets the width. */
    public void c(int width) {
        window.setWidth(width);
    }

    /** Sets the height. */
    public void b(int height) {
        window.setHeight(height);
    }

    /** Sets whether the popup takes focus. */
    public void d(boolean focusable) {
        window.setFocusable(focusable);
    }

    /** Sets whether a touch outside dismisses the popup. */
    public void b(boolean outsideTouchable) {
        window.setOutsideTouchable(outsideTouchable);
    }

    /** Sets whether the popup takes touches. */
    public void a(boolean touchable) {
        window.setTouchable(touchable);
    }

    public void a(final do_ listener) {
        window.setOnDismissListener(listener == null ? null : new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                listener.onDismiss();
            }
        });
    }

    /** The direction the popup opens in from its anchor: 2 = above, 4 = below. */
    public void d(int direction) {
        expandDirection = direction;
    }

    /** Shows the popup at the anchor. */
    public void b(View anchor) {
        if (expandDirection == 2) {
            window.showAtLocation(anchor, Gravity.NO_GRAVITY, locationX(anchor), locationY(anchor) - popupHeight());
        } else {
            window.showAsDropDown(anchor);
        }
    }

    private int popupHeight() {
        int height = window.getHeight();
        View content = window.getContentView();
        if (height < 0 && content != null) {
            content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            height = content.getMeasuredHeight();
        }
        return height;
    }

    private static int locationX(View anchor) {
        int[] loc = new int[2];
        anchor.getLocationInWindow(loc);
        return loc[0];
    }

    private static int locationY(View anchor) {
        int[] loc = new int[2];
        anchor.getLocationInWindow(loc);
        return loc[1];
    }

    /** Whether the popup is showing. */
    public boolean g() {
        return window.isShowing();
    }

    /** Dismisses the popup. */
    public void h() {
        window.dismiss();
    }
}
