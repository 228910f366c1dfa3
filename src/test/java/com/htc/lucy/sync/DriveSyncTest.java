package com.htc.lucy.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.PeriodicSync;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.ParentReference;
import com.google.api.services.drive.model.Property;
import com.htc.lucy.R;
import com.htc.lucy.account.LucyAccounts;
import com.htc.lucy.account.NotesLoginWindow;
import com.htc.lucy.browsing.SyncManagerShadow;
import com.htc.lucy.datamodel.LucyDBManager;
import com.htc.lucy.datamodel.Note;
import com.htc.lucy.datamodel.NoteNavigator;
import com.htc.lucy.datamodel.Resource;
import com.htc.lucy.editor.EditorJobsTest;
import com.htc.lucy.editor.LandingActivity;
import com.htc.lucy.host.HtmlUnitWebViewShadow;
import com.htc.lucy.setting.LucyAccountSettings;
import com.htc.lucy.setting.LucyPreferences;
import com.htc.lucy.sync.data.NoteController;
import com.htc.lucy.sync.data.SyncLogUtil;
import com.htc.lucy.util.NoteUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Sign-in and note sync with Google Drive, run as the user and Android run
 * them, against the Drive v2 stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SyncHost.Device.class, shadows = AccountManagerShadow.class)
public class DriveSyncTest {
    SyncHost host;

