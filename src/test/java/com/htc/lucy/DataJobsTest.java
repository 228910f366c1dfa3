/*
 * Drives the app's data-side entry points through Robolectric the way the system reaches them:
 * menu and launcher intents for the settings, login and permission screens, AccountManager and
 * periodic syncs for the account, package resolution and onBind for the authenticator, a
 * ContentResolver for the provider, raw binder transactions for the data service, BackupAgent
 * callbacks for system backup, and start commands for the folder backup and move services. Notes
 * and notebooks are made with the shared Home helpers, which save them through the app's own code.
 * Results are checked by querying the notes table with Home.column. Background work is awaited
 * with Home.await, which runs the main looper until a condition holds and fails the test after its
 * retry limit.
 */
package com.htc.lucy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.widget.TextView;

import com.htc.lucy.backup.BackupSession;
import com.htc.lucy.browsing.BrowsingMainActivity;
import com.htc.lucy.browsing.Home;
import com.htc.lucy.datamodel.BRService;
import com.htc.lucy.datamodel.LucyDBManager;
import com.htc.lucy.datamodel.LucyDataService;
import com.htc.lucy.datamodel.Note;
import com.htc.lucy.datamodel.ResourceManager;
import com.htc.lucy.move.MoveFileService;
import com.htc.lucy.permission.PermissionActivity;
import com.htc.lucy.setting.LucyAccountSettings;
import com.htc.lucy.setting.LucyGeneralSettings;
import com.htc.lucy.util.AccountAuthenticatorService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Settings, account, permissions, the provider, the data, backup and move
 * services, each reached the way Android reaches it (an intent, a binder, a content URI).
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = com.htc.lucy.browsing.SyncManagerShadow.class)
public class DataJobsTest {

    /**
     * Registers an account of the app's account type straight with AccountManager, with no
     * password or user data, so settings and sync code see a signed-in user without the login
     * flow; tests that need the no-account case remove it again with removeAccountExplicitly.
     */
    private static Account addAppAccount() {
        Account account = new Account("user@example.com", "com.htc.lucy.account");
        AccountManager.get(Home.app()).addAccountExplicitly(account, null, null);
        return account;
    }

