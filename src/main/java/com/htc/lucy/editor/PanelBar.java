/*
 * Seek bar that holds a position value, an optional listener and a preview handler for other
 * classes to use. initPanelBar must be called to apply padding and to install PanelSeekListener,
 * created with this bar, as the change listener.
 */
package com.htc.lucy.editor;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.htc.lib1.cc.widget.HtcSeekBar;

public class PanelBar extends HtcSeekBar {

	PanelBarListener mPanelBarListener;
	float mBarPos = 0;

	Handler mPreViewHandler = null;

	private SeekBar.OnSeekBarChangeListener onChangeListener = new PanelSeekListener(this);

	public PanelBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	  }
  
	public PanelBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	  }
  
	public PanelBar(Context context) {
		super(context);
	  }

	  public void initPanelBar(Context context, int left, int bottom){

		// The left value is applied to both sides, so horizontal padding is symmetric, and top
		// padding is zero.
		setPadding(left,0,left,bottom);
		setDisplayMode(1);
		
		// Set Output Listener
		setOnSeekBarChangeListener(onChangeListener);
	}
	/**
	 * The argument is used as the filter color, and 0 clears the filter. The progress drawable
	 * must be a LayerDrawable whose progress layer is a ClipDrawable, or the casts throw.
	 */
	public void setProgressBarColor(int opacity){
		LayerDrawable lp = (LayerDrawable) getProgressDrawable();
		ClipDrawable progress = (ClipDrawable) lp.findDrawableByLayerId(android.R.id.progress);
		
		if(progress != null){
			if( opacity != 0)
				progress.setColorFilter(opacity, PorterDuff.Mode.SRC_IN);
			else
				progress.clearColorFilter();
		}
	}

	public void setBarPos(int pos){
		mBarPos = pos;
		setProgress(pos);
	}

	public float getBarPos(){
		return mBarPos;
	}

	public void setPanelBarListener(PanelBarListener panelBarListener ){
		this.mPanelBarListener = panelBarListener;
	}
	
	public void registerPreviewHandler(Handler handler){
		mPreViewHandler = handler;
	}
}
