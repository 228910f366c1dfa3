/*
 * Receives rendered pages and saves each one as screenShot_<index>.jpg in dir. It then records the
 * path in the exporter's screenshot list and adds a SCREENSHOT item to its output items. The first
 * page also becomes the thumbnail. The return value, the inverse of the exporter's canceled flag,
 * tells the renderer whether to go on.
 */
package com.htc.lucy.exporter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.graphics.Point;

import com.htc.doc.layoutEngine.paging.PageConsumer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

class ScreenshotSaver implements PageConsumer {
    final HtmlExporter exporter;
    final String dir;
    final Picture picture;
    final Point size;

    ScreenshotSaver(HtmlExporter exporter, String dir, Picture picture, Point size) {
        this.exporter = exporter;
        this.dir = dir;
        this.picture = picture;
        this.size = size;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public boolean onPage(Bitmap page, int pageIndex) {
        FileOutputStream stream = null;
        try {
            String name = String.format(Locale.US, "%s%d.jpg", "screenShot_", pageIndex);
            File out = new File(dir, name);
            stream = new FileOutputStream(out);
            // Height of the whole picture scaled to the page width. For example, a 540x3000
            // picture with size 1080x1920 gives 6000, so page index 3 is last (7680 > 6000) and is
            // cropped to 6000 % 1920 = 240 rows.
            int height = (int) (picture.getHeight() * (size.x * 1.0 / picture.getWidth()));
            boolean recycle = false;
            Bitmap actualPage = page;
            if ((pageIndex + 1) * size.y > height) {
                //this is the last page
                //the actual page height
                int pageHeight = height % size.y;
                actualPage = Bitmap.createBitmap(page, 0, 0, page.getWidth(), pageHeight);
                recycle = true;
            }
            if (pageIndex == 0) {
                // The thumbnail is taken before any width scaling below.
                exporter.saveThumbnail(actualPage);
            }
            // Pages wider than maxWidth are scaled down to it. recycle is set only after cropping
            // or scaling has replaced actualPage.
            if (actualPage.getWidth() > this.exporter.maxWidth) {
                actualPage = HtmlExporter.scaleToWidth(actualPage, (int) this.exporter.maxWidth);
                recycle = true;
            }
            // Pages are saved as JPEG at quality 80.
            actualPage.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            stream.close();
            if (recycle) {
                actualPage.recycle();
            }
            this.exporter.screenshots.add(out.getAbsolutePath());
            ExportItem item = new ExportItem(out.getAbsolutePath(), ExportType.SCREENSHOT, true, this.exporter.priority);
            exporter.outputItems.add(item);
        } catch (Exception ex) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ignored) {
                }
            }
            ex.printStackTrace();
            exporter.notifyError(ex);
        }
        // Even after an error, only the canceled flag decides whether rendering continues.
        return !exporter.canceled;
    }
}
