package htc.note.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.htc.lucy.smiley.SmileyImageShape;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * A sticker shape: the outline found in the sticker picture becomes a block's shape (the frame
 * LandingActivity.doStickImage builds), and the shape editor cuts an image block to it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerShapeTest {

    @Test
    public void imageIsCutToStickerOutline() {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap sticker = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Paint red = new Paint(Paint.ANTI_ALIAS_FLAG);
        red.setColor(Color.RED);
        new Canvas(sticker).drawCircle(100, 100, 80, red);

        float[] outline = new SmileyImageShape(context, 1, 0, null, null).extractShapePoints(sticker);
        assertNotNull(outline);
        assertTrue(outline.length >= 6);

        HtcCamFrame frame = new HtcCamFrame("Sticker", outline, sticker, null);
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        HtcViewfinder editor = new HtcViewfinder(context, 200, 200);
        editor.activeVF(photo);
        editor.setCurrentShape(frame);
        final Bitmap[] saved = new Bitmap[1];
        editor.saveCurrentFrame(new IImageEditor.SaveCallback() {
            @Override
            public void onSave(Bitmap bm) {
                saved[0] = bm;
            }
        });

        assertNotNull(saved[0]);
        assertEquals(200, saved[0].getWidth());
        assertEquals(Color.BLUE, saved[0].getPixel(100, 100));
        assertEquals(Color.BLUE, saved[0].getPixel(100, 30));
        assertEquals(0, Color.alpha(saved[0].getPixel(5, 5)));
        assertEquals(0, Color.alpha(saved[0].getPixel(195, 195)));
    }
}
