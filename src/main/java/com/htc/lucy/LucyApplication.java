/*
 * Application subclass that sets up each app process at startup. It installs MultiDex on
 * pre-Lollipop devices, prepares note storage, configures WebView per process, restores account
 * preferences and fills a static name-to-resource-ID table. It holds process-wide static state:
 * the application context, a debug flag and that table. Other code reads these through static
 * getters, which see real values only once onCreate has run.
 */
package com.htc.lucy;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.htc.lucy.account.LucyAccounts;
import com.htc.lucy.setting.LucyPreferences;
import com.htc.lucy.util.AppConfig;
import com.htc.lucy.util.NoteUtils;

import java.util.HashMap;

public class LucyApplication extends Application {
    /**
     * Set in onCreate; getAppContext returns null until then.
     */
    private static Context sContext = null;
    /**
     * Changed only by enableDebugging and disableDebugging. It is separate from
     * AppConfig.debugMode, which gates this class's own logging.
     */
    private static boolean sDebug = false;
    /**
     * Maps resource names to generated IDs of several kinds: strings, an array, a layout, view IDs
     * and drawables. What a returned ID means therefore depends on the key. It is filled in
     * onCreate, so lookups made before then return -1.
     */
    private static HashMap<String, Integer> sResIdMap = new HashMap<String, Integer>();
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before classes outside the main dex are loaded.
        // Lollipop and later load multiple dex files natively, so the call is skipped there.
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) {
            MultiDex.install( this );
        }
    }

    /**
     * Finds this process's name by matching Process.myPid() against the processes ActivityManager
     * reports as running. Returns null for a null context or when no entry matches.
     */
    public String getProcessName( Context app ){
        if( app == null )
            return null;
        ActivityManager am = ( ActivityManager ) app.getSystemService( Context.ACTIVITY_SERVICE );
        for( ActivityManager.RunningAppProcessInfo info: am.getRunningAppProcesses() )
            if( info.pid == Process.myPid() )
                return info.processName;
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first so code called later in onCreate can already reach getAppContext.
        sContext = this;

        NoteUtils.initBaseDir();
        Log.d("Lucy","Application is created");
        // From Android P, processes of one app may not share a WebView data directory. Every
        // process other than the main one therefore gets a suffix equal to its process name, while
        // the main process keeps the default directory.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ){
            String strProcessName = getProcessName( this );
            Log.d("Lucy","Application is created:processName = "+strProcessName);
            if( !"com.htc.lucy".equals( strProcessName ) ){
                WebView.setDataDirectorySuffix( strProcessName );
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Has to run before any WebView is created. It makes WebView draw the whole page
            // rather than only the visible part, for example when capturing it into a bitmap.
            WebView.enableSlowWholeDocumentDraw();
        }
        // Runs only when no sync account name is stored but an app account exists. In that case
        // the stored account name is restored first, then the Google Drive preference is synced.
        if (TextUtils.isEmpty(LucyPreferences.getSyncAccountName(this))
                && LucyAccounts.getLucyAccount(this) != null) {
            if (AppConfig.debugMode) {
                Log.d("Lucy", "LucyApplication is restore Sribble account");
            }
            LucyPreferences.restoreSyncAccountName(this);
            LucyPreferences.syncGDrivePreference(this);
        }

        // When Google Drive is not in use, the other stored account name is restored instead.
        if (!LucyPreferences.isUseGDrive(this)) {
            LucyPreferences.restoreHtcAccountName(this);
        }
        // Lookups match these keys exactly as written, so a caller's key must use the same
        // spelling.
        sResIdMap.put("template_sunday_long", R.string.template_sunday_long);
        sResIdMap.put("template_monday_long", R.string.template_monday_long);
        sResIdMap.put("template_tuesday_long", R.string.template_tuesday_long);
        sResIdMap.put("template_wednsday_long", R.string.template_wednsday_long);
        sResIdMap.put("template_thursday_long", R.string.template_thursday_long);
        sResIdMap.put("template_friday_long", R.string.template_friday_long);
        sResIdMap.put("template_saturday_long", R.string.template_saturday_long);
        sResIdMap.put("template_sunday_short", R.string.template_sunday_short);
        sResIdMap.put("template_monday_short", R.string.template_monday_short);
        sResIdMap.put("template_tuesday_short", R.string.template_tuesday_short);
        sResIdMap.put("template_wednsday_short", R.string.template_wednsday_short);
        sResIdMap.put("template_thursday_short", R.string.template_thursday_short);
        sResIdMap.put("template_friday_short", R.string.template_friday_short);
        sResIdMap.put("template_saturday_short", R.string.template_saturday_short);
        sResIdMap.put("template_january_long", R.string.template_january_long);
        sResIdMap.put("template_february_long", R.string.template_february_long);
        sResIdMap.put("template_march_long", R.string.template_march_long);
        sResIdMap.put("template_april_long", R.string.template_april_long);
        sResIdMap.put("template_may_long", R.string.template_may_long);
        sResIdMap.put("template_june_long", R.string.template_june_long);
        sResIdMap.put("template_july_long", R.string.template_july_long);
        sResIdMap.put("template_august_long", R.string.template_august_long);
        sResIdMap.put("template_september_long", R.string.template_september_long);
        sResIdMap.put("template_october_long", R.string.template_october_long);
        sResIdMap.put("template_november_long", R.string.template_november_long);
        sResIdMap.put("template_december_long", R.string.template_december_long);
        sResIdMap.put("template_january_short", R.string.template_january_short);
        sResIdMap.put("template_february_short", R.string.template_february_short);
        sResIdMap.put("template_march_short", R.string.template_march_short);
        sResIdMap.put("template_april_short", R.string.template_april_short);
        sResIdMap.put("template_may_short", R.string.template_may_short);
        sResIdMap.put("template_june_short", R.string.template_june_short);
        sResIdMap.put("template_july_short", R.string.template_july_short);
        sResIdMap.put("template_august_short", R.string.template_august_short);
        sResIdMap.put("template_september_short", R.string.template_september_short);
        sResIdMap.put("template_october_short", R.string.template_october_short);
        sResIdMap.put("template_november_short", R.string.template_november_short);
        sResIdMap.put("template_december_short", R.string.template_december_short);
        sResIdMap.put("template_date", R.string.template_date);
        sResIdMap.put("template_month", R.string.template_month);
        sResIdMap.put("template_day", R.string.template_day);
        sResIdMap.put("template_year", R.string.template_year);
        sResIdMap.put("template_week", R.string.template_week);
        sResIdMap.put("template_noon", R.string.template_noon);
        sResIdMap.put("bday_name_hint", R.string.bday_name_hint);
        sResIdMap.put("wishes_name_hint", R.string.wishes_name_hint);
        sResIdMap.put("wishes_edit_hint", R.string.wishes_edit_hint);
        sResIdMap.put("template_account_total", R.string.template_account_total);
        sResIdMap.put("template_account_item_hint", R.string.template_account_item_hint);
        sResIdMap.put("photoblog_limit_areas_title", R.string.photoblog_limit_areas_title);
        sResIdMap.put("photoblog_limit_areas_msg", R.string.photoblog_limit_areas_msg);
        sResIdMap.put("select_ok", R.string.select_ok);
        sResIdMap.put("delete_confirm_title", R.string.delete_confirm_title);
        sResIdMap.put("delete_confirm_msg", R.string.delete_confirm_msg);
        sResIdMap.put("select_cancel", R.string.select_cancel);
        // From here the table also holds an array, a layout and view IDs. Callers must pass each
        // ID to the resource API matching its type.
        sResIdMap.put("account_category_items", R.array.account_category_items);
        sResIdMap.put("common_iconpicker", R.layout.common_iconpicker);
        sResIdMap.put("iconpicker_listitem", R.id.iconpicker_listitem);
        sResIdMap.put("iconpicker_icon", R.id.iconpicker_icon);
        sResIdMap.put("iconpicker_category", R.id.iconpicker_category);
        sResIdMap.put("account_add_category", R.string.account_add_category);
        sResIdMap.put("limitation_dialog_title", R.string.limitation_dialog_title);
        sResIdMap.put("limitation_dialog_msg", R.string.limitation_dialog_msg);
        sResIdMap.put("iconpicker_radio", R.id.iconpicker_radio);
        sResIdMap.put("option_from_camera", R.string.option_from_camera);
        sResIdMap.put("option_from_gallery_simple", R.string.option_from_gallery_simple);
        sResIdMap.put("textarea_limit_msg", R.string.textarea_limit_msg);
        sResIdMap.put("va_stop", R.string.va_stop);
        sResIdMap.put("va_play", R.string.va_play);
        sResIdMap.put("va_pause", R.string.va_pause);
        sResIdMap.put("add_blog_post", R.string.add_blog_post);
        sResIdMap.put("select_delete", R.string.select_delete);
        sResIdMap.put("account_category_food", R.string.account_category_food);
        sResIdMap.put("account_category_shopping", R.string.account_category_shopping);
        sResIdMap.put("account_category_house", R.string.account_category_house);
        sResIdMap.put("account_category_transport", R.string.account_category_transport);
        sResIdMap.put("account_category_entertainment", R.string.account_category_entertainment);
        sResIdMap.put("account_category_others", R.string.account_category_others);
        sResIdMap.put("add_photo", R.string.add_photo);
        sResIdMap.put("check", R.string.check);
        sResIdMap.put("uncheck", R.string.uncheck);
        // Drawable entries for the numbered image-split pieces, 01 through 12.
        sResIdMap.put("lucy_imagesplit_01", R.drawable.lucy_imagesplit_01);
        sResIdMap.put("lucy_imagesplit_02", R.drawable.lucy_imagesplit_02);
        sResIdMap.put("lucy_imagesplit_03", R.drawable.lucy_imagesplit_03);
        sResIdMap.put("lucy_imagesplit_04", R.drawable.lucy_imagesplit_04);
        sResIdMap.put("lucy_imagesplit_05", R.drawable.lucy_imagesplit_05);
        sResIdMap.put("lucy_imagesplit_06", R.drawable.lucy_imagesplit_06);
        sResIdMap.put("lucy_imagesplit_07", R.drawable.lucy_imagesplit_07);
        sResIdMap.put("lucy_imagesplit_08", R.drawable.lucy_imagesplit_08);
        sResIdMap.put("lucy_imagesplit_09", R.drawable.lucy_imagesplit_09);
        sResIdMap.put("lucy_imagesplit_10", R.drawable.lucy_imagesplit_10);
        sResIdMap.put("lucy_imagesplit_11", R.drawable.lucy_imagesplit_11);
        sResIdMap.put("lucy_imagesplit_12", R.drawable.lucy_imagesplit_12);

        // Runs last in onCreate, after account preferences and the lookup table are set up.
        NoteUtils.triggerMoveFullNote(this);
    }

    @Override
    protected void finalize() throws Throwable {
        // Runs only when the garbage collector finalizes this object, so the editor refresh has no
        // defined timing. super.finalize still runs afterwards.
        AppConfig.refreshEditors();
        if (AppConfig.debugMode)
            Log.d("Lucy", "Lucy is finish, close cache DB");
        super.finalize();
    }

    public static Context getAppContext() {
        return sContext;
    }

    public static boolean isDebugging() {
        return sDebug;
    }

    public static void enableDebugging() {
        sDebug = true;
    }

    public static void disableDebugging() {
        sDebug = false;
    }

    /**
     * containsKey is checked first because get returns null for a missing key, and unboxing that
     * to int would throw. Example: "template_date" gives R.string.template_date, while an unknown
     * key gives -1.
     */
    public static int getResIdByKey(String key) {
        return sResIdMap.containsKey(key) ? sResIdMap.get(key) : -1;
    }
}
