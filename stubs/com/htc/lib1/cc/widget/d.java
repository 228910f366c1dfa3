// Stand-in for HTC's library class com.htc.lib1.cc.widget.d (the ActionBar container: an up button, the added views and a sync status text).
// A pull rotation that reaches its maximum is complete: the progress is back at rest (0) for the next pull.
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class d extends LinearLayout {
    final ImageButton backUp;
    final TextView updatingText;
    int updatingState;
    int rotationMax = 100;
    int rotationProgress;

    public d(Context context) {
        this(context, null);
    }

    public d(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public d(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        backUp = new ImageButton(context);
        backUp.setImageResource(android.R.drawable.ic_menu_revert);
        backUp.setContentDescription("Up");
        backUp.setVisibility(GONE);
        addView(backUp);
        updatingText = new TextView(context);
        updatingText.setVisibility(GONE);
    }

    /** Adds a view after the up button. */
    public void c(View view) {
        addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setBackUpEnabled(boolean enabled) {
        if (backUp.getParent() == null) {
            addView(backUp, 0);
        }
        backUp.setVisibility(enabled ? VISIBLE : GONE);
    }

    public void setBackUpOnClickListener(View.OnClickListener listener) {
        backUp.setOnClickListener(listener);
    }

    public void a(int state, int textRes) {
        a(state, getContext().getString(textRes));
    }

    /** Shows the sync state: state 0 hides the text. */
    public void a(int state, String text) {
        updatingState = state;
        if (updatingText.getParent() == null) {
            addView(updatingText);
        }
        updatingText.setText(text);
        updatingText.setVisibility(state == 0 ? GONE : VISIBLE);
    }

    public void showUpdatingText(int state, String text) {
        a(state, text);
    }

    public int getUpdatingState() {
        return updatingState;
    }

    public void setUpdatingState(int state) {
        updatingState = state;
        updatingText.setVisibility(state == 0 ? GONE : VISIBLE);
    }

    public int getRotationMax() {
        return rotationMax;
    }

    public void setRotationMax(int max) {
        rotationMax = max;
    }

    public int getRotationProgress() {
        return rotationProgress;
    }

    public void setRotationProgress(int progress) {
        rotationProgress = progress >= rotationMax ? 0 : progress;
    }
}
