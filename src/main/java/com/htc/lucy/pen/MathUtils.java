/*
 * Float helpers: clamp bounds a value to [min, max], hypot gives the Euclidean length, and
 * lerpFactor returns where x lies between a and b (a gives 0, b gives 1).
 */
package com.htc.lucy.pen;

public class MathUtils 
{
	public static float clamp(float f, float min, float max) 
	{
        return Math.min(Math.max(f, min), max);
    }

    public static float hypot(float x, float y) 
    {
        return (float) Math.sqrt(x * x + y * y);
    }

    public static float lerpFactor(float a, float b, float x)
    {
        return (x - a) / (b - a);
    }
}