    /** The home menu opens the general settings; "account and sync" without an account asks to log in. */
    @Test
    public void generalSettingsFromMenuLeadsToLogin() {
        // Home.start grants storage and account permissions and waits until the all-notes tab has
        // loaded, so the menu item below acts on a ready screen.
        BrowsingMainActivity home = Home.start();
        Home.menu(home, R.id.browsing_menu_settings);
        // The settings screen is started for a result, so it is taken from the for-result queue
        // and not from getNextStartedActivity; 38 is the request code the home activity passes.
        ShadowActivity.IntentForResult open = shadowOf((Activity) home).getNextStartedActivityForResult();
        assertEquals(LucyGeneralSettings.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(38, open.requestCode);

        // Home.launch grants the permissions and runs create, start and resume, so the preference
        // fragment is already attached under android.R.id.content when it is looked up.
        ActivityController<LucyGeneralSettings> c = Home.launch(LucyGeneralSettings.class, open.intent);
        PreferenceFragment f = (PreferenceFragment) c.get().getFragmentManager().findFragmentById(android.R.id.content);
        Preference accountRow = f.findPreference("account and sync");
        assertNotNull(accountRow);
        // Calls the fragment's tree-click handler directly, the same entry a tap on the list
        // reaches, so no layout pass is needed.
        f.onPreferenceTreeClick(f.getPreferenceScreen(), accountRow);
        Intent login = shadowOf((Activity) c.get()).getNextStartedActivity();
        assertEquals("com.htc.lucy.account.NotesLoginWindow", login.getComponent().getClassName());

        // with an account the row opens the system's sync settings for authority com.htc.lucy
        addAppAccount();
        // The same row is clicked again on the same fragment; the different result shows the
        // account check happens at click time, with no relaunch needed.
        f.onPreferenceTreeClick(f.getPreferenceScreen(), accountRow);
        Intent sync = shadowOf((Activity) c.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_SYNC_SETTINGS, sync.getAction());
        // Comparing as lists checks both the single authority value and that no other authority is
        // included in the extra.
        assertEquals(Arrays.asList("com.htc.lucy"), Arrays.asList(sync.getStringArrayExtra(Settings.EXTRA_AUTHORITIES)));
    }

    /** Choosing an update schedule in the account settings schedules the periodic sync. */
    @Test
    public void accountSettingsScheduleSetsPeriodicSync() {
        // The account is added before the change below, so the listener has an account to schedule
        // the sync on.
        Account account = addAppAccount();
        ActivityController<LucyAccountSettings> c = Home.launch(LucyAccountSettings.class,
                new Intent().setComponent(new ComponentName(Home.app(), LucyAccountSettings.class)));
        PreferenceFragment f = (PreferenceFragment) c.get().getFragmentManager().findFragmentById(android.R.id.content);
        Preference schedule = f.findPreference("update_schedule");

        // The listener is called directly with the chosen value as a string of seconds; true means
        // the value is accepted, and "3600" becomes one periodic sync with a period of 3600
        // seconds, one hour.
        assertTrue(schedule.getOnPreferenceChangeListener().onPreferenceChange(schedule, "3600"));
        // Exactly one periodic sync is expected, so a second registration for the same account and
        // authority would fail here.
        assertEquals(1, android.content.ContentResolver.getPeriodicSyncs(account, "com.htc.lucy").size());
        assertEquals(3600, android.content.ContentResolver.getPeriodicSyncs(account, "com.htc.lucy").get(0).period);

        // without an account the choice is refused
        AccountManager.get(Home.app()).removeAccountExplicitly(account);
        // Returning false tells the preference framework not to store the new value, so the old
        // schedule stays selected.
        assertFalse(schedule.getOnPreferenceChangeListener().onPreferenceChange(schedule, "900"));
    }

    /** The app's account type is served by the app's authenticator service. */
    @Test
    public void accountAuthenticatorServesAppAccountType() throws Exception {
        // The action and package are what AccountManager uses to find authenticators, so only this
        // app's services are resolved.
        Intent bind = new Intent("android.accounts.AccountAuthenticator").setPackage(Home.app().getPackageName());
        // GET_META_DATA is needed; without it serviceInfo.metaData is not filled and the lookup
        // below throws.
        List<ResolveInfo> found = Home.app().getPackageManager().queryIntentServices(bind,
                android.content.pm.PackageManager.GET_META_DATA);
        assertEquals(1, found.size());
        assertEquals(AccountAuthenticatorService.class.getName(), found.get(0).serviceInfo.name);
        // The meta-data entry holds the resource id of the authenticator's XML file.
        int xml = found.get(0).serviceInfo.metaData.getInt("android.accounts.AccountAuthenticator");
        android.content.res.XmlResourceParser p = Home.app().getResources().getXml(xml);
        // The parser starts before the document, so it is advanced to the first start tag, the
        // root element that carries the account type attribute.
        while (p.getEventType() != android.content.res.XmlResourceParser.START_TAG) {
            p.next();
        }
        // Attributes written as android:accountType are found only under the standard Android
        // namespace URI.
        assertEquals("com.htc.lucy.account",
                p.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType"));

        ServiceController<AccountAuthenticatorService> s = Robolectric.buildService(AccountAuthenticatorService.class, bind).create();
        IBinder binder = s.get().onBind(bind);
        // The descriptor shows the binder is the framework's authenticator stub, the interface
        // AccountManager calls through.
        assertEquals("android.accounts.IAccountAuthenticator", binder.getInterfaceDescriptor());
    }

    /** The login window (home menu "log in") asks the user to pick the Google account for Drive. */
    @Test
    public void loginAsksForGoogleAccount() {
        // setUseGDrive is switched on before the home screen starts, so the login window takes the
        // account-picking path.
        com.htc.lucy.setting.LucyPreferences.setUseGDrive(Home.app(), true);
        BrowsingMainActivity home = Home.start();
        Home.menu(home, R.id.browsing_menu_login);
        Intent open = shadowOf((Activity) home).getNextStartedActivity();
        assertEquals("com.htc.lucy.account.NotesLoginWindow", open.getComponent().getClassName());

        // Launching the window with the intent the menu produced runs its create path, which
        // itself starts the account chooser for a result with request code 36.
        Activity window = Home.launch(com.htc.lucy.account.NotesLoginWindow.class, open).get();
        ShadowActivity.IntentForResult choose = shadowOf(window).getNextStartedActivityForResult();
        assertNotNull(choose);
        assertEquals(36, choose.requestCode);
    }

    /** Storage refused at the start opens the permission screen; its button opens the app's settings. */
    @Test
    public void refusedStorageOpensPermissionScreen() {
        // A storage group and its read permission are registered with the shadow package manager,
        // so the permission screen can resolve the group label "Storage" for the refused
        // permission.
        PermissionGroupInfo group = new PermissionGroupInfo();
        group.name = "android.permission-group.STORAGE";
        group.nonLocalizedLabel = "Storage";
        PermissionInfo read = new PermissionInfo();
        read.name = android.Manifest.permission.READ_EXTERNAL_STORAGE;
        read.group = group.name;
        shadowOf(Home.app().getPackageManager()).addPermissionGroupInfo(group);
        shadowOf(Home.app().getPackageManager()).addPermissionInfo(read);

        // Built with Robolectric directly instead of Home.start, so grantPermissions is never
        // called and the activity asks for storage as it starts.
        ActivityController<BrowsingMainActivity> c = Robolectric.buildActivity(BrowsingMainActivity.class,
                Home.app().getPackageManager().getLaunchIntentForPackage(Home.app().getPackageName())).setup();
        BrowsingMainActivity home = c.get();
        ShadowActivity.PermissionsRequest asked = shadowOf((Activity) home).getLastRequestedPermission();
        // 200 is the request code the home activity uses for that request.
        assertEquals(200, asked.requestCode);
        // The result is delivered by hand, one denial per entry of a two-element array, as the
        // system would after the user refuses.
        home.onRequestPermissionsResult(200, asked.requestedPermissions,
                new int[] {android.content.pm.PackageManager.PERMISSION_DENIED,
                        android.content.pm.PackageManager.PERMISSION_DENIED});
        Intent screen = shadowOf((Activity) home).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), screen.getComponent().getClassName());

        PermissionActivity p = Home.launch(PermissionActivity.class, screen).get();
        TextView text = p.findViewById(R.id.permission_text);
        // The screen lists each refused group's label after "- ", so the text holds the label
        // registered above.
        assertTrue(text.getText().toString().contains("- Storage"));
        p.findViewById(R.id.button).performClick();
        Intent settings = shadowOf((Activity) p).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // After sending the user to the app's settings page the permission screen finishes itself.
        assertTrue(p.isFinishing());
    }

