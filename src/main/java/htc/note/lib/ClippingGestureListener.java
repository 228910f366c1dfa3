/*
 * Turns touch gestures on a ClipEditor into rectangle changes. onDown picks a corner handle or
 * none, snapshots the touch point and the editor's rectangle, and fixes the allowed area. Each
 * onScroll measures the finger's offset from that snapshot and clamps it to the area. It then
 * builds a moved or resized rectangle and passes it through a bounds and minimum-size check before
 * the editor takes it.
 */
package htc.note.lib;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;

class ClippingGestureListener extends GestureDetector.SimpleOnGestureListener {
	final ClipEditor mEditor;

	/**
	 * Snapshot of the touch point and rectangle that onScroll offsets are measured from;
	 * UpdateReference rebases it.
	 */
	private Rect _refRect = new Rect();
	private int _refX = 0;
	private int _refY = 0;

	/**
	 * Area the rectangle must stay inside for the current gesture, fixed at onDown.
	 */
	private Rect _MaxRectRange = new Rect();
	
	private int _controlPointSize = 50;
	/**
	 * -1 means the touch missed every handle and a drag moves the whole rectangle; 0 to 3 index
	 * mEditor.mPoints.
	 */
	private int mTouchIndex = -1;

	ClippingGestureListener(ClipEditor editor) {
		mEditor = editor;
	}

	@Override
	public boolean onDown(MotionEvent e) {

		mTouchIndex = -1;
	    for(int i = 0; i < 4; i++)
	    {
	    	// The hit test uses Manhattan distance: a touch 30 px right and 15 px below a corner
	    	// scores 45, under 50 at scale 1.0. When several corners match, the highest index wins
	    	// because later matches overwrite earlier ones.
	    	if((int) (Math.abs(e.getX() - mEditor.mPoints[i].x ) 
	    			+ Math.abs(e.getY() - mEditor.mPoints[i].y )) < _controlPointSize * mEditor.mControlPointScale)
    		{
    			mTouchIndex = i;
    		}
	    }
	    
		// Without a limit set on the editor, the view's own bounds are the limit.
		if(mEditor.mMaxRectRange != null)
		{
			_MaxRectRange.set( mEditor.mMaxRectRange );
		}
		else
		{
			_MaxRectRange.set(0, 
					 0, 
					 mEditor.getWidth(), 
					 mEditor.getHeight());			
		}

		UpdateReference(e);
		// Returning true claims the down event, so the detector keeps receiving the scroll events
		// that follow.
		return true;
	}

	private void UpdateReference(MotionEvent e) {
		_refX = (int) e.getX();
		_refY = (int) e.getY();
		_refRect.set(mEditor.getRect());
	}

