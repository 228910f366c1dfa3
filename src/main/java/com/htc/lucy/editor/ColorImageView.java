/*
 * Image view that tints its drawable with one color on every draw, keeping the image's alpha but
 * replacing its colors.
 */
package com.htc.lucy.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ColorImageView extends ImageView {

	private int mColor = Color.TRANSPARENT; 
	
	public ColorImageView(Context context) {
		super(context);
	}
	
	public ColorImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ColorImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		setColorFilter(mColor, PorterDuff.Mode.SRC_IN);
        super.onDraw(canvas);
    }
	
	/**
	 * The color defaults to transparent, and this setter does not invalidate, so a new color
	 * appears on the next redraw.
	 */
	public void setColor(int color) {
		mColor = color;
	}
}
