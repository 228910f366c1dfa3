/*
 * Holds the shape frames and five shape buttons of a re-editing toolbar and tracks which frame is
 * selected. Each button's listener clears all button colors, lights its own and sets selectedIndex
 * to a fixed position (rect 0, circle 1, heart 2, star 3, free 4). It then passes that frame to
 * the frame listener. The entry at the FREE shape ordinal is replaced or evicted with its bitmap
 * recycled.
 */
package com.htc.lucy.editor;

import android.view.View;

import com.htc.lib1.cc.widget.HtcImageButton;
import com.htc.lucy.R;
import com.htc.lucy.util.Logger2;

import htc.note.lib.HtcCamFrame;
import htc.note.lib.HtcCamShapeSrc;

import java.util.ArrayList;
import java.util.List;

class ShapeToolbar
{
	List<HtcCamFrame> frames;
	FrameCallback frameListener;
	HtcImageButton rectButton;
	HtcImageButton circleButton;
	HtcImageButton starButton;
	HtcImageButton heartButton;
	HtcImageButton freeButton;
	short selectedIndex;
	private View view;

	public ShapeToolbar(View view)
	{
		// The view must be assigned before initViews, which looks the buttons up in it.
		this.view = null;
		this.selectedIndex = 0;
		this.frameListener = null;
		this.frames = new ArrayList();
		this.view = view;
		initViews();
	}

	public void release()
	{
		setFrameListener(null);
		// Removes from the front, so each frame is uninitialized once and the list ends empty.
		while(this.frames.size() > 0) {
			HtcCamFrame localHtcCamFrame = this.frames.remove(0);
			localHtcCamFrame.uninitialize();
		}
	}

	public void resetColors()
	{
		this.rectButton.setColorOn(false);
		this.circleButton.setColorOn(false);
		this.starButton.setColorOn(false);
		this.heartButton.setColorOn(false);
		this.freeButton.setColorOn(false);
	}

	public void initViews()
	{
		this.rectButton = ((HtcImageButton)this.view.findViewById(R.id.reediting_rectButton));
		this.circleButton = ((HtcImageButton)this.view.findViewById(R.id.reediting_circleButton));
		this.starButton = ((HtcImageButton)this.view.findViewById(R.id.reediting_starButton));
		this.heartButton = ((HtcImageButton)this.view.findViewById(R.id.reediting_heartButton));
		this.freeButton = ((HtcImageButton)this.view.findViewById(R.id.reediting_freeButton));

		resetColors();
		this.rectButton.setOnClickListener(new RectClickListener(this));
		this.circleButton.setOnClickListener(new CircleClickListener(this));
		this.heartButton.setOnClickListener(new HeartClickListener(this));
		this.starButton.setOnClickListener(new StarClickListener(this));
		this.freeButton.setOnClickListener(new FreeClickListener(this));
	}

	public int addFrame(HtcCamFrame htcCamFrame)
	{
		// If an entry already sits at the FREE ordinal, its bitmap is recycled and it is removed
		// before the new frame is appended, so any later frames shift down one.
		if(this.frames.size() - 1 >= HtcCamShapeSrc.SHAPE.FREE.ordinal()) {
			HtcCamFrame localHtcCamFrame = this.frames.get(HtcCamShapeSrc.SHAPE.FREE.ordinal());
			if(localHtcCamFrame != null) {
				if(localHtcCamFrame.getShapeBitmap() != null) {
					localHtcCamFrame.getShapeBitmap().recycle();
				}
				this.frames.remove(HtcCamShapeSrc.SHAPE.FREE.ordinal());
			}
		}

		this.frames.add(htcCamFrame);
		// Returns the new frame's index, which is the last position.
		return this.frames.size() - 1;
	}

	public void evictFrame()
	{
		if(this.frames.size() > HtcCamShapeSrc.SHAPE.FREE.ordinal()) {
			HtcCamFrame localHtcCamFrame = this.frames.get(HtcCamShapeSrc.SHAPE.FREE.ordinal());
			if(localHtcCamFrame.getShapeBitmap() != null) {
				localHtcCamFrame.getShapeBitmap().recycle();
			}
			this.frames.remove(HtcCamShapeSrc.SHAPE.FREE.ordinal());
		}
	}

	public void selectFirst()
	{
		this.selectedIndex = 0;
		this.rectButton.setColorOn(true);
		// Needs a frame listener and at least one frame, else it throws.
		this.frameListener.onFrame(this.frames.get(this.selectedIndex));
	}

	public HtcCamFrame getSelectedFrame()
	{
		HtcCamFrame localHtcCamFrame;
		// At the DEFAULT ordinal the last frame is returned instead of the indexed one.
		if(this.selectedIndex == HtcCamShapeSrc.SHAPE.DEFAULT.ordinal()) {
			Logger2.logInfo("tkline", "FREE!");
			localHtcCamFrame = getLastFrame();
		} else {
			if(this.selectedIndex >= 0) {
				localHtcCamFrame = this.frames.get(this.selectedIndex);
				return localHtcCamFrame;
			}

			localHtcCamFrame = null;
		}

		return localHtcCamFrame;
	}

	public HtcCamFrame getLastFrame()
	{
		// Throws IndexOutOfBoundsException on an empty list.
		return this.frames.get(this.frames.size() - 1);
	}

	public void setFrameListener(FrameCallback callback)
	{
		this.frameListener = callback;
	}
}