    @Before
    public void setUp() throws Exception {
        host = new SyncHost();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** Log in with the Google account picked in the chooser; the app account is added and a sync requested. */
    @Test
    public void loginAddsAccountAndStartsFirstSync() throws Exception {
        host.writeNote(0, "Before login", "written offline");
        Account lucy = login();
        assertEquals(SyncHost.USER, lucy.name);
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(lucy, "com.htc.lucy");
        assertTrue(status.syncRequests > 0);
        assertTrue(ContentResolver.getSyncAutomatically(lucy, "com.htc.lucy"));

        host.performSync(lucy, status.syncExtras);
        assertEquals(1, cloudNotes().size());
    }

    /**
     * Full sync both ways. Two notes and a notebook made offline go up with the first sync;
     * then another device adds a note and deletes one of ours while the user deletes the other:
     * the next sync brings the new note down and applies both deletions.
     */
    @Test
    public void fullSyncUploadsDownloadsAndAppliesDeletions() throws Exception {
        LucyDBManager dbm = new LucyDBManager(host.app);
        int trips = Integer.parseInt(NoteNavigator.forNotebook(0, dbm).getNotebookId("Trips", new ArrayList<>()));
        Note lake = host.writeNote(0, "Lake", "swim at noon");
        Note hills = host.writeNote(trips, "Hills", "take boots");
        Account lucy = login();
        host.performSync(lucy, ShadowContentResolver.getStatus(lucy, "com.htc.lucy").syncExtras);
        assertEquals(List.of("Hills", "Lake"), cloudTitles());
        assertTrue(otherDeviceReads("notebooks.json").contains("Trips"));

        placeNote("Shopping", "milk, bread", 0);
        removeCloudNote("Lake");
        NoteNavigator.forNotebook(trips, dbm).deleteItem(hills.getId(), false, dbm, false);
        Bundle refresh = new Bundle();
        refresh.putInt("REQUEST_SYNC_TYPE", 1);
        NoteSyncTrigger.requestSync(host.app, lucy, refresh);
        host.performSync(lucy, ShadowContentResolver.getStatus(lucy, "com.htc.lucy").syncExtras);

        assertEquals(List.of("Shopping"), cloudTitles());
        assertEquals(List.of("Shopping"), localTitles());
        Note shopping = new NoteController(host.app, dbm.getReadableDb()).getNoteListByGuidType(0).get(0);
        assertEquals("milk, bread", shopping.getPlainText());
        dbm.close();
    }

    /**
     * A new notebook is synced on its own (NOTEBOOK_SYNC), a saved note goes up by itself
     * (SINGLE_UPLOAD), and a note changed elsewhere is fetched by the editor's force-get
     * (FORCEGET_SINGLE_NOTE).
     */
    @Test
    @Config(shadows = {HtmlUnitWebViewShadow.class, SyncManagerShadow.class})
    public void notebookSyncSingleUploadAndSingleDownload() throws Exception {
        Note lake = host.writeNote(0, "Lake", "swim at noon");
        Account lucy = login();
        host.performSync(lucy, ShadowContentResolver.getStatus(lucy, "com.htc.lucy").syncExtras);

        LucyDBManager dbm = new LucyDBManager(host.app);
        NoteNavigator.forNotebook(0, dbm).getNotebookId("Work", new ArrayList<>());
        host.settle();
        assertTrue(otherDeviceReads("notebooks.json").contains("Work"));

        host.saveNote(lake.getId(), "swim at one");
        host.settle();
        assertTrue(otherDeviceReads("note.json").contains("swim at one"));

        changeCloudNote("Lake", "Lake at dusk", "swim at six");
        LandingActivity editor = EditorJobsTest.openFirstNote();
        java.lang.reflect.Method forceGet = LandingActivity.class.getDeclaredMethod("forceGetNote");
        forceGet.setAccessible(true);
        forceGet.invoke(editor);
        host.settle();
        Note fetched = NoteNavigator.loadNote(lake.getId(), dbm.getReadableDb());
        assertEquals("Lake at dusk", fetched.getTitle());
        dbm.close();
    }

    /**
     * An hourly schedule picked in the account settings becomes a periodic sync; when Drive is
     * full, it posts the quota notification; when it brings a changed note, the notes-updated
     * notification; when the Google sign-in needs the user again, the permission notification.
     */
    @Test
    public void scheduledSyncAndItsNotifications() throws Exception {
        Note lake = host.writeNote(0, "Lake", "swim at noon");
        Account lucy = login();
        host.performSync(lucy, ShadowContentResolver.getStatus(lucy, "com.htc.lucy").syncExtras);

        ActivityController<LucyAccountSettings> settings = Robolectric.buildActivity(LucyAccountSettings.class).setup();
        PreferenceFragment fragment = (PreferenceFragment) settings.get().getFragmentManager()
                .findFragmentById(android.R.id.content);
        Preference schedule = fragment.findPreference("update_schedule");
        assertTrue(schedule.getOnPreferenceChangeListener().onPreferenceChange(schedule, "3600"));
        settings.pause().stop().destroy();
        List<PeriodicSync> periodic = ContentResolver.getPeriodicSyncs(lucy, "com.htc.lucy");
        assertEquals(1, periodic.size());
        assertEquals(3600, periodic.get(0).period);

        // the user's Drive is full: the next sync brings a change it cannot store
        host.drive.setStorageLimit(0);
        host.saveNote(lake.getId(), "swim at one");
        // the save's own upload runs then, an hour before the scheduled sync
        host.settle();
        host.performSync(lucy, periodic.get(0).extras);
        NotificationManager nm = host.app.getSystemService(NotificationManager.class);
        Notification quota = shadowOf(nm).getNotification(R.string.notification_google_drive_quota_reach);
        assertEquals(host.app.getString(R.string.notification_google_drive_quota_reach),
                shadowOf(quota).getContentTitle().toString());
        host.drive.setStorageLimit(Long.MAX_VALUE);

        changeCloudNote("Lake", "Lake", "swim at six");
        host.performSync(lucy, periodic.get(0).extras);
        assertNotNull(shadowOf(nm).getNotification(R.string.notification_sync_note_update));

        AccountManager.get(host.app).clearPassword(new Account(SyncHost.USER, "com.google"));
        host.performSync(lucy, periodic.get(0).extras);
        Notification expired = shadowOf(nm).getNotification(R.string.notification_premission_token_expired);
        assertEquals(host.app.getString(R.string.notification_premission_token_expired),
                shadowOf(expired).getContentTitle().toString());
    }

    /**
     * The app account is removed in the system settings: the cloud copies of the notes and
     * the sync logs are cleared (a note never uploaded stays), the notes stay on Drive.
     */
    @Test
    public void removingAccountClearsCloudDataAndSyncLogs() throws Exception {
        host.writeNote(0, "Lake", "swim at noon");
        Account lucy = login();
        host.performSync(lucy, ShadowContentResolver.getStatus(lucy, "com.htc.lucy").syncExtras);
        LucyDBManager dbm = new LucyDBManager(host.app);
        assertNotNull(SyncLogUtil.getLatestSyncLog(dbm.getReadableDb()));
        assertEquals(List.of("Lake"), localTitles());
        // written after the sync: never uploaded, it stays on the device
        host.writeNote(0, "Pier", "not uploaded yet");

        assertTrue(AccountManager.get(host.app).removeAccountExplicitly(lucy));
        host.app.sendBroadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
        host.runUntil(() -> localTitles().isEmpty());
        host.settle();

        List<Note> kept = new NoteController(host.app, dbm.getReadableDb()).getNoteListByGuidType(1);
        assertEquals("Pier", kept.size() == 1 ? kept.get(0).getTitle() : kept.size());
        assertNull(SyncLogUtil.getLatestSyncLog(dbm.getReadableDb()));
        assertEquals("", LucyPreferences.getSyncAccountName(host.app));
        assertEquals(List.of("Lake"), cloudTitles());
        dbm.close();
    }

    /**
     * A sync requested while the device is offline stops before touching Drive and is logged as
     * such; the note goes up with the next sync once the network is back.
     */
    @Test
    public void syncWithoutNetworkWaitsForTheNextOne() throws Exception {
        host.writeNote(0, "Lake", "swim at noon");
        Account lucy = login();
        ConnectivityManager cm = host.app.getSystemService(ConnectivityManager.class);
        Network network = cm.getActiveNetwork();
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setActiveNetworkInfo(null);
        host.performSync(lucy, ShadowContentResolver.getStatus(lucy, "com.htc.lucy").syncExtras);
        LucyDBManager dbm = new LucyDBManager(host.app);
        assertEquals(8, SyncLogUtil.getLatestSyncLog(dbm.getReadableDb()).mState);
        assertTrue(cloudNotes().isEmpty());

        shadowOf(cm).addNetwork(network, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        host.performSync(lucy, ShadowContentResolver.getStatus(lucy, "com.htc.lucy").syncExtras);
        assertEquals(List.of("Lake"), cloudTitles());
        assertEquals(1, SyncLogUtil.getLatestSyncLog(dbm.getReadableDb()).mState);
        dbm.close();
    }

    /**
     * A note from another device comes down with the sync; the user opens it, its pictures are
     * fetched and Drive answers 503 once for the first: that fetch is tried again and the note has
     * the picture on the device. Seven pictures, more than are fetched at once, so others finish
     * after the failed one.
     */
    @Test
    @Config(shadows = {HtmlUnitWebViewShadow.class, SyncManagerShadow.class})
    public void openedNoteGetsItsPictureWhenDriveFailsOnce() throws Exception {
        Account lucy = login();
        String picture = placeNote("Shopping", "milk, bread", 7).get(0);
        host.performSync(lucy, ShadowContentResolver.getStatus(lucy, "com.htc.lucy").syncExtras);

        host.drive.failOnce("/drive/v2/files/" + picture, 503);
        LandingActivity editor = EditorJobsTest.openFirstNote();
        java.lang.reflect.Method forceGet = LandingActivity.class.getDeclaredMethod("forceGetNote");
        forceGet.setAccessible(true);
        forceGet.invoke(editor);
        host.settle();
        LucyDBManager dbm = new LucyDBManager(host.app);
        Note shopping = new NoteController(host.app, dbm.getReadableDb()).getNoteListByGuidType(0).get(0);
        String path = null;
        for (Resource r : NoteController.getResourcesByNoteId(dbm.getReadableDb(), shopping.getId(), false)) {
            path = picture.equals(r.getGuid()) ? r.getPath() : path;
        }
        dbm.close();
        assertTrue("picture on the device: " + path, path != null && new java.io.File(path).isFile());
    }

    /** Logs in through NotesLoginWindow the way the settings screen starts it. */
    Account login() throws Exception {
        NotesLoginWindow window = Robolectric.buildActivity(NotesLoginWindow.class, new Intent()).setup().get();
        ShadowActivity shadow = shadowOf(window);
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertNotNull("account chooser", chooser);
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, SyncHost.USER));
        host.runUntil(window::isFinishing);
        Account lucy = LucyAccounts.getLucyAccount(host.app);
        assertNotNull("app account", lucy);
        return lucy;
    }