	/**
	 * Accepts the rectangle only if it lies wholly inside _MaxRectRange and meets the editor's
	 * minimum size; otherwise it returns false and leaves the editor unchanged.
	 */
	private boolean updateRect(int left, int top, int right, int bottom) {
		boolean updated = false;
		
		//boundary check
		if ((left >= _MaxRectRange.left) && 
			(top >= _MaxRectRange.top) && 
			(right <= _MaxRectRange.right) && 
			(bottom <= _MaxRectRange.bottom)) {

			//size check 
			if((right - left) >= mEditor.mMinWidth && (bottom - top) >= mEditor.mMinHeight)
			{
				mEditor.updateRect(left, top, right, bottom );
				updated = true;
			}				
		}
		return updated;
	}
	
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if (mEditor.isClickable()) {
			mEditor.performClick();
		}
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) 
	{
		boolean updated = false;
		int refX,refY;
		// Each branch takes the offset from the reference point to e2's position, not distanceX
		// and distanceY, and clamps it so the moved edges stay inside _MaxRectRange before trying
		// the new rectangle.
		if(mTouchIndex == -1)
		{
			//if user moves the rect
			refX=(int) (e2.getX() - _refX);
			refY=(int) (e2.getY() - _refY);

			// With a limit left of 0 and a reference left of 40, a drag of -60 is clamped to -40,
			// so the rectangle stops at the edge.
			if (refX < _MaxRectRange.left - _refRect.left) {
				refX = _MaxRectRange.left - _refRect.left;
			}
			if (refX >= _MaxRectRange.right - _refRect.right) {
				refX = _MaxRectRange.right - _refRect.right;
			}
			if (refY < _MaxRectRange.top - _refRect.top) {
				refY = _MaxRectRange.top - _refRect.top;
			}
			if (refY > _MaxRectRange.bottom - _refRect.bottom) {
				refY = _MaxRectRange.bottom - _refRect.bottom;
			}

			// stays false, so the reference is re-based after every move
			updated &= updateRect(_refRect.left + refX,
					 			   _refRect.top + refY, 
					 			   refX + _refRect.left + _refRect.width(),
					 			   refY + _refRect.top + _refRect.height());
		}
		// if user drag the top-left point
		else if(mTouchIndex == 0) {
			refX=(int) e2.getX() - _refX;
			refY=(int) e2.getY() - _refY;
			
			if (refX < _MaxRectRange.left - _refRect.left) {
				refX = _MaxRectRange.left - _refRect.left;
			}
			if (refY < _MaxRectRange.top - _refRect.top) {
				refY = _MaxRectRange.top - _refRect.top;
			}
			// Square mode uses the smaller-magnitude offset on both axes, so the corner moves
			// along the diagonal: refX 30 and refY 10 both become 10.
			if (mEditor.mFixSquareRatioMode) 
			{
				if( Math.abs(refX) > Math.abs(refY) )
					refX = refY;
				else
					refY = refX;
			}

			updated = !updated? updateRect(_refRect.left + refX,
					 			           _refRect.top + refY,
					 			           _refRect.right,
					 			           _refRect.bottom) : updated;
		}

		// if user drag the top-right point
		else if(mTouchIndex == 1) {
			refX=(int) e2.getX() - _refX;
			refY=(int) e2.getY() - _refY;
			
			if (refX >= _MaxRectRange.right - _refRect.right) {
				refX = _MaxRectRange.right - _refRect.right;
			} 
			if (refY < _MaxRectRange.top - _refRect.top) {
				refY = _MaxRectRange.top - _refRect.top;
			}
			
			if (mEditor.mFixSquareRatioMode) 
			{
				// This corner's diagonal runs up and right, so the offsets take opposite signs:
				// refX 30 and refY -10 become refX 10 and refY -10.
				if( Math.abs(refX) > Math.abs(refY) )
					refX = -refY;
				else
					refY = -refX;
			}
			
			updated = !updated ? updateRect(_refRect.left,
											_refRect.top + refY, 
											_refRect.right + refX,
											_refRect.bottom) : updated;
		}

		// if user drag the bottom-right point
		else if(mTouchIndex == 2) {
			refX=(int) e2.getX() - _refX;
			refY=(int) e2.getY() - _refY;
			
			if (refX >= _MaxRectRange.right - _refRect.right) {
				refX = _MaxRectRange.right - _refRect.right;
			}
			
			if (refY > _MaxRectRange.bottom - _refRect.bottom) {
				refY = _MaxRectRange.bottom - _refRect.bottom;
			}
			if (mEditor.mFixSquareRatioMode) 
			{
				if( Math.abs(refX) > Math.abs(refY) )
					refX = refY;
				else
					refY = refX;
			}
			updated = !updated ? updateRect(_refRect.left,
											_refRect.top,
											_refRect.right + refX,
											_refRect.bottom + refY) : updated;
		}

		// if user drag the bottom-left point
		else if(mTouchIndex == 3) {
			refX=(int) e2.getX() - _refX;
			refY=(int) e2.getY() - _refY;
			if (refX < _MaxRectRange.left - _refRect.left) {
				refX = _MaxRectRange.left - _refRect.left;
			}
			if (refY > _MaxRectRange.bottom - _refRect.bottom) {
				refY = _MaxRectRange.bottom - _refRect.bottom;
			}		
			if (mEditor.mFixSquareRatioMode) 
			{
				if( Math.abs(refX) > Math.abs(refY) )
					refX = -refY;
				else
					refY = -refX;
			}
			updated = !updated ? updateRect(_refRect.left + refX,
											_refRect.top,
											_refRect.right,
											_refRect.bottom + refY) : updated;
		}
		
		// Redraws even when no rectangle was accepted.
		mEditor.invalidate();

		// After a rejected resize, the reference is rebased to this event and the editor's current
		// rectangle, so the next offset starts from the last accepted shape. After an accepted
		// resize, the touch-down snapshot is kept.
		if (!updated) {
			UpdateReference(e2);
		}

		return true;
	}

}
