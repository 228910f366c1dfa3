/*
 * Cuts a recorded Picture into page bitmaps: render scales it to the target width, draws each page
 * into one reused bitmap, lets the optional decorator paint over it and passes it to the consumer.
 */
package com.htc.doc.layoutEngine.paging;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.Rect;

public class PictureRenderer {

  private PageConsumer listener;

  private PageDecorator decorator;

  public void render(Picture content, int width, int maxHeight, int heightAlignment) {

    assert (content != null);
    assert (listener != null);


    if (heightAlignment == -1) {
      heightAlignment = content.getHeight();
    }

    //render page
    Bitmap bitmap = Bitmap.createBitmap(width, maxHeight, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);

    int currentTop = 0;
    int pageId = 0;
    // E.g. width 600 over content width 1200 gives 0.5, so an 800-pixel page spans 1600 content
    // units.
    float scale = width / (float) content.getWidth();
    canvas.scale(scale, scale);

    while (currentTop < heightAlignment) {
      content.draw(canvas);

      if (decorator != null) {
        canvas.save();
        // Decorations draw in bitmap pixels, while the rect they get is in content units.
        canvas.setMatrix(null);
        decorator.decorate(canvas, new Rect(0, currentTop, content.getWidth(), currentTop + (int) (bitmap.getHeight() / scale)), scale,
          pageId);
        canvas.restore();
      }

      // The same bitmap is cleared after onPage returns, so the consumer must finish with it
      // first; false stops paging.
      if ( !listener.onPage(bitmap, pageId)) {
        break;
      } else {
        canvas.translate(0, -bitmap.getHeight() / scale);
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        currentTop += bitmap.getHeight() / scale;
        pageId++;
      }
    }
  }

  public void setListener(PageConsumer listener) {
    this.listener = listener;
  }

  public void setDecorator(PageDecorator decorator) {
    this.decorator = decorator;
  }

}