    Drive otherDevice() {
        return new Drive.Builder(new NetHttpTransport(), new GsonFactory(),
                request -> request.getHeaders().setAuthorization("Bearer standin:0:" + SyncHost.USER))
                .setRootUrl(host.drive.rootUrl()).setApplicationName("other device").build();
    }

    List<File> cloudNotes() throws Exception {
        return otherDevice().files().list().setQ("title = 'note.json' and trashed = false").execute().getItems();
    }

    /** Titles of the notes on Drive, as another device reads them from the note properties. */
    List<String> cloudTitles() throws Exception {
        List<String> titles = new ArrayList<>();
        for (File note : cloudNotes()) {
            titles.add(otherDevice().properties().get(note.getId(), "title").execute().getValue());
        }
        Collections.sort(titles);
        return titles;
    }

    List<String> localTitles() {
        LucyDBManager dbm = new LucyDBManager(host.app);
        List<String> titles = new ArrayList<>();
        for (Note note : new NoteController(host.app, dbm.getReadableDb()).getNoteListByGuidType(0)) {
            if (note.getStatus() != 3) {
                titles.add(note.getTitle());
            }
        }
        dbm.close();
        Collections.sort(titles);
        return titles;
    }

    String otherDeviceReads(String title) throws Exception {
        Drive drive = otherDevice();
        File file = drive.files().list().setQ("title = '" + title + "'").execute().getItems().get(0);
        return new String(drive.getRequestFactory().buildGetRequest(new GenericUrl(
                drive.files().get(file.getId()).execute().getDownloadUrl())).execute().getContent().readAllBytes(),
                StandardCharsets.UTF_8);
    }

