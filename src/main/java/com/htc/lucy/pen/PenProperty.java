/*
 * Holds pen settings behind plain getters and setters: scale defaults to 1, threshold to 0.03,
 * enabled to false, thickness to 15 and angle to 90. The package-private constructor means only
 * classes in this package can create one.
 */
package com.htc.lucy.pen;

import android.content.Context;

public class PenProperty
{
	private Context context = null;
	protected float scale = 1.0f;
	protected float threshold = 0.03f;
	protected boolean enabled = false;
	private int thickness = 15;
	private int angle = 90;

	PenProperty(){}
	
	public float getScale()
	{
		return this.scale;
	}
	
	public float getThreshold()
	{
		return this.threshold;
	}
	
	public boolean isEnabled()
	{
		return this.enabled;
	}
	
	public void setScale(float scale)
	{
		this.scale = scale;
	}
	
	public void setThreshold(float thr)
	{
		this.threshold = thr;
	}
	
	public void enable()
	{
		this.enabled = true;
	}
	
	public void disable()
	{
		this.enabled = false;
	}
	
	public void setAngle(int degree)
	{
		this.angle = degree;
	}
	
	public void setThickness(int thickness)
	{
		this.thickness = thickness;
	}
}