    /** The provider (authority com.htc.lucy) links a note to a calendar event, lists and clears it. */
    @Test
    public void providerLinksAndClearsCalendarEvent() throws Exception {
        // Home.note creates the note in notebook 0 through its navigator and saves it, so it has
        // the database id used in the URIs below.
        Note note = Home.note(0, "Meeting", "agenda");
        android.content.ContentResolver cr = Home.app().getContentResolver();
        ContentValues v = new ContentValues();
        v.put("calendar_event", "content://com.android.calendar/events/7");

        // update returns the count of rows changed; 1 means the row was found by the id at the end
        // of the path and the event URI stored.
        assertEquals(1, cr.update(Uri.parse("content://com.htc.lucy/calendar_event/" + note.getId()), v, null, null));
        // This query returns linked notes with the note id in column 0 and the event URI in column
        // 1; try-with-resources closes each cursor.
        try (Cursor linked = cr.query(Uri.parse("content://com.htc.lucy/notes"), null, null, null, null)) {
            assertTrue(linked.moveToFirst());
            assertEquals(note.getId(), linked.getInt(0));
            assertEquals("content://com.android.calendar/events/7", linked.getString(1));
        }

        // The remove path clears the link; the empty query afterwards shows the notes URI lists
        // only notes that have a link.
        assertEquals(1, cr.delete(Uri.parse("content://com.htc.lucy/calendar_event/remove/" + note.getId()), null, null));
        try (Cursor none = cr.query(Uri.parse("content://com.htc.lucy/notes"), null, null, null, null)) {
            assertEquals(0, none.getCount());
        }
    }

