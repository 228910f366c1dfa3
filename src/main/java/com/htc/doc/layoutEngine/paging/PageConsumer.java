/*
 * Receives each rendered page bitmap; returning false stops further pages.
 */
package com.htc.doc.layoutEngine.paging;

import android.graphics.Bitmap;

/**
 * handling page result
 * 
 *
 */
public interface PageConsumer {
  
  boolean  onPage(Bitmap bitmap, int pageId);

}
