/*
 * Three outcomes of an overlap hit test, ordered from none to control point.
 */
package com.htc.lucy.editor;

enum OverlapHit
    {
        NotHit,
        HitArea,
        HitControlPoint;
    }
