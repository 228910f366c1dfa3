package com.htc.lucy.editor;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.Display;
import android.view.WindowManager;

import com.htc.lucy.R;

/**
 * A single shared set of editor sizes, scaled from a 540-pixel design width to the shorter side of
 * the device screen.
 */
public class EditorDimens
{
	public int currentPosition;
	public final float designWidth = 540.0F;
	public final float densityScale;
	public final float screenMinSize;
	public final int portraitAreaWidth;
	public final int portraitAreaHeight;
	public final int landscapeAreaWidth;
	public final int landscapeAreaHeight;
	public final float landscapeInitY;
	public final float portraitInitY;
	public float scaleRatio;
	private static EditorDimens instance = null;

	/**
	   Create Editor Dimension class by device dimension parameters in resource folder
	 */
	private EditorDimens(Context context) {
		Resources localResources = context.getResources();
		Display localDisplay = ((WindowManager)context.getSystemService("window")).getDefaultDisplay();
		Rect localRect = new Rect();
		localDisplay.getRectSize(localRect);
		// The shorter side gives the same scale whichever way the display is turned.
		this.screenMinSize = Math.min(localRect.width(), localRect.height());
		// Example: a 1080 x 1920 display gives 1080 / 540 = 2.0, so a 300 px dimen becomes 600.
		this.densityScale = (this.screenMinSize / 540.0F);

		// Area sizes are truncated to whole pixels, while the initial Y values below stay float.
		this.portraitAreaWidth = (int)(localResources.getDimensionPixelSize(R.dimen.editor_area_protrait_width) * this.densityScale);
		this.portraitAreaHeight =  (int)(localResources.getDimensionPixelSize(R.dimen.editor_area_protrait_height) * this.densityScale);
		this.landscapeAreaWidth =  (int)(localResources.getDimensionPixelSize(R.dimen.editor_area_landscape_width) * this.densityScale);
		this.landscapeAreaHeight =  (int)(localResources.getDimensionPixelSize(R.dimen.editor_area_landscape_height) * this.densityScale);

		this.landscapeInitY = (localResources.getDimensionPixelSize(R.dimen.camera_init_pos_y_landscape) * this.densityScale);
		this.portraitInitY =  (localResources.getDimensionPixelSize(R.dimen.camera_init_pos_y_portrait) * this.densityScale);
	}

	/**
	   Update layout position and update scale ratio
	   @param position Layout position
	 */
	public void updatePosition(int position, int param) {
		this.currentPosition = position;
		// The float cast avoids integer division. Example: landscape width 1200, param 200 and
		// portrait width 800 give 1.25. scaleRatio stays 0 until this is first called.
		this.scaleRatio = ((float)(this.landscapeAreaWidth - param) / this.portraitAreaWidth);
	}

	/**
	   Get local unique instance this EditorDimens
	   @return EditorDimens may be null.
	 */
	public static EditorDimens peekInstance() {
		return EditorDimens.instance;
	}


	/**
	   Get local unique instance this EditorDimens, creating it from the given context if needed
	   @param activityCxt Context used to create the instance
	   @return EditorDimens may be null.
	 */
	public static EditorDimens getInstance(Context activityCxt) {
		// The first non-null context creates the instance and later contexts are ignored. The
		// context is only read, never stored.
		if(EditorDimens.instance != null)
			return EditorDimens.instance;
		if(activityCxt != null) {
			EditorDimens.instance = new EditorDimens(activityCxt);
			return EditorDimens.instance;
		}
		return null;
	}
}
