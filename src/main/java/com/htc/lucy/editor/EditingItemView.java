/*
 * Draws one selectable item inside a margin. The layers, in order, are an optional drop shadow, a
 * translucent fill, the item bitmap, a stroke frame and four corner handle images, with red
 * variants while highlighted. updateLayout grows the given layout size by the margin and padding
 * and records where the content sits. The overridden setX and setY subtract the same amount, so
 * callers position and size the content rather than the padded view. updateLayout and
 * setImageBitmap must run before the first draw, since onDraw uses bounds and bitmap directly.
 */
package com.htc.lucy.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.htc.lucy.R;
import com.htc.lucy.util.NoteUtils;

class EditingItemView extends ImageView {
	/**
	 * Margin around the content at scale 2; it is multiplied by scale / 2, so a scale of 1 halves
	 * it. These static fields are shared by every instance.
	 */
	public static int SELECTION_MARGIN = 50;
	public static int HANDLE_MARGIN = 20;
	/**
	 * Cached across all instances by getHandleSize; zero means not yet measured.
	 */
	private static int handleSize = 0;
	private Rect bounds;

	private float offsetX, offsetY;
	
	private final Paint strokePaint = new Paint();
	private final Paint fillPaint = new Paint();
	private final Paint shadowPaint = new Paint();
	private boolean showStroke = true;
	private boolean highlighted = false;

	private Bitmap bitmap = null;
	private float scale = 2.0f;
	private int padding = 0;

	private boolean showShadow = false;

	private boolean showFill = true;

	private boolean showHandles = false;
	private final Bitmap handleBitmap;
	private final Bitmap highlightedHandleBitmap;
	private final Rect handleSourceRect;
	
	private int layoutWidth = 0;
	private int layoutHeight = 0;

	private final Rect strokeRect = new Rect();
	private final Rect handleRect = new Rect(0, 0, 0, 0);

	public final float strokeWidth;
	
	public EditingItemView(Context context) {
		super(context);
		strokeWidth = context.getResources().getDimension(R.dimen.editing_item_stroke_width);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setAntiAlias(true);
		
		fillPaint.setAntiAlias(true);
		
		shadowPaint.setAntiAlias(true);
		
		shadowPaint.setShadowLayer(10, 0, 13, 0x30000000 );
		
		int color = NoteUtils.getThemeSizeSmall(context);
		Drawable [] layers = new Drawable[1];
		Drawable drawable = context.getResources().getDrawable(R.drawable.effect_button);
		layers[0] = drawable;
		LayerDrawable layerDrawable = new LayerDrawable(layers);
		
		// mutate keeps the color filter off other users of the same drawable resource.
		// drawableToBitmap is called once with the theme-color filter and once with the red filter
		// in place, giving the two handle bitmaps.
		drawable.mutate();
		drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		
		handleBitmap = NoteUtils.drawableToBitmap(layerDrawable);
		
		int highlightColor = context.getResources().getColor(R.color.pen_color_red);
		
		drawable.mutate();
		drawable.setColorFilter(highlightColor, PorterDuff.Mode.SRC_ATOP);
		highlightedHandleBitmap = NoteUtils.drawableToBitmap(layerDrawable);
		
		handleSourceRect = new Rect(0, 0, handleBitmap.getWidth(), handleBitmap.getHeight());
	}

	void setScale(float scale) {
		this.scale = scale;
	}

	void setPadding(int padding) {
		this.padding = padding;
	}

	void setShadowVisible(boolean visible) {
		showShadow = visible;
	}

	void updateLayout(AbsoluteLayout.LayoutParams params) {
		bounds = new Rect();
		// Example: scale 2, padding 4 and width 200 give an offset of 50, content from x 55 to
		// 255, and a view width of 200 + 108 = 308.
		int offset = (int) (SELECTION_MARGIN * (scale / 2));
		bounds.left = padding + offset + 1;
		bounds.top = padding + offset + 1;
		bounds.right = bounds.left + params.width;
		bounds.bottom = bounds.top + params.height;
		params.width += (padding + offset) * 2;
		params.height += (padding + offset) * 2;
		super.setLayoutParams(params);
		layoutWidth = params.width;
		layoutHeight = params.height;
	}
	
	public int getLayoutWidth() {
		return layoutWidth;
	}

	public int getLayoutHeight() {
		return layoutHeight;
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		this.bitmap = bitmap;
	}

	public void setOffsetX(float offsetX){
		this.offsetX = offsetX;
	}

	public void setOffsetY(float offsetY){
		this.offsetY = offsetY;
	}

