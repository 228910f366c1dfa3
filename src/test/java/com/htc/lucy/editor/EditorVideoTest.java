package com.htc.lucy.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.Surface;

import com.htc.lucy.R;
import com.htc.lucy.browsing.Home;
import com.htc.lucy.host.HtmlUnitWebViewShadow;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Video (Zoe) blocks, inserted from the gallery, transcoded by the app's own codec pipeline, presented. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { HtmlUnitWebViewShadow.class, EditorVideoTest.SurfaceCodec.class })
public class EditorVideoTest {

    /**
     * Robolectric's pass-through codec plus what it lacks of a device's: an encoder input surface
     * (with end of input signalled on it) and decoded frames rendered into the decoder's SurfaceTexture.
     */
    @Implements(MediaCodec.class)
    public static class SurfaceCodec extends ShadowMediaCodec {
        @RealObject MediaCodec codec;
        /** Where the decoder renders (the surface it was configured with). */
        static SurfaceTexture output;

        @Implementation
        protected Surface createInputSurface() {
            return new Surface(new SurfaceTexture(0));
        }

        @Implementation
        protected void signalEndOfInputStream() {
            codec.queueInputBuffer(codec.dequeueInputBuffer(0), 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }

        @Override
        @Implementation
        protected void releaseOutputBuffer(int index, boolean render) {
            super.releaseOutputBuffer(index, render);
            if (render && output != null) {
                ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                        ReflectionHelpers.ClassParameter.from(WeakReference.class, new WeakReference<>(output)));
            }
        }
    }

    /** A Zoe as the camera keeps it: a still with its clip beside it, the clip known to the media framework. */
    static Uri zoeShot() throws Exception {
        File dir = Home.app().getExternalCacheDir();
        File shot = new File(dir, "ZOE_0001.jpg"), clip = new File(dir, "ZOE_0001.mp4");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            android.graphics.Bitmap.createBitmap(320, 180, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        new FileOutputStream(clip).close();
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "100");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip.getPath()),
                MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 180), new byte[64]);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(64, 64,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(java.nio.ByteBuffer in, java.nio.ByteBuffer out) {
                        out.put(in);
                    }

                    @Override
                    public void onConfigured(MediaFormat format, Surface surface, android.media.MediaCrypto crypto, int flags) {
                        SurfaceCodec.output = shadowOf(surface).getSurfaceTexture();
                    }
                }));
        return Uri.fromFile(shot);
    }

    /** The editor's insert menu opens the gallery, which answers with what the user picked. */
    static void pick(LandingActivity editor, Intent picked) {
        Home.menu(editor, R.id.landing_menu_insert_image);
        ShadowActivity.IntentForResult gallery;
        do {
            gallery = shadowOf(editor).getNextStartedActivityForResult();
        } while (!Intent.ACTION_GET_CONTENT.equals(gallery.intent.getAction()));
        shadowOf(editor).receiveResult(gallery.intent, Activity.RESULT_OK, picked);
    }

    /**
     * A Zoe shot picked from the editor's menu and put down with Done; its transcoded clip is then
     * known to the media framework as the camera's clip is.
     */
    public static void insertZoe(LandingActivity editor) throws Exception {
        pick(editor, new Intent().setDataAndType(zoeShot(), "image/jpeg"));
        EditorBlockJobsTest.putDown(editor);
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(new File(com.htc.lucy.util.NoteUtils.notesDir).toPath())) {
            files.filter(f -> f.toString().endsWith(".mp4")).forEach(clip -> ShadowMediaExtractor.addTrack(DataSource.toDataSource("file:" + clip),
                    MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 180), new byte[64]));
        }
    }

    /** A Zoe shot picked in the gallery has its clip transcoded into a video block, which plays once placed. */
    @Test
    public void zoeShotPickedBecomesVideoBlockThatPlays() throws Exception {
        LandingActivity editor = EditorJobsTest.openNote("Trip", "the falls");
        pick(editor, new Intent().setDataAndType(zoeShot(), "image/jpeg"));

        // inserted, the block is handed to the block layer for the user to place it
        Home.await(() -> editor.mEditorParent._context != null && !editor.mEditorParent.mIsStartingFloat);
        assertEquals("ZoeBlockElement", editor.mEditorParent._context.element.type());
        String transcoded = "function(element) { return /\\.mp4$/.test(element.videoUrl()) && /\\.jpg$/.test(element.url())"
                + " && element.videoUrl().indexOf('/LucyNotes/') > 0; }";
        assertEquals(1, EditorBlockJobsTest.blocks(editor, "ZoeBlockElement", transcoded));

        // a tap beside the block places it; the page then presents (plays) its videos again
        EditorBlockJobsTest.touch(editor.mEditorParent, android.view.MotionEvent.ACTION_DOWN, 2, editor.mEditorParent.getHeight() - 2);
        EditorBlockJobsTest.touch(editor.mEditorParent, android.view.MotionEvent.ACTION_UP, 2, editor.mEditorParent.getHeight() - 2);
        Home.await(() -> editor.mEditorParent._context == null);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        String[] host = new String[1];
        editor.mEditorView.evaluateJavascript("document.getElementById('contentHost').className", v -> host[0] = v);
        Home.await(() -> host[0] != null);
        assertTrue(host[0], host[0].contains("htc-present"));
    }

    /** A video block takes one of the note's 15 picture places: with it, the 15th picture picked is refused. */
    @Test
    public void zoeBlockCountsTowardPictureLimit() throws Exception {
        LandingActivity editor = EditorJobsTest.openNote("Zoo", "lions");
        ClipData picked = new ClipData("pictures", new String[] { "image/jpeg" }, new ClipData.Item(zoeShot()));
        for (int i = 0; i < 15; i++) {
            File png = new File(Home.app().getExternalCacheDir(), "pic" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                android.graphics.Bitmap.createBitmap(40 + i, 30, android.graphics.Bitmap.Config.ARGB_8888)
                        .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
            picked.addItem(new ClipData.Item(Uri.fromFile(png)));
        }
        Intent result = new Intent().setType("image/jpeg");
        result.setClipData(picked);
        pick(editor, result);

        String limit = editor.getString(R.string.landing_limit_images_msg);
        Home.await(() -> org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().anyMatch(d ->
                d instanceof android.app.AlertDialog && !(d instanceof android.app.ProgressDialog)
                        && limit.equals(String.valueOf(shadowOf((android.app.AlertDialog) d).getMessage()))));
        assertEquals(1, EditorBlockJobsTest.blocks(editor, "ZoeBlockElement", null));
        assertEquals(14, EditorBlockJobsTest.blocks(editor, "ImageBlockElement", null));
    }
}
