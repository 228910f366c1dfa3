// Stand-in for HTC's library class com.htc.lib1.cc.widget.av (a grid card: an image with a title, a second line and an indicator).
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class av extends FrameLayout {
    final ImageView image;
    final ImageView indicator;
    final TextView title;
    final TextView subtitle;

    public av(Context context) {
        this(context, null);
    }

    public av(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public av(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        column.addView(image, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        title = new TextView(context);
        title.setSingleLine(true);
        column.addView(title, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        subtitle = new TextView(context);
        subtitle.setSingleLine(true);
        column.addView(subtitle, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new ImageView(context);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public ImageView getImage() {
        return image;
    }

    public void setPrimaryText(CharSequence text) {
        title.setText(text);
    }

    public void setSecondaryText(CharSequence text) {
        subtitle.setText(text);
    }

    public void setIndicator(Drawable drawable) {
        indicator.setImageDrawable(drawable);
    }

    /** A deleted card is shown faded. */
    public void setItemDeleted(boolean deleted) {
        setAlpha(deleted ? 0.4f : 1f);
    }
}
