// Stand-in for HTC's library class com.htc.lib1.cc.widget.p (the ActionBar search box: a text field with a clear button).
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class p extends LinearLayout implements View.OnClickListener {
    final AutoCompleteTextView text;
    final ImageButton clear;

    public p(Context context) {
        this(context, null);
    }

    public p(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public p(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setGravity(Gravity.CENTER_VERTICAL);
        text = new AutoCompleteTextView(context);
        text.setSingleLine(true);
        addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        clear = new ImageButton(context);
        clear.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        clear.setContentDescription("Clear");
        clear.setOnClickListener(this);
        addView(clear);
    }

    public AutoCompleteTextView getAutoCompleteTextView() {
        return text;
    }

    public void setClearIconVisibility(int visibility) {
        clear.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        text.setText("");
    }
}
