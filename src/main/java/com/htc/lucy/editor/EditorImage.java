/*
 * Holds a cached bitmap together with its inline flag and a loading flag that starts false.
 */
package com.htc.lucy.editor;

import android.graphics.Bitmap;

class EditorImage {
  public boolean loading = false;
  public Bitmap bitmap;
  public boolean inline;
  public EditorImage(Bitmap bitmap, boolean isInline) {
    this.bitmap = bitmap;
    this.inline = isInline;
  }
}