    /** Another device of the same user puts a note (with pictures, whose ids it returns) in the app's Drive folder, in the app's layout. */
    List<String> placeNote(String title, String text, int pictures) throws Exception {
        Drive drive = otherDevice();
        String appdata = drive.files().get("appdata").execute().getId();
        File folder = drive.files().insert(new File().setTitle(title).setMimeType("application/vnd.google-apps.folder")
                .setParents(List.of(new ParentReference().setId(appdata)))).execute();
        File thumbnail = upload(drive, folder, "thumbnail.png", "image/png", new byte[]{(byte) 0x89, 'P', 'N', 'G'}, null);
        JSONObject paths = new JSONObject();
        JSONArray resources = new JSONArray();
        List<String> pictureIds = new ArrayList<>();
        for (int i = 0; i < pictures; i++) {
            String name = "picture" + i + ".png";
            File picture = upload(drive, folder, name, "image/png", new byte[]{(byte) 0x89, 'P', 'N', 'G', (byte) i}, null);
            paths.put(name, "/resource/" + name);
            resources.put(new JSONObject().put("id", picture.getId()).put("etag", picture.getEtag()).put("name", name));
            pictureIds.add(picture.getId());
        }
        File document = upload(drive, folder, "document.json", NoteUtils.getMimeType("document.json"),
                new JSONObject().put("plainText", text).put("resource", new JSONObject().put("resource", paths))
                        .toString().getBytes(StandardCharsets.UTF_8), null);
        JSONObject note = new JSONObject()
                .put("thumbnail", new JSONObject().put("id", thumbnail.getId()).put("etag", thumbnail.getEtag())
                        .put("hashcode", "").put("name", "thumbnail.png"))
                .put("document", new JSONObject().put("id", document.getId()).put("etag", document.getEtag())
                        .put("name", "document.json"))
                .put("hashcode", "").put("resource", resources).put("plainText", text);
        List<Property> properties = new ArrayList<>();
        String[][] values = {{"title", title}, {"template", ""}, {"publishId", ""}, {"parentNotebook", "0"},
                {"parentFolder", folder.getId()}};
        for (String[] v : values) {
            properties.add(new Property().setKey(v[0]).setValue(v[1]));
        }
        upload(drive, folder, "note.json", NoteUtils.getMimeType("note.json"),
                note.toString().getBytes(StandardCharsets.UTF_8), properties);
        return pictureIds;
    }

    static File upload(Drive drive, File folder, String title, String type, byte[] content, List<Property> properties)
            throws Exception {
        File file = new File().setTitle(title).setMimeType(type)
                .setParents(List.of(new ParentReference().setId(folder.getId()))).setProperties(properties);
        return drive.files().insert(file, new ByteArrayContent(type, content)).execute();
    }

    /** Another device edits a note: new title property and text in its note.json. */
    void changeCloudNote(String title, String newTitle, String text) throws Exception {
        Drive drive = otherDevice();
        for (File note : cloudNotes()) {
            if (title.equals(drive.properties().get(note.getId(), "title").execute().getValue())) {
                JSONObject json = new JSONObject(new String(drive.getRequestFactory().buildGetRequest(
                        new GenericUrl(drive.files().get(note.getId()).execute().getDownloadUrl())).execute()
                        .getContent().readAllBytes(), StandardCharsets.UTF_8)).put("plainText", text);
                File changed = new File().setProperties(List.of(new Property().setKey("title").setValue(newTitle)));
                drive.files().update(note.getId(), changed, new ByteArrayContent(note.getMimeType(),
                        json.toString().getBytes(StandardCharsets.UTF_8))).execute();
            }
        }
    }

    /** Another device deletes a note: its folder goes, and with it the note's files. */
    void removeCloudNote(String title) throws Exception {
        Drive drive = otherDevice();
        for (File note : cloudNotes()) {
            if (title.equals(drive.properties().get(note.getId(), "title").execute().getValue())) {
                drive.files().delete(drive.properties().get(note.getId(), "parentFolder").execute().getValue()).execute();
            }
        }
    }
}
