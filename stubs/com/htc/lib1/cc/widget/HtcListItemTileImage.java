// Stand-in for HTC's library class com.htc.lib1.cc.widget.HtcListItemTileImage (a thumbnail).
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class HtcListItemTileImage extends FrameLayout {
    final ImageView image;

    public HtcListItemTileImage(Context context) {
        this(context, null);
    }

    public HtcListItemTileImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HtcListItemTileImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        image = new ImageView(context);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setTileImageBitmap(Bitmap bitmap) {
        image.setImageBitmap(bitmap);
    }

    public void setTileImageDrawable(Drawable drawable) {
        image.setImageDrawable(drawable);
    }

    public Drawable getTileImageDrawable() {
        return image.getDrawable();
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        image.setScaleType(scaleType);
    }
}
