package com.htc.lucy.editor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.htc.lucy.pen.BrushSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The pen layer as the editor sets it up (pen settings from the pen popup, the scroll bar as its
 * end-up controller): a finger stroke is drawn, then undone.
 */
@RunWith(RobolectricTestRunner.class)
public class PenLayerTest {

    /** What LandingActivity's editor listener is told; the layer needs one to run. */
    static class EditorEvents implements EditorListener {
        boolean editable;
        int writingStarted;
        @Override public void onInitialized() { }
        @Override public void onPageSizeChanged(int width, int height) { }
        @Override public void onImageInserted(Bitmap bmp) { }
        @Override public void onPenInput(BrushSettings settings) { }
        @Override public void onEditableChanged(boolean enable) { editable = enable; }
        @Override public void onSaveRequested() { }
        @Override public void onPenWritingStarted() { writingStarted++; }
        @Override public void onKeyboardShown() { }
        @Override public void onKeyboardHidden() { }
    }

    @Test
    public void strokeIsDrawnAndUndone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditorDimens.getInstance(activity);
        PenSettingPopup popup = new PenSettingPopup(activity, new Handler(Looper.getMainLooper()));
        PenLayer layer = new PenLayer(activity, popup.getCurPenProp(), popup.getWriterProp(), 540, 800,
                Configuration.ORIENTATION_PORTRAIT);
        layer.setPenPanel(popup.getPenPanel());
        ScrollBarView scrollBar = new ScrollBarView(activity);
        scrollBar.setUIhandler(new Handler(Looper.getMainLooper()));
        layer.setEndupController(scrollBar);
        EditorEvents events = new EditorEvents();
        layer.setPenCallback(events);
        FrameLayout root = new FrameLayout(activity);
        root.addView(scrollBar);
        root.addView(layer, new FrameLayout.LayoutParams(540, 800));
        activity.setContentView(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 540, 800);
        // what a tap on the draw tool does: draw mode, layer on, pen settings applied
        layer.setPenMode(PenMode.DRAW);
        layer.setActivate(true);
        layer.syncPenProperty();
        root.draw(new Canvas(Bitmap.createBitmap(540, 800, Bitmap.Config.ARGB_8888)));
        assertTrue(events.editable);
        assertTrue(layer.isEmpty());

        long t = SystemClock.uptimeMillis();
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 20; i++) {
            layer.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 100 + i * 10, 100 + i * 12, 0));
        }
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 300, 340, 0));

        assertTrue(events.writingStarted > 0);
        assertFalse(layer.isEmpty());
        assertTrue(layer.getCanUndo());

        layer.undo();
        assertTrue(layer.isEmpty());
        assertFalse(layer.getCanUndo());
        assertTrue(layer.getCanRedo());
    }
}