    /** A note's .lucy archive as the provider and the backup make it (decrypted, zipped). */
    private static File archiveOf(Note note, File dir) {
        // mkdirs returns false when the folder already exists; the result is ignored, so repeated
        // calls are harmless.
        dir.mkdirs();
        // The resources are opened and closed with the same cipher before archiving; createArchive
        // then zips the note's base folder into "<id>.lucy" under dir and returns that file's
        // path.
        com.htc.lucy.util.NoteCipher cipher = new com.htc.lucy.util.NoteCipher(new LucyDBManager(Home.app()).getReadableDb());
        note.openResources(true, cipher);
        note.closeResources(true, cipher);
        return new File(BackupSession.createArchive(note.getBaseDir(), note.getId() + ".lucy", dir.getPath()));
    }

    /** The bound data service imports .lucy files (transaction submitIds). */
    @Test
    public void dataServiceImportsLucyFiles() throws Exception {
        Note note = Home.note(0, "Shared", "from a friend");
        File archive = archiveOf(note, new File(Home.app().getCacheDir(), "in"));

        Intent bind = new Intent().setComponent(new ComponentName(Home.app(), LucyDataService.class));
        // onBind is called directly on a created service, giving the same binder a bound client
        // would receive.
        IBinder binder = Robolectric.buildService(LucyDataService.class, bind).create().get().onBind(bind);
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The token must match the service's interface descriptor, or the AIDL stub rejects the
        // call with a SecurityException.
        data.writeInterfaceToken("com.htc.lucy.datamodel.ILucyDataService");
        data.writeStringList(new ArrayList<>(Arrays.asList(archive.getPath())));
        // AIDL transaction codes count from FIRST_CALL_TRANSACTION in declaration order, so +1
        // selects the interface's second method; transact returns true when the stub handled the
        // code.
        assertTrue(binder.transact(IBinder.FIRST_CALL_TRANSACTION + 1, data, reply, 0));
        // readException rethrows any exception the service wrote into the reply, and must be read
        // before the return value that follows it.
        reply.readException();
        // The returned count is 1, matching the single path sent.
        assertEquals(1, reply.readInt());
        // The import adds a second row with the same title beside the original note, so two ids
        // match.
        assertEquals(2, Home.column("select id from notes where type = 1 and title = ?", "Shared").size());
    }

