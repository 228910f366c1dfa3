/*
 * Inserts a pen drawing as an object through mLayerMgr at the pen view's scroll offset. It returns
 * the string from insertObject2, or null if the insert failed. In landscape with a pending scroll
 * offset, the offset is first added to y and the editor is scrolled there on the UI thread. On a
 * null or error-code result, the drawing is reset and the editing area is updated on the UI
 * thread.
 */
package com.htc.lucy.editor;

import android.content.res.Configuration;
import android.util.Log;

import com.htc.lucy.pen.PenDrawView;

class ObjectInsertHandler implements TextProvider {
    final LandingActivity activity;
    ObjectInsertHandler(LandingActivity activity) {
    	this.activity = activity;
    }
    @Override
	public String buildExportText(PenDrawView penDraw, boolean isKeepMark, boolean needBlur, boolean isCameraTaken) {
        String str = null;
        
        if (activity.mLayerMgr != null) {
            Log.d("LucyP", "insert obj @ scroll Y: " + activity.mPenView.getScrollOffset());
            // Example: a scroll offset of 300 and a Yoffset of 40 give y = 340, which is used both
            // for the editor scroll and for the insert.
            int y = activity.mPenView.getScrollOffset();
            
	        if(activity.mPenView != null && activity.mPenView.getIsScrollOffset() && activity.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE){
	            PenDrawView pdv =activity.mPenView.getCurPenDrawView();
	            if(pdv != null){
	                y += activity.mPenView.getYoffset();
	                activity.runOnUiThread(new ScrollAdjuster(this,y,pdv));
	                
	                // The flag and Yoffset are cleared so the same shift is not added again on the
	                // next insert.
	                activity.mPenView.setIsScrollOffset(false);
	                activity.mPenView.setYoffset(0);
	            }
	        }
            
            str = activity.mLayerMgr.insertObject2(penDraw, isKeepMark, needBlur, isCameraTaken, y);
            if (str == null) {
                penDraw.reset();
                activity.runOnUiThread(new PenFlattenRunnable(this));
                str = null;
            } else if (str.equals(FlattenManager.flattenErrorCode)) {
                penDraw.reset();
                activity.runOnUiThread(new PenFlattenRetryRunnable(this));
                str = null;
            }
        }
        return str;
    }
}
