/*
 * One stamp sampled along a stroke, holding its position, the stroke's scale at sampling time and
 * its random pattern offset.
 */
package com.htc.lucy.pen;

import android.renderscript.Float2;

public class StrokePoint {
    Float2 position = null;
    float scale = 1.0f;
    float offset = 0.0f;

    StrokePoint(Float2 aPosition, float aScale, float aOffset) {
        position = aPosition;
        scale = aScale;
        offset = aOffset;
    }

    public Float2 getPosition(){
        return position;
    }

    public float getScale() {
        return scale;
    }

    public float getOffset() {
        return offset;
    }
}
