/*
 * Draws extra marks onto a rendered page before it is delivered.
 */
package com.htc.doc.layoutEngine.paging;

import android.graphics.Canvas;
import android.graphics.Rect;

public interface PageDecorator {
  
  public void decorate(Canvas canvas, Rect pageRect, float scale, int pageId);

}
