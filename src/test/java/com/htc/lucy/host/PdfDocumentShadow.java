package com.htc.lucy.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for the device's PDF writer (Robolectric's has no native document, so every page threw
 * "document is closed!"): each page records what is drawn on its canvas, as a bitmap of the page's
 * size at a pixel a point, kept in pages in the order started; the file gets nothing. A finished page is
 * listed in its document's getPages(), as on a device. Use it with
 * @Config(shadows = PdfDocumentShadow.class) in native graphics mode.
 */
@Implements(PdfDocument.class)
public class PdfDocumentShadow {

    public static final List<Bitmap> pages = new ArrayList<>();

    @RealObject
    private PdfDocument document;

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        Bitmap page = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
        pages.add(page);
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, new Canvas(page)), ClassParameter.from(PdfDocument.PageInfo.class, info));
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        ReflectionHelpers.<List<PdfDocument.PageInfo>>getField(document, "mPages").add(page.getInfo());
    }

    @Implementation
    protected void writeTo(OutputStream out) {
    }

    @Implementation
    protected void close() {
    }

    @Resetter
    public static void reset() {
        pages.clear();
    }
}
