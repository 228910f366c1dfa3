package com.htc.lucy.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;

import com.htc.doc.layoutEngine.api.ContainerArea;
import com.htc.doc.layoutEngine.api.MediaBlock;
import com.htc.lucy.R;
import com.htc.lucy.browsing.Home;
import com.htc.lucy.host.HtmlUnitWebViewShadow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import htc.note.lib.HtcCamModule;

/** The editor's camera, and the collage's camera: a picture taken through a shape mask becomes an image block. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = HtmlUnitWebViewShadow.class)  // the page (1224 px) fits the screen
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorCameraTest {

    /** The editor's sizes are read once a process, from this test's screen. */
    @Before
    public void newProcess() {
        ReflectionHelpers.setStaticField(EditorDimens.class, "instance", null);
    }

    /** The camera tool asks for the camera first; Android answers with the user's choice. */
    static LandingActivity cameraToolAnswered(boolean allowed) {
        LandingActivity editor = EditorJobsTest.newNoteFromHome();
        editor.findViewById(R.id.cmaera_shutter).performClick();
        Home.idle();
        assertEquals(Manifest.permission.CAMERA, shadowOf(editor).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(editor.mCameraView);
        if (allowed) {
            shadowOf(Home.app()).grantPermissions(Manifest.permission.CAMERA);
        }
        editor.onRequestPermissionsResult(LandingActivity.PERMISSION_CAMERA, new String[] { Manifest.permission.CAMERA },
                new int[] { allowed ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED });
        Home.idle();
        return editor;
    }

    /** Runs the app while the camera comes up over its block (the editor's start waits 200 ms for the keyboard). */
    static void awaitCamera(LandingActivity editor) throws InterruptedException {
        Home.await(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return editor.mCameraView != null && editor.mCameraView.dragState != null && editor.t_Camera == null;
        });
        for (int i = 0; i < 10; i++) {    // the block takes the camera's shape in the page meanwhile
            Home.idle();
            Thread.sleep(100);
        }
    }

    /** The device's camera gives a preview frame of plain grey (NV21 Y, U and V all 128); the shutter is pressed, focus done. */
    static void shoot(LandingActivity editor) {
        Camera camera = ((HtcCamModule) ReflectionHelpers.getField(editor.mCameraView.viewfinder, "camModule")).getCamera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        shadowOf(camera).invokePreviewCallback(frame);
        editor.mCameraView.getShutterBtn().performClick();
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        Home.await(() -> editor.mCameraView == null);
        assertTrue(shadowOf(camera).isReleased());
    }

    /** The picture file the camera put in the block. */
    static Bitmap picture(LandingActivity editor, String blockId) throws Exception {
        String png = ((MediaBlock) editor.mHelper.document.getAreaHelper().getBlockElement(blockId)).url().getPath();
        assertTrue(png, png.endsWith(".png"));
        Home.await(() -> editor.mHelper.getCacheSize() == 0);
        Bitmap saved = BitmapFactory.decodeFile(png);
        assertEquals(130, Color.green(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2)), 4);
        return saved;
    }

    /** The camera is placed over a new image block; the circle mask picked, the shutter fills the block with the masked picture, kept with the note. */
    @Test
    public void circleCaptureBecomesImageBlock() throws Exception {
        LandingActivity editor = cameraToolAnswered(true);
        awaitCamera(editor);
        String id = editor.mCurCameraBlockId;
        editor.mImageEditingBar.findViewById(R.id.reediting_circleButton).performClick();
        assertEquals("Circle", editor.mCameraView.getCurrentShape().getShapeName());
        awaitCamera(editor);

        shoot(editor);
        assertEquals(0, Color.alpha(picture(editor, id).getPixel(1, 1)));
        assertEquals(0, Color.alpha(picture(EditorJobsTest.savedAndReopened(editor), id).getPixel(1, 1)));
    }

    /** A tap on the empty collage offers camera or gallery; the camera's picture fills a new cell of the collage, kept with the note. */
    @Test
    public void collageCameraFillsCell() throws Exception {
        shadowOf(Home.app()).grantPermissions(Manifest.permission.CAMERA);
        LandingActivity editor = EditorCollageTest.photoBlogNote();
        ContainerArea collage = (ContainerArea) editor.mHelper.document.getAreaHelper().getArea("collage");
        assertEquals(0, collage.getBlockElementCount());

        editor.mEditorView.evaluateJavascript("document.getElementById('collage').click()", null);
        Home.await(() -> editor._alertDialog != null && editor._alertDialog.isShowing());
        editor._alertDialog.getListView().performItemClick(null, 0, 0);
        awaitCamera(editor);
        String id = editor.mCurCameraBlockId;
        shoot(editor);
        Home.await(() -> editor.mOnCollageCameraCallback == null);
        assertEquals(1, collage.getBlockElementCount());
        assertEquals(id, collage.getBlockElement(0).id());
        picture(editor, id);
        picture(EditorJobsTest.savedAndReopened(editor), id);
    }

    /** Refused, the camera stays closed and the editor explains why it needs it. */
    @Test
    public void refusedCameraIsExplained() {
        LandingActivity editor = cameraToolAnswered(false);
        assertTrue(editor._alertDialog.isShowing());
        assertEquals(editor.getString(R.string.landing_permission_needed_msg),
                shadowOf(editor._alertDialog).getMessage().toString());
        assertNull(editor.mCameraView);
    }
}
