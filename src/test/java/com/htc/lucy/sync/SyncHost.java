package com.htc.lucy.sync;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Service;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;

import com.htc.lucy.LucyApplication;
import com.htc.lucy.datamodel.LucyDBManager;
import com.htc.lucy.datamodel.Note;
import com.htc.lucy.datamodel.NoteNavigator;
import com.htc.lucy.standin.DriveStandInServer;
import com.htc.lucy.sync.cloud.DriveRootUrl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Plays the parts of Android and of the user's Google account for the sync tests: the Drive
 * stand-in on loopback, a Google account on the device, the services the app starts (resolved
 * from the manifest and run), the sync manager calling the sync adapter through its binder, and
 * notes written the way the editor saves them.
 */
final class SyncHost {
    static final String USER = "ann@example.com";

    final Application app = RuntimeEnvironment.getApplication();
    final DriveStandInServer drive;
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;
    /** The hosts the build points the app at (a closed port), put back by close(). */
    private final Properties previous = (Properties) System.getProperties().clone();

    SyncHost() throws IOException {
        drive = new DriveStandInServer(0);
        System.setProperty(DriveRootUrl.PROPERTY, drive.start());
        System.setProperty(DriveRootUrl.HOST_PROPERTY, drive.rootUrl() + "host/");
    }

    /** The device as the app finds it when it starts: a Google account signed in. */
    public static class Device extends LucyApplication {
        @Override
        public void onCreate() {
            shadowOf(this).grantPermissions("com.htc.permission.ACCESS_LUCY",
                    android.Manifest.permission.GET_ACCOUNTS);
            AccountManager am = AccountManager.get(this);
            shadowOf(am).addAuthenticator("com.google");
            shadowOf(am).addAccount(new Account(USER, "com.google"));
            am.setPassword(new Account(USER, "com.google"), "signed in");
            ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
            ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
            ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
            super.onCreate();
        }
    }

    void close() {
        for (ServiceController<? extends Service> s : services.values()) {
            s.destroy();
        }
        drive.stop();
        for (String key : new String[] {DriveRootUrl.PROPERTY, DriveRootUrl.HOST_PROPERTY}) {
            System.setProperty(key, previous.getProperty(key, ""));
        }
    }

    /** Runs main-looper work and the services the app starts until done holds (or fails after 60 s). */
    void runUntil(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                startService(started);
            }
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the app's services and the main looper are quiet. */
    void settle() throws Exception {
        int[] quiet = {0};
        runUntil(() -> {
            SyncService sync = syncService();
            boolean busy = sync != null && (isRunning(sync.mFullSyncTask) || anyRunning(sync));
            quiet[0] = busy ? 0 : quiet[0] + 1;
            return quiet[0] > 20;
        });
    }

    private static boolean isRunning(SyncTask<?, ?> task) {
        return task != null && task.getStatus() != android.os.AsyncTask.Status.FINISHED;
    }

    private static boolean anyRunning(SyncService service) {
        synchronized (service.mRunningPool) {
            for (SyncTask<?, ?> task : service.mRunningPool) {
                if (isRunning(task)) {
                    return true;
                }
            }
            return !service.singleDownloadQueue.isEmpty() || !service.singleUploadQueue.isEmpty();
        }
    }

    SyncService syncService() {
        ServiceController<? extends Service> c = services.get(SyncService.class.getName());
        return c == null ? null : (SyncService) c.get();
    }

    /** Delivers a startService intent as Android does: to the manifest's service for it, created once. */
    @SuppressWarnings("unchecked")
    void startService(Intent intent) throws Exception {
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        if (info == null) {
            return;
        }
        String name = info.serviceInfo.name;
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            services.put(name, controller);
        }
        controller.withIntent(intent).startCommand(0, ++startId);
    }

    /** The sync manager's part: binds the sync adapter service and starts a sync for the account. */
    SyncResult performSync(Account account, Bundle extras) throws Exception {
        ServiceController<SyncAdapterService> adapterService = Robolectric.buildService(SyncAdapterService.class).create();
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(
                adapterService.get().onBind(new Intent("android.content.SyncAdapter")));
        SyncResult[] result = new SyncResult[1];
        ShadowBinder.setCallingUid(android.os.Process.SYSTEM_UID);
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult syncResult) {
                result[0] = syncResult;
            }
        }, "com.htc.lucy", account, extras);
        ShadowBinder.reset();
        runUntil(() -> result[0] != null);
        settle();
        adapterService.destroy();
        return result[0];
    }

    /** A note made in the editor: created in the notebook, document and thumbnail saved, saveLocal. */
    Note writeNote(int notebookId, String title, String text) throws Exception {
        LucyDBManager dbm = new LucyDBManager(app);
        Note note = NoteNavigator.forNotebook(notebookId, dbm).createNote(true);
        note.load2(null);
        String base = note.getBaseDir();
        write(base + "/document.json", "{\"plainText\":\"" + text + "\",\"blocks\":[]}");
        SyncUtil.hasDatabaseEntry(base + "/document.json", base + "/document_e.json", dbm.getReadableDb());
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(base + "/thumbnail.png")) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        SyncUtil.hasDatabaseEntry(base + "/thumbnail.png", base + "/thumbnail_e.png", dbm.getReadableDb());
        note.setTitle(title);
        note.setPlainText(text);
        note.saveLocal(base + "/thumbnail_e.png", dbm);
        dbm.close();
        return note;
    }

    /** The editor's save of an existing note with new text. */
    void saveNote(int noteId, String text) throws Exception {
        LucyDBManager dbm = new LucyDBManager(app);
        Note note = NoteNavigator.loadNote(noteId, dbm.getReadableDb());
        note.load2(null);
        String base = note.getBaseDir();
        write(base + "/document.json", "{\"plainText\":\"" + text + "\",\"blocks\":[]}");
        SyncUtil.hasDatabaseEntry(base + "/document.json", base + "/document_e.json", dbm.getReadableDb());
        note.setPlainText(text);
        note.saveLocal(base + "/thumbnail_e.png", dbm);
        dbm.close();
    }

    static void write(String path, String text) throws IOException {
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
