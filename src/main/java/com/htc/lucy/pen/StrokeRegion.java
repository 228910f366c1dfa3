package com.htc.lucy.pen;

import android.graphics.Rect;
import android.graphics.Region;

/**
 * Tracks the area covered by strokes as an android Region, plus a level and a changed flag; each
 * union replaces the level with the caller's value. The no-argument constructor and a null path
 * leave region null, which the union, bounds and setRegion methods dereference.
 */
class StrokeRegion
{
	private Region region = null;
	private boolean changed = false;
	private int level = 1;
	
	public StrokeRegion()
	{
		region=null;
		changed = false;
		level = 1;
	}
	
	public StrokeRegion(Rect rect, int level)
	{
		this.level = level;
		region = new Region(rect);
	}
	
	public StrokeRegion(StrokePath path, int level)
	{		
		if(path != null)
		{
			this.level = level;
			Rect bounds = path.getBounds();
			bounds.left = bounds.left;
			bounds.top = bounds.top;
			bounds.right = bounds.right;
			bounds.bottom = bounds.bottom;
			
			region = new Region(bounds);
		}
	}
	public int getLevel() { return level;}
	public void setChanged(boolean bChanged) { changed = bChanged;}
	public boolean isChanged() { return changed;}
	
	/**
	 * Returns the result of Region.op, which is true when the union is non-empty.
	 */
	public boolean unionStroke(StrokePath strokeDrawer, int level)
	{
		boolean res=false;
				
		this.level = level;
		Rect bounds = strokeDrawer.getBounds();
		
		bounds.left = bounds.left;
		bounds.top = bounds.top;
		bounds.right = bounds.right;
		bounds.bottom = bounds.bottom;
		
		res = region.op(bounds, Region.Op.UNION);
		
		return res;
	}
	
	public boolean unionRect(Rect rect, int level)
	{
		boolean res=false;
		this.level = level;
		res = region.op(rect, Region.Op.UNION);
		
		return res;
	}
	
	/**
	 * Unions only the other region's bounding rectangle rather than its exact shape, and always
	 * returns true.
	 */
	boolean unionRegion(StrokeRegion mr, int level)
	{
		this.level = level;
		Rect rect = mr.region.getBounds();
		
		region.op(rect, Region.Op.UNION);
		
		return true;
	}

	public Rect getBounds() {return region.getBounds();}
	public void setRegion(Rect rect) {this.region.set(rect);}
	
	
	/**
	 * The changed flag is not copied, so the copy starts with false.
	 */
	public StrokeRegion copy() {
		StrokeRegion n = new StrokeRegion();
		
		n.region = new Region(region);
		n.level = level;
		
		return n;
	}
		
}
