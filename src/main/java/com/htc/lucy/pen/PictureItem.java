/*
 * Pairs a recorded Picture with its Rect and a dirty flag. The picture is fixed at construction
 * while the rect and flag can be replaced, and the passed objects are stored as given.
 */
package com.htc.lucy.pen;

import android.graphics.Picture;
import android.graphics.Rect;

public class PictureItem 
{
	private Picture picture = null;
	private Rect rect = null;
	private boolean dirty = false;
	
	public PictureItem(Picture pcure, Rect r)
	{
		this.picture = pcure;
		this.rect = r;
	}
	
	public boolean isDirty() 
	{
		return this.dirty;
	}
	
	public void setDirty(boolean isDirty)
	{
		this.dirty = isDirty;
	}
	
	public Picture getPicture() 
	{
		return this.picture;
	}

	public Rect getRect() 
	{
		return this.rect;
	}

	public void setRect(Rect r) 
	{
		this.rect = r;
	}
}
