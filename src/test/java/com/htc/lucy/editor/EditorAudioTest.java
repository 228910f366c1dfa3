package com.htc.lucy.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;

import com.htc.lucy.R;
import com.htc.lucy.audio.AudioService;
import com.htc.lucy.browsing.BrowsingMainActivity;
import com.htc.lucy.browsing.Home;
import com.htc.lucy.host.HtmlUnitWebViewShadow;
import com.htc.lucy.template.TemplateRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A recording plays back from its block in the page; the recording notification brings its note back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { HtmlUnitWebViewShadow.class, EditorAudioTest.DeviceAudioManager.class })
public class EditorAudioTest {

    /** A device's AudioManager takes key=value pairs without the closing ';' that Robolectric's demands. */
    @Implements(AudioManager.class)
    public static class DeviceAudioManager extends ShadowAudioManager {
        @Override
        @Implementation
        protected void setParameters(String keyValuePairs) {
            super.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
        }
    }

    /**
     * Android's part of the editor's bindService: the service the manifest declares for the editor's
     * intent is created and its binder handed back (none without the declaration); recording is allowed.
     */
    static AudioService audioService() throws Exception {
        Intent bind = new Intent(Home.app(), AudioService.class);
        android.content.pm.ServiceInfo declared = Home.app().getPackageManager().resolveService(bind, 0).serviceInfo;
        AudioService service = (AudioService) Robolectric.buildService(
                Class.forName(declared.name).asSubclass(android.app.Service.class), bind).create().get();
        shadowOf(Home.app()).setComponentNameAndServiceForBindService(
                new ComponentName(declared.packageName, declared.name), service.onBind(bind));
        shadowOf(Home.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        return service;
    }

    static void tapRecord(LandingActivity editor, boolean recording) {
        assertTrue(editor.findViewById(R.id.landing_recording).isEnabled());
        editor.findViewById(R.id.landing_recording).performClick();
        Home.await(() -> editor.isBtnRecPressed == recording && editor.isAudioRecording() == recording);
    }

    /** The page's answer to a script, once it comes. */
    static String page(LandingActivity editor, String script) {
        String[] value = new String[1];
        editor.mEditorView.evaluateJavascript(script, v -> value[0] = v);
        Home.await(() -> value[0] != null);
        return value[0];
    }

    /** Media the emulated players can open (any file, 3 s long); the players made from here on. */
    static java.util.List<ShadowMediaPlayer> players() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        java.util.List<ShadowMediaPlayer> players = new java.util.ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        return players;
    }

    /** A tap on the page element shows it playing; what plays is the file the service recorded (as its file: URL). */
    static void tapPlays(LandingActivity editor, String elementId, String recorded, java.util.List<ShadowMediaPlayer> players) throws Exception {
        page(editor, "document.getElementById('" + elementId + "').click(); ''");
        Home.await(() -> page(editor, "document.getElementById('" + elementId + "').className").contains("htc-playing"));
        java.io.File file = new java.io.File(recorded);
        assertTrue(file.exists());
        assertTrue(players.stream().anyMatch(p -> p.getState() == ShadowMediaPlayer.State.STARTED
                && DataSource.toDataSource(file.toURI().toString()).equals(p.getDataSource())));
    }

    /** Recorded from the record button, the clip becomes an audio block of the page that plays on a tap. */
    @Test
    public void recordingPlaysFromItsBlock() throws Exception {
        java.util.List<ShadowMediaPlayer> players = players();
        audioService();
        LandingActivity editor = EditorJobsTest.openNote("Lecture", "notes");
        tapRecord(editor, true);
        Home.await(() -> page(editor, "document.querySelectorAll('.htc-AudioRecordBlockElement.htc-recording').length").equals("1"));
        tapRecord(editor, false);

        // stopped, the recording is an audio block of the page (once the recorder is let go)
        Home.await(() -> editor.mHelper.audioRecorder == null);
        String audio = "function(element) { return element.type() == 'AudioBlockElement'; }";
        String id = editor.mHelper.document.getAreaHelper().getBlockElementIDs("htc-editableArea", audio)[0];
        assertEquals(0, EditorBlockJobsTest.blocks(editor, "AudioRecordBlockElement", null));
        tapPlays(editor, id, editor.mService.getFilePath(editor.mNoteTaskID), players);
    }

    /** A Polaroid or card page records into its one audio box instead, which plays once the note is saved and reopened. */
    @Test
    public void recordingPlaysFromAudioBox() throws Exception {
        java.util.List<ShadowMediaPlayer> players = players();
        audioService();
        BrowsingMainActivity home = Home.start();
        Home.menu(home, R.id.browsing_menu_create);
        LandingActivity editor = Home.launch(LandingActivity.class, shadowOf((Activity) home).getNextStartedActivity()).get();
        EditorJobsTest.pickTemplate(editor, java.util.Arrays.asList(TemplateRepository.templateNames).indexOf("PolaroidTemplate"));
        tapRecord(editor, true);
        tapRecord(editor, false);
        Home.await(() -> page(editor, "document.getElementById('audiobox').className").contains("htc-playmode"));
        String recorded = editor.mService.getFilePath(editor.mNoteTaskID);
        tapPlays(EditorJobsTest.savedAndReopened(editor), "audiobox", recorded, players);
    }

    /** While recording, the service's notification brings the editor back with the note being recorded. */
    @Test
    public void recordingNotificationReopensTheNote() throws Exception {
        AudioService service = audioService();
        Home.note(0, "Interview", "questions");
        BrowsingMainActivity home = Home.start();
        Home.notesTab(home).onItemClick(null, null, 0, 0);
        ActivityController<LandingActivity> controller = Home.launch(LandingActivity.class,
                shadowOf((Activity) home).getNextStartedActivity());
        LandingActivity editor = controller.get();
        Home.await(() -> editor.mIsDocLoaded && editor.mUIReady);
        int noteId = editor.mBase.getCurrentNote().getId();
        tapRecord(editor, true);

        // the user goes home while recording; the notification tells of it
        controller.pause().stop();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(LandingActivity.class.getName(), open.getComponent().getClassName());

        // a tap on it brings the editor (single task) back with that note, still recording
        controller.newIntent(open).restart().resume();
        Home.await(() -> editor.getIntent() == open && editor.mServiceAction == 0 && editor.mService != null);
        assertEquals(noteId, editor.mBase.getCurrentNote().getId());
        assertEquals("Interview", editor.mTitleView.getText().toString());
        assertTrue(editor.isAudioRecording() && editor.findViewById(R.id.landing_recording).isSelected());
        tapRecord(editor, false);
        Home.await(() -> editor.mHelper.audioRecorder == null);
    }
}
