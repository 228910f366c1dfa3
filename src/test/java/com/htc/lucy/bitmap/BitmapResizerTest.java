/*
 * Checks BitmapResizer.resizeImage against real native graphics: a 1600x1200 JPEG in the cache
 * folder is shrunk to 400x300, the result must report the source size and target path, and the
 * written file must decode at exactly 400x300. A second test passes three bytes that are no image
 * and requires that no target file appears. GraphicsMode NATIVE makes Bitmap encode and decode
 * real pixel data, which the size checks on the written file depend on.
 */
package com.htc.lucy.bitmap;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * A picked photo is shrunk to the note's image size the way InsertImageTask does it: the file is
 * written at exactly the target size and the result reports it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapResizerTest {

    @Test
    public void photoFileIsWrittenAtTargetSize() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File photo = new File(context.getCacheDir(), "photo.jpg");
        Bitmap source = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.rgb(30, 120, 200));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            source.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        File target = new File(context.getCacheDir(), "resized.jpg");

        // After the two paths come the target width and height, a flag passed as false, and JPEG
        // quality 90; 1600x1200 to 400x300 keeps the 4:3 ratio, a quarter of each side.
        ResizeResult result = BitmapResizer.resizeImage(context, photo.getPath(), target.getPath(), 400, 300, false, 90);

        assertEquals(1600, result.sourceSize.width);
        assertEquals(1200, result.sourceSize.height);
        assertEquals(target.getPath(), result.targetPath);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the image header, so outWidth and outHeight give the
        // stored size without decoding pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(target.getPath(), bounds);
        assertEquals(400, bounds.outWidth);
        assertEquals(300, bounds.outHeight);
    }

    @Test
    public void unreadableFileReportsNoResult() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File broken = new File(context.getCacheDir(), "broken.jpg");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write(new byte[] { 1, 2, 3 });
        }
        File target = new File(context.getCacheDir(), "never.jpg");

        // The return value is not checked; the test only requires that nothing is written at the
        // target path.
        BitmapResizer.resizeImage(context, broken.getPath(), target.getPath(), 400, 300, false, 90);

        assertEquals(false, target.exists());
    }
}