    /** The system backup host keeps every note's archive; with the notes gone, the restore brings each back once. */
    @Test
    public void backupAgentRestoresDeletedNotes() throws Exception {
        // The i < 3 test below puts the first three notes in Garden and the last two in Recipes.
        int garden = Home.notebook("Garden");
        int recipes = Home.notebook("Recipes");
        String[][] made = {{"Tomato seedlings", "water daily"}, {"Herbs", "basil and mint"}, {"Roses", "prune in March"},
                {"Lentil soup", "one onion"}, {"Pancakes", "two eggs"}};
        List<Note> notes = new ArrayList<>();
        for (int i = 0; i < made.length; i++) {
            Note note = Home.note(i < 3 ? garden : recipes, made[i][0], made[i][1]);
            // the picture the editor places: a resource of the note, named in its document
            File png = new File(note.allocateResource("png"));
            try (FileOutputStream out = new FileOutputStream(png)) {
                android.graphics.Bitmap.createBitmap(10 + i, 4, android.graphics.Bitmap.Config.ARGB_8888)
                        .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
            // pinResource names the file in the note's document, and saveLocal then stores the
            // note with it.
            note.pinResource(png.getName(), Uri.fromFile(png));
            note.saveLocal(null, new LucyDBManager(Home.app()));
            notes.add(note);
        }
        // The agent class is read from the manifest's backupAgentName, as the backup host finds
        // it.
        Class<? extends android.app.backup.BackupAgent> agent = Class.forName(Home.app().getApplicationInfo().backupAgentName)
                .asSubclass(android.app.backup.BackupAgent.class);
        // The factory makes an output whose shadow records every entity the agent writes.
        android.app.backup.BackupDataOutput out = org.robolectric.shadows.BackupDataOutputFactory.newInstance();
        // onBackup gets no old or new state descriptor; only the data output is read back by this
        // test.
        Robolectric.buildBackupAgent(agent).create().get().onBackup(null, out, null);

        for (Note note : notes) {
            // Folder removal goes on after delete returns, hence the wait for every base folder to
            // vanish.
            note.delete(new LucyDBManager(Home.app()));
        }
        Home.await(() -> notes.stream().noneMatch(n -> new File(n.getBaseDir()).exists()));
        // Notes are rows of type 1; none remain, so the restore has to recreate all five.
        assertEquals(0, Home.column("select id from notes where type = 1").size());

        // The recorded entities are copied into a BackupDataInput, the stream the host would hand
        // to onRestore.
        org.robolectric.shadows.BackupDataInputBuilder in = org.robolectric.shadows.BackupDataInputBuilder.newBuilder();
        ((org.robolectric.shadows.ShadowBackupDataOutput) org.robolectric.shadow.api.Shadow.extract(out))
                .getEntities().forEach(in::addEntity);
        // A fresh agent instance restores; the second argument is the app version code passed to
        // onRestore.
        Robolectric.buildBackupAgent(agent).create().get().onRestore(in.build(), 1, null);
        // Restored archives wait in the import folder and are removed as each is imported, so an
        // empty folder means the imports ended; idle then runs the remaining main-thread work.
        File restoring = new File(ResourceManager.getImportNotesDir());
        Home.await(() -> restoring.list().length == 0);
        Home.idle();

        // Sorting by title makes the check independent of import order and shows each note came
        // back exactly once.
        List<String> titles = Home.column("select title from notes where type = 1 order by title");
        assertEquals(Arrays.asList("Herbs", "Lentil soup", "Pancakes", "Roses", "Tomato seedlings"), titles);
        for (int i = 0; i < made.length; i++) {
            String where = "select %s from notes where type = 1 and title = ?";
            // The message is the note's title; the parent is compared as text because Home.column
            // reads every value as a string.
            assertEquals(made[i][0], Arrays.asList(String.valueOf(i < 3 ? garden : recipes), made[i][1]), Arrays.asList(
                    Home.column(String.format(where, "parent"), made[i][0]).get(0),
                    Home.column(String.format(where, "text_content"), made[i][0]).get(0)));
            // The resource subfolder of the restored base folder must hold exactly one picture,
            // the one pinned above.
            File[] pictures = new File(Home.column(String.format(where, "note_base_dir"), made[i][0]).get(0), "resource").listFiles();
            assertEquals(made[i][0], 1, pictures.length);
            // The decoded width 10 + i ties the picture to its own note, so swapped resources
            // would fail here.
            assertEquals(made[i][0], 10 + i, android.graphics.BitmapFactory.decodeFile(pictures[0].getPath()).getWidth());
        }
    }

    /** The folder backup service archives every note; the restore imports the folder back. */
    @Test
    public void folderBackupAndRestore() {
        // Two notes in notebook 0, so the backup has to write two archives.
        Home.note(0, "Shopping", "milk");
        Home.note(0, "Recipes", "soup");
        List<Intent> done = new ArrayList<>();
        // Broadcasts are delivered on the main looper, which Home.await runs, so done fills while
        // the test waits.
        Home.app().registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                done.add(intent);
            }
        }, new android.content.IntentFilter("com.htc.lucy.backup.done"));

        // startCommand passes flags 0 and start id 1 with the start action and its "reqid" extra.
        Robolectric.buildService(BRService.class, new Intent("com.htc.lucy.backup.start").putExtra("reqid", "r1"))
                .create().startCommand(0, 1);
        Home.await(() -> !done.isEmpty());
        // Only .lucy files are counted, so other files in the archive folder do not change the
        // result.
        File[] archives = new File(ResourceManager.getArchiveDir()).listFiles((d, n) -> n.endsWith(".lucy"));
        assertEquals(2, archives.length);

        // the restore imports every archive of the given folder
        File folder = new File(Home.app().getCacheDir(), "restore");
        folder.mkdirs();
        for (File a : archives) {
            // Moving the archives empties the archive folder and puts them where the restore
            // reads.
            assertTrue(a.renameTo(new File(folder, a.getName())));
        }
        Robolectric.buildService(BRService.class, new Intent("com.htc.lucy.restore.start").putExtra("dest", folder.getPath()))
                .create().startCommand(0, 2);
        // Restored notes are added beside the two still in the database, so four rows of type 1
        // mean both archives were imported.
        Home.await(() -> Home.column("select id from notes where type = 1").size() == 4);
    }

    /** MOVE_ONE_NOTE moves a note left in the old data folder into the app's files folder. */
    @Test
    public void moveServiceMovesNoteIntoAppStorage() throws Exception {
        Note note = Home.note(0, "Old", "from before");
        // The old folder keeps the note's folder name under LucyNotes in the old data folder.
        File old = new File(ResourceManager.getDataDir(), "LucyNotes/" + new File(note.getBaseDir()).getName());
        old.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(old, "document.json"))) {
            // A minimal unencrypted document whose export text is the marker checked after the
            // move.
            out.write("{\"document\":{},\"_export_properties\":{\"plaintext\":\"kept in the old folder\"}}".getBytes());
        }
        LucyDBManager dbm = new LucyDBManager(Home.app());
        ContentValues v = new ContentValues();
        v.put("note_base_dir", old.getPath());
        // The note's row is pointed at the old folder so the service finds the note there.
        dbm.getWritableDb().update("notes", v, "id = ?", new String[] {String.valueOf(note.getId())});

        // The service is addressed by both action and explicit component; NOTE_ID selects the
        // single note to move.
        Intent move = new Intent("com.htc.intent.action.MOVE_ONE_NOTE").putExtra("NOTE_ID", note.getId())
                .setComponent(new ComponentName(Home.app(), MoveFileService.class));
        Robolectric.buildService(MoveFileService.class, move).create().startCommand(0, 1);
        String moved = ResourceManager.getFilesDirPath() + "/LucyNotes/" + old.getName();
        // The wait ends once the row's folder equals the new path under the app's files folder.
        Home.await(() -> Home.column("select note_base_dir from notes where id = ?", String.valueOf(note.getId()))
                .equals(Arrays.asList(moved)));
        assertTrue(new File(moved).isDirectory());
        // the note's document comes along, kept encrypted as the app keeps it
        assertTrue(ResourceManager.readEncryptedFile(moved + "/document_e.json", new com.htc.lucy.util.NoteCipher(dbm.getReadableDb())).contains("kept in the old folder"));
    }
}
