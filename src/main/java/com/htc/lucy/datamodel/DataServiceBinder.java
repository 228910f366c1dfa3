/*
 * Serves two remote calls on LucyDataService. isTaskRunning wipes the account, preferences,
 * database and folders, but only when the calling process holds the reset permission. submitIds
 * imports note files through one shared LucyDBManager and counts the successes.
 */
package com.htc.lucy.datamodel;

import android.content.pm.PackageManager;
import android.os.Binder;
import android.text.TextUtils;
import android.util.Log;

import com.htc.lucy.util.AppConfig;

import java.util.List;

class DataServiceBinder extends LucyDataServiceStub {

    final LucyDataService service;

    DataServiceBinder(final LucyDataService service) {
        this.service = service;
    }

    // Resets all app data (account, preferences, database, folders) when the caller holds DATA_RESET.
    @Override
    public boolean isTaskRunning() {
        boolean result = false;
        // The permission check uses the remote caller's pid and uid. Without the permission
        // nothing is touched and false is returned.
        if (service.checkPermission("com.htc.permission.DATA_RESET", Binder.getCallingPid(),
                Binder.getCallingUid()) == PackageManager.PERMISSION_GRANTED) {
            service.logoutAccount();
            service.clearAllPreference();
            // Logout and preference clearing sit outside the try, so exceptions from them reach
            // the caller. Only database and folder failures are caught, and those turn the result
            // false.
            try {
                service.clearDB();
                service.clearAllFolder();
                result = true;
                Log.d("Lucy", "Reset Scribble data done");
            } catch (Exception exception) {
                if (AppConfig.debugMode) {
                    exception.printStackTrace();
                }
                result = false;
            }
        }
        return result;
    }

    // Imports the given note paths and returns how many were imported.
    @Override
    public int submitIds(List<String> ids) {
        // The share directory and default folders are set up on every call, even for a null or
        // empty list, which then returns 0.
        ResourceManager.setShareDir(service.getExternalCacheDir());
        ResourceManager.createDefaultFolders();
        int importedCount = 0;
        if (ids != null && ids.size() > 0) {
            // One helper serves every import and is closed once after the loop. Empty entries are
            // skipped and do not count as failures.
            LucyDBManager dbHelper = new LucyDBManager(service);
            for (String temp : ids) {
                if (!TextUtils.isEmpty(temp)) {
                    if (AppConfig.debugMode) {
                        Log.i("Lucy","import: "+temp);
                    }
                    // A positive id from importNoteFile counts as success. For example, three
                    // paths with one failed import return 2.
                    if (ResourceManager.importNoteFile(temp, dbHelper) > 0L) {
                        importedCount++;
                    } else {
                        Log.d("Lucy", "Import fail");
                    }
                }
            }
            dbHelper.close();
        }
        Log.d("Lucy", "Import done, count:" + importedCount);
        return importedCount;
    }
}