	@Override
	public void setX(float x) {
		// With the defaults, setX(100) places the view at 50, so the content starts at 101 plus
		// offsetX.
		super.setX(x - (int) (SELECTION_MARGIN * (scale / 2)) - padding + offsetX);
	}

	@Override
	public void setY(float y) {
		super.setY(y - (int) (SELECTION_MARGIN * (scale / 2)) - padding + offsetY);
	}
	public void setStrokeVisible(boolean visible) {
		showStroke = visible;
		invalidate();
	}
	
	void setHandlesVisible(boolean visible) {
		showHandles = visible;
		invalidate();
	}
	
	void setFillVisible(boolean visible) {
		showFill = visible;
		invalidate();
	}
	
	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		final int offset = (int) (SELECTION_MARGIN * (scale / 2));
		final int strokeOffset = getHandleSize(getContext());
		final int shadowOffset = (int) (HANDLE_MARGIN * (scale / 2));
		
		if (!highlighted) {
			if (showShadow) {
				// Shadow layers on shapes are drawn by the software pipeline, so the view switches
				// to a software layer once a shadow is needed.
				setLayerType(View.LAYER_TYPE_SOFTWARE, shadowPaint);
				// Inset on three sides by the handle margin; the bottom is left flush so the 13 px
				// downward shadow shows below.
				canvas.drawRect(bounds.left + shadowOffset, bounds.top + shadowOffset, 
						bounds.right - shadowOffset, bounds.bottom, shadowPaint);
			}
		}
		
		// fill
		if (showFill) {
			if (highlighted)
				fillPaint.setARGB(50, 255, 255, 255);
			else
				fillPaint.setARGB(191, 229, 229, 229);
			canvas.drawRect(bounds, fillPaint);
		}
		
		// draw bitmap
		if (highlighted)
			fillPaint.setAlpha(150);
		else
			fillPaint.setAlpha(255);
		
		// Only the paint's alpha affects the bitmap here, dimming it to 150 while highlighted.
		canvas.drawBitmap(bitmap, null, bounds, fillPaint);

		// stroke
		if (showStroke) {
			strokePaint.setStrokeWidth(strokeWidth);
			if (highlighted)
				strokePaint.setARGB(255, 255, 0, 0);
			else
				strokePaint.setColor(NoteUtils.getThemeSizeSmall(getContext()));
			// The frame sits at the margin, which is one pixel plus the padding outside the
			// content.
			strokeRect.top = offset;
			strokeRect.left = offset;
			strokeRect.right = getWidth() - offset;
			strokeRect.bottom = getHeight() - offset;
			canvas.drawRect(strokeRect,strokePaint);
		}
		

		// handles
		if(showHandles){
			Bitmap handle;
			if(highlighted){
				handle = highlightedHandleBitmap;
				fillPaint.setARGB(255, 255, 0, 0);
			}else{
				handle = handleBitmap;
				fillPaint.setARGB(255, 0, 174, 239);
			}

			// The frame rect is reused and inset by half a handle. Each handle is a square of
			// handle size placed just outside one corner, so an offset of 50 and a size of 26 put
			// the top-left handle from 37 to 63.
			strokeRect.top = strokeOffset / 2 + offset;
			strokeRect.left = strokeOffset / 2 + offset;
			strokeRect.right = getWidth() - strokeOffset / 2 - offset;
			strokeRect.bottom = getHeight() - strokeOffset / 2 - offset;

			handleRect.left = 0;
			handleRect.top = 0;
			handleRect.right = strokeOffset;
			handleRect.bottom = strokeOffset;
			
			handleRect.offsetTo(strokeRect.left - strokeOffset, strokeRect.top - strokeOffset);
			canvas.drawBitmap(handle, handleSourceRect, handleRect, fillPaint);
			
			handleRect.offsetTo(strokeRect.right, strokeRect.top - strokeOffset);
			canvas.drawBitmap(handle, handleSourceRect, handleRect, fillPaint);
			
			handleRect.offsetTo(strokeRect.left - strokeOffset, strokeRect.bottom);
			canvas.drawBitmap(handle, handleSourceRect, handleRect, fillPaint);
			
			handleRect.offsetTo(strokeRect.right, strokeRect.bottom);
			canvas.drawBitmap(handle, handleSourceRect, handleRect, fillPaint);
		}
	}
	
	static int getHandleSize(Context context) {
		// Measures once from the handle drawable's minimum width, keeping 26 if loading throws; a
		// measured value of 0 or less is retried on the next call.
		if(handleSize <= 0){
			handleSize = 26;
			try{
				handleSize = context.getResources().getDrawable(R.drawable.effect_button).getMinimumWidth();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return handleSize;
	}
}
