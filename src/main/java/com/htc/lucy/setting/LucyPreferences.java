/*
 * Static helpers that read and write app settings in Android SharedPreferences files, mostly
 * LucySetting, plus separate files for the string resource change value, the 404 flag and account
 * association, and the password of the account returned by LucyAccounts.getLucyAccount, kept
 * through AccountManager. Most accessors first check the Context and the returned
 * SharedPreferences object, log through Logger2 when the context is null, and fall back to a
 * per-method default instead of throwing. Preference writes go through apply(), except
 * setUseGDrive, which uses commit(). Some keys are opened with MODE_MULTI_PROCESS, which makes
 * Android reload the file when another process changed it. Several getters also repair stored
 * state as they read: the account-name getters rewrite old values to a fixed marker, isUseGDrive
 * may store false, and getAccountAuthorization moves a value from preferences into the account.
 */
package com.htc.lucy.setting;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.htc.lib1.cc.widget.AlertDialogBuilder;
import com.htc.lib1.dialog.DialogUtil;
import com.htc.lib1.dialog.ShareData;
import com.htc.lucy.R;
import com.htc.lucy.account.LucyAccounts;
import com.htc.lucy.pen.BrushType;
import com.htc.lucy.publisher.PublishEnvironment;
import com.htc.lucy.util.AppConfig;
import com.htc.lucy.util.Logger2;
import com.htc.lucy.util.NoteUtils;

import java.io.File;

/**
 * Holds only static members. The single mutable field is the enabled flag, so every caller in a
 * process shares that flag and the same preference files.
 */
public class LucyPreferences {
    /**
     * Key names for values stored in the preference files. Renaming a key string leaves values
     * already saved under the old name unreachable, because readers fall back to their defaults.
     */
    private static final String PREFERENCE_STRING_RES_CHANGE = "stringResChange";
    private static final String PREFERENCE_LAST_NOTEBOOK = "lastNotebook";
    private static final String PREFERENCE_LAST_NOTE = "lastNote";
    private static final String PREFERENCE_PEN_COLOR = "penColor";
    private static final String PREFERENCE_PEN_BOLDER = "penBolder";
    private static final String PREFERENCE_BRUSH_COLOR = "brushColor";
    private static final String PREFERENCE_BRUSH_BOLDER = "brushBolder";
    private static final String PREFERENCE_HIGHLITHER_COLOR = "highlighterColor";
    private static final String PREFERENCE_HIGHLITHER_BOLDER = "highlighterBolder";
    private static final String PREFERENCE_PENCIL_COLOR = "pencilColor";
    private static final String PREFERENCE_PENCIL_BOLDER = "pencilBolder";
    private static final String PREFERENCE_WRITER_COLOR = "writerColor";
    private static final String PREFERENCE_WRITER_BOLDER = "writerBolder";
    private static final String PREFERENCE_ERASER_BOLDER = "eraserBolder";
    private static final String PREFERENCE_LAST_PEN = "lastPen";
    private static final String PREFERENCE_ENABLE_CLOUD_SOLUTION_SETTING = "enableCloudEnvSetting";
    private static final String PREFERENCE_ENABLE_GDRIVE = "useGDrive";
    private static final String PREFERENCE_BLOG_LINK = "blogLink";
    private static final String PREFERENCE_UPLOAD_OPTION = "uploadOption";
    /**
     * Process-wide switch set by enable() and disable(). It is not persisted, so each new process
     * starts with it true whatever was set before.
     */
    private static boolean enabled = true;
    /**
     * Set fix 404 error result, True stands for has fix the error
     * @param context application context
     * @param isFixed the result of fixing error
     * @return True if success, False otherwise
     */
    public static boolean setFixed404Error(Context context, boolean isFixed) {
        // Stays false when the context is null or no preference object comes back. A true result
        // means the write was queued with apply(), not that it has reached disk.
        boolean rs = false;
        if (context == null) {
            Logger2.logError("Lucy", "Context is Null");
        }
        else {
            // Uses its own file, pref_404_share, rather than LucySetting, so it is not one of the
            // four files resetPreferences clears by name.
            SharedPreferences pref = context.getSharedPreferences("pref_404_share",
                    Context.MODE_PRIVATE);
            if (pref == null) {
                Logger2.logDebug("Lucy", "Cannot get preference file pref_404_share");
            } else {
                pref.edit().putBoolean("hasFixed404Error", isFixed).apply();
                rs = true;
            }
        }
        return rs;
    }

    public static boolean isFixed404Error(Context context) {
        // Starts true, so a null context or a missing preference object reports the flag as set. A
        // readable file with no stored key reports false, so a fresh install reads false while a
        // failed lookup reads true.
        boolean rs = true;
        if (context == null) {
            Logger2.logError("Lucy", "Context is Null");
        }
        else {
            SharedPreferences pref = context.getSharedPreferences("pref_404_share",
                    Context.MODE_PRIVATE);
            if (pref == null) {
                Logger2.logDebug("Lucy", "Cannot get preference file pref_404_share");
            } else {
                rs = pref.getBoolean("hasFixed404Error", false);
            }
        }

        return rs;
    }
    /**
     * Store the string resource change value. If it has been stored, return true.
     * @param c  context
     * @param resString  string resource change value
     * @return boolean
     */
    public static boolean setStringResChange(Context c,int resString){
        // Stays false unless a preference object was obtained and the write was queued.
        boolean status = false;
        if(c==null){
            Logger2.logError("Lucy", "Context is Null");
        }else{
            SharedPreferences preference = c.getSharedPreferences(
                    "LucyLang", Context.MODE_PRIVATE);
            if(preference == null){
                Logger2.logDebug("Lucy", "Cannot get preference file.");
            }else{
                // Stored in the LucyLang file. resetPreferences clears that file, which brings
                // getStringResChange back to its default of 0.
                preference.edit().putInt(PREFERENCE_STRING_RES_CHANGE, resString).apply();
                status = true;
            }
        }
        return status;
    }
    /**
     * get the stored string resource change value.
     * @param c : context
     * @return the stored value, 0 by default
     */
    public static int getStringResChange(Context c){
        // Returns 0 both when nothing was stored and when the context or file is unavailable, so a
        // caller cannot tell these cases apart.
        int langResChanged = 0;

        if(c==null){
            Logger2.logError("Lucy", "Context is Null");
        }
        else {
            SharedPreferences pref = c.getSharedPreferences(
                    "LucyLang",
                    Context.MODE_PRIVATE);
            if (pref == null) {
                Logger2.logDebug("Lucy", "Cannot get preference file.");
            } else {
                /* get original StringResChange. default = 0. */
                langResChanged = pref.getInt(PREFERENCE_STRING_RES_CHANGE, 0);
            }
        }
        return langResChanged;
    }
    /*
     * Get/Set last notebook ID 
     */
    public static boolean setLastNotebook(Context context, int notebookID) {
        boolean rs = false;
        if (context == null) {
            Logger2.logError("Lucy", "Context is Null");
        } else {
            // The last notebook and last note IDs share the LucySetting file with the pen, cloud
            // and social values, so resetPreferences wipes them all together.
            SharedPreferences pref = context.getSharedPreferences("LucySetting", Context.MODE_PRIVATE);
            if (pref == null) {
                Logger2.logDebug("Lucy", "Cannot get preference file.");
            } else {
                pref.edit().putInt(PREFERENCE_LAST_NOTEBOOK, notebookID).apply();
                rs = true;
            }
        }

        return rs;
    }

    public static int getLastNotebook(Context context) {
        // -1 marks an unavailable context or file, while 0 is returned for a readable file with no
        // stored ID. For example, a fresh install with a valid context yields 0, and a null
        // context yields -1.
        int rs = -1;
        if (context == null) {
            Logger2.logError("Lucy", "Context is Null");
        } else {
            SharedPreferences pref = context.getSharedPreferences("LucySetting", Context.MODE_PRIVATE);
            if (pref == null) {
                Logger2.logDebug("Lucy", "Cannot get preference file.");
            } else {
                rs = pref.getInt(PREFERENCE_LAST_NOTEBOOK, 0);
            }
        }
        return rs;
    }

    /*
     * Get/Set last note ID
     */
    public static boolean setLastNote(Context context, int noteID) {
        boolean rs = false;
        if (context == null) {
            Logger2.logError("Lucy", "Context is Null");
        } else {
            SharedPreferences pref = context.getSharedPreferences("LucySetting", Context.MODE_PRIVATE);
            if (pref == null) {
                Logger2.logDebug("Lucy", "Cannot get preference file.");
            } else {
                pref.edit().putInt(PREFERENCE_LAST_NOTE, noteID).apply();
                rs = true;
            }
        }

        return rs;
    }
    
    public static int getLastNote(Context context) {
        // Same pattern as getLastNotebook: -1 when preferences cannot be opened, 0 when no note ID
        // was saved.
        int rs = -1;
        if (context == null) {
            Logger2.logError("Lucy", "Context is Null");
        } else {
            SharedPreferences pref = context.getSharedPreferences("LucySetting", Context.MODE_PRIVATE);
            if (pref == null) {
                Logger2.logDebug("Lucy", "Cannot get preference file.");
            } else {
                rs = pref.getInt(PREFERENCE_LAST_NOTE, 0);
            }
        }
        return rs;
    }

    /*
     * Pen setting
     */
    public static boolean setPenSetting(Context context, BrushType brushType, PenPreferenceKey key, int penSetting) {
        // Dispatches on key first, then on brushType, and picks one of eleven int keys or the
        // last-pen key. A key that matches none of the three branches, including null, leaves the
        // result false and writes nothing.
        boolean isSettingSuccessful = false;
        if (context == null) {
            Logger2.logError("Lucy", "Context is Null");
        } else {
            SharedPreferences pref = context.getSharedPreferences("LucySetting", Context.MODE_PRIVATE);
            if (pref == null) {
                Logger2.logError("Lucy", "Cannot get preference file.");
            } else {
                if (key == PenPreferenceKey.PREFERENCE_PEN_COLOR) {
                    // Switching on a null brushType throws NullPointerException, so callers must
                    // pass a type for the color and bolder keys. Only the PREFERENCE_PEN_TYPE
                    // branch ignores brushType.
                    switch (brushType) {
                    case PEN:
                        pref.edit().putInt(PREFERENCE_PEN_COLOR, penSetting).apply();
                        isSettingSuccessful = true;
                        break;
                    case PENCIL:
                        pref.edit().putInt(PREFERENCE_PENCIL_COLOR, penSetting).apply();
                        isSettingSuccessful = true;
                        break;
                    case BRUSH:
                        pref.edit().putInt(PREFERENCE_BRUSH_COLOR, penSetting).apply();
                        isSettingSuccessful = true;
                        break;
                    case HIGHLIGHTER:
                        pref.edit().putInt(PREFERENCE_HIGHLITHER_COLOR, penSetting).apply();
                        isSettingSuccessful = true;
                        break;
                    case WRITER:
                        pref.edit().putInt(PREFERENCE_WRITER_COLOR, penSetting).apply();
                        isSettingSuccessful = true;
                        break;
                    // The eraser has no stored color: the call reports success without writing,
                    // and getPenSetting answers 14 for it whenever preferences open. For example,
                    // setPenSetting(ctx, ERASER, PREFERENCE_PEN_COLOR, 3) returns true, and a
                    // later read still gives 14.
                    case ERASER:
                        isSettingSuccessful = true;
                        break;
                    default:
                        break;
                    }
                } else if (key == PenPreferenceKey.PREFERENCE_PEN_BOLDER) {
                    switch (brushType) {
                    case PEN:
                        pref.edit().putInt(PREFERENCE_PEN_BOLDER, penSetting).apply();
                        isSettingSuccessful = true;
                        break;
                    case PENCIL:
                        pref.edit().putInt(PREFERENCE_PENCIL_BOLDER, penSetting).apply();
                        isSettingSuccessful = true;
                        break;
                    case BRUSH:
                        pref.edit().putInt(PREFERENCE_BRUSH_BOLDER, penSetting).apply();
                        isSettingSuccessful = true;
                        break;
                    case HIGHLIGHTER:
                        pref.edit().putInt(PREFERENCE_HIGHLITHER_BOLDER, penSetting).apply();
                        isSettingSuccessful = true;
                        break;
                    case WRITER:
                        pref.edit().putInt(PREFERENCE_WRITER_BOLDER, penSetting).apply();
                        isSettingSuccessful = true;
                        break;
                    // Unlike its color, the eraser's width is stored under its own key and read
                    // back from it.
                    case ERASER:
                        pref.edit().putInt(PREFERENCE_ERASER_BOLDER, penSetting).apply();
                        isSettingSuccessful = true;
                        break;
                    default:
                        break;
                    }
                } else if (key == PenPreferenceKey.PREFERENCE_PEN_TYPE) {
                    // The last-used pen is saved as the raw penSetting int. brushType is not
                    // consulted here, so any value, even null, may be passed for it.
                    pref.edit().putInt(PREFERENCE_LAST_PEN, penSetting).apply();
                    isSettingSuccessful = true;
                }
            }
        }

        return isSettingSuccessful;
    }

    public static int getPenSetting(Context context, BrushType brushType, PenPreferenceKey key) {
        // Returns -1 when preferences cannot be opened or when the key matches no branch.
        // Otherwise it returns the stored value or the per-type default below.
        int rs = -1;
        if (context == null) {
            Logger2.logError("Lucy", "Context is Null");
        } else {
            SharedPreferences pref = context.getSharedPreferences("LucySetting", Context.MODE_PRIVATE);
            if (pref == null) {
                Logger2.logError("Lucy", "Cannot get preference file.");
            } else {
                if (key == PenPreferenceKey.PREFERENCE_PEN_COLOR) {
                    // Color defaults differ per tool: PEN 2, PENCIL 6, BRUSH 8, HIGHLIGHTER 4,
                    // WRITER 14. With nothing saved, getPenSetting(ctx, PENCIL,
                    // PREFERENCE_PEN_COLOR) returns 6; after setPenSetting(ctx, PENCIL,
                    // PREFERENCE_PEN_COLOR, 9) it returns 9.
                    switch (brushType) {
                    case PEN:
                        rs = pref.getInt(PREFERENCE_PEN_COLOR, 2);
                        break;
                    case PENCIL:
                        rs = pref.getInt(PREFERENCE_PENCIL_COLOR, 6);
                        break;
                    case BRUSH:
                        rs = pref.getInt(PREFERENCE_BRUSH_COLOR, 8);
                        break;
                    case HIGHLIGHTER:
                        rs = pref.getInt(PREFERENCE_HIGHLITHER_COLOR, 4);
                        break;
                    case WRITER:
                        rs = pref.getInt(PREFERENCE_WRITER_COLOR, 14);
                        break;
                    case ERASER:
                        rs = 14;
                        break;
                    default:
                        break;
                    }
                } else if (key == PenPreferenceKey.PREFERENCE_PEN_BOLDER) {
                    // Every width defaults to 0 when no value has been saved for that tool,
                    // including the eraser.
                    switch (brushType) {
                    case PEN:
                        rs = pref.getInt(PREFERENCE_PEN_BOLDER, 0);
                        break;
                    case PENCIL:
                        rs = pref.getInt(PREFERENCE_PENCIL_BOLDER, 0);
                        break;
                    case BRUSH:
                        rs = pref.getInt(PREFERENCE_BRUSH_BOLDER, 0);
                        break;
                    case HIGHLIGHTER:
                        rs = pref.getInt(PREFERENCE_HIGHLITHER_BOLDER, 0);
                        break;
                    case WRITER:
                        rs = pref.getInt(PREFERENCE_WRITER_BOLDER, 0);
                        break;
                    case ERASER:
                        rs = pref.getInt(PREFERENCE_ERASER_BOLDER, 0);
                        break;
                    default:
                        break;
                    }
                } else if (key == PenPreferenceKey.PREFERENCE_PEN_TYPE) {
                    // Defaults to 1 when no pen type has been saved. brushType plays no part in
                    // this read.
                    rs = pref.getInt(PREFERENCE_LAST_PEN, 1);
                }
            }
        }

        return rs;
    }
    /**
     * check whether the cloud environment setting is enabled.
     * In debug mode, the china props file in /data/local/tmp enables it as well.
     * 
     * @param context context
     * @return isCloudSolutionEnable true if the cloud environment setting is enabled
     */
    public static boolean isCloudEnvEnabled(Context context) {
        // With AppConfig.debugMode on, the mere presence of the props file returns true before the
        // context is checked. A null context can therefore still give true in debug builds.
        boolean isCloudSolutionEnable = false;
        if (AppConfig.debugMode) {
            File f = new File("/data/local/tmp/lucy_china.props");
            if (f != null && f.exists()) {
                isCloudSolutionEnable = true;
                return isCloudSolutionEnable;
            }
        }
        // Otherwise the stored flag decides, defaulting to false when it is absent, when the
        // context is null or when no preference object comes back.
        if (context == null) {
            Logger2.logError("Lucy", "Context is Null");
        } else {
            SharedPreferences pref = context.getSharedPreferences("LucySetting", Context.MODE_PRIVATE);
            if (pref != null) {
                isCloudSolutionEnable = pref.getBoolean(PREFERENCE_ENABLE_CLOUD_SOLUTION_SETTING, false);
            }
        }
        return isCloudSolutionEnable;
    }
    /**
     * Set SolutionType to GDrive or Lucy Private Cloud
     * @param context context
     * @param isEnabled true to use Google Drive
     * @return true if the value has been stored
     */
    public static boolean setUseGDrive(Context context, boolean isEnabled){
        // commit() writes synchronously, unlike the apply() used elsewhere in this class, so the
        // value is on disk before the method returns. Its own boolean result is not used, so rs
        // only shows that a preference object was obtained.
        boolean rs = false;
        if(context==null){
            Logger2.logError("Lucy", "Context is Null");
        }else{
            // Opened with MODE_MULTI_PROCESS, so a reader in another process that opens
            // LucySetting the same way reloads the file and sees this flag.
            SharedPreferences pref = context.getSharedPreferences("LucySetting",
                    Context.MODE_MULTI_PROCESS);
            if (pref != null) {
                pref.edit().putBoolean(PREFERENCE_ENABLE_GDRIVE, isEnabled).commit();
                rs = true;
            }
        }
        return rs;
    }
    
    /**
     * check whether should use GDrive 
     * @param context context
     * @return result true if Google Drive is enabled
     */
    public static boolean isUseGDrive(Context context) {
        // A stored value wins whenever one exists. Only when the key is absent does the method
        // fall back to the debug props file or to NoteUtils.checkGooglePlayAvailable.
        boolean result = false;
        if (context == null) {
            Logger2.logError("Lucy", "Context is Null");
        } else {
            SharedPreferences pref = context.getSharedPreferences("LucySetting",
                    Context.MODE_MULTI_PROCESS);
            if (pref == null) {
                if (AppConfig.debugMode) {
                    Logger2.logDebug("Lucy", "setting prefrence is null");
                }
                // With no preference object, the answer comes straight from
                // NoteUtils.checkGooglePlayAvailable and is not stored.
                result = NoteUtils.checkGooglePlayAvailable(context);
            } else {
                // contains() is checked instead of relying on getBoolean's default, because an
                // absent key must trigger the fallback while a stored false must not.
                if (pref.contains(PREFERENCE_ENABLE_GDRIVE)) {
                    result = pref.getBoolean(PREFERENCE_ENABLE_GDRIVE, false);
                }else{
                    if (AppConfig.debugMode) {
                        File f = new File("/data/local/tmp/lucy_china.props");
                        if (f != null && f.exists()) {
                            result = false;
                            // In debug builds the props file forces false and saves it through
                            // setUseGDrive. Later calls then take the stored-value branch, even
                            // after the file is removed.
                            LucyPreferences.setUseGDrive(context, result);
                            return result;
                        }
                    }
                    // This fallback result is not stored, so it is recomputed on each call until
                    // setUseGDrive, directly or through syncGDrivePreference, writes the key.
                    result = NoteUtils.checkGooglePlayAvailable(context);
                }
            }
        }
        return result;
    }

    /**
     * Copies the account's useGDrive user data back into preferences when a Lucy account exists.
     * It does nothing when there is no account or when the user data is null or empty.
     */
    public static void syncGDrivePreference(Context context) {
        if (context == null) {
            Logger2.logError("Lucy", "Context is Null");
        } else {
            Account account = LucyAccounts.getLucyAccount(context);
            if (account != null) {
                AccountManager umgr = AccountManager.get(context);
                String isGDrive = umgr.getUserData(account, "useGDrive");
                if (!TextUtils.isEmpty(isGDrive)) {
                    // Boolean.parseBoolean treats only a case-insensitive "true" as true, so any
                    // other non-empty text stores false. The stored value overrides whatever the
                    // preferences already held.
                    setUseGDrive(context, Boolean.parseBoolean(isGDrive));
                    if (AppConfig.debugMode) {
                        Logger2.logDebug("Lucy",
                                "Preference is cleared and but Lucy account is existed. putting cloud solution back to prefrence."
                                        + isGDrive);
                    }
                }
            }
        }
    }

    /**
     * Returns true once a preference object was obtained and the write was queued.
     */
    public static boolean setUploadOption(Context context, String value) {
        boolean rs = false;
        if (context == null) {
            Logger2.logError("Lucy", "Context is Null");
        } else {
            SharedPreferences pref = context.getSharedPreferences("LucySetting",
                    Context.MODE_MULTI_PROCESS);
            if (pref != null) {
                // A null value makes the editor remove the key, after which getUploadOption
                // returns the Production default again.
                pref.edit().putString(PREFERENCE_UPLOAD_OPTION, value).apply();
                rs = true;
            }
        }
        return rs;
    }

    public static String getUploadOption(Context context) {
        // Returns an empty string only when the context is null or no preference object comes
        // back. A readable file with no value yields PublishEnvironment.Production.toString().
        String result = "";
        if (context == null) {
            Logger2.logError("Lucy", "Context is Null");
        } else {
            SharedPreferences pref = context.getSharedPreferences("LucySetting",
                    Context.MODE_MULTI_PROCESS);
            if (pref != null) {
                result = pref.getString(PREFERENCE_UPLOAD_OPTION, PublishEnvironment.Production.toString());
            }
        }
        return result;
    }

    public static String getFacebookToken(Context context) {
        // The Facebook token and uid, and the Twitter and Weibo values below, are plain strings in
        // LucySetting opened with MODE_PRIVATE. Each getter returns an empty string when nothing
        // is stored or when preferences cannot be opened.
        String result = "";
        if (context == null) {
            Logger2.logError("Lucy", "Context is Null");
        } else {
            SharedPreferences pref = context.getSharedPreferences("LucySetting",
                    Context.MODE_PRIVATE);
            if (pref != null) {
                result = pref.getString("preference_facebook_token", "");
            }
        }
        return result;
    }

    public static boolean setFacebookToken(Context context, String token) {
        boolean result = false;
        if (context == null) {
            Logger2.logError("Lucy", "Context is Null");
        } else {
            SharedPreferences pref = context.getSharedPreferences("LucySetting",
                    Context.MODE_PRIVATE);
            if (pref != null) {
                // Passing null removes the key, so getFacebookToken then returns an empty string.
                pref.edit().putString("preference_facebook_token", token).apply();
                result = true;
            }
        }
        return result;
    }

    public static String getFacebookUid(Context context) {
        String result = "";
        if (context == null) {
            Logger2.logError("Lucy", "Context is Null");
        } else {
            SharedPreferences pref = context.getSharedPreferences("LucySetting",
                    Context.MODE_PRIVATE);
            if (pref != null) {
                result = pref.getString("preference_facebook_uid", "");
            }
        }
        return result;
    }

    public static boolean setFacebookUid(Context context, String uid) {
        boolean result = false;
        if (context == null) {
            Logger2.logError("Lucy", "Context is Null");
        } else {
            SharedPreferences pref = context.getSharedPreferences("LucySetting",
                    Context.MODE_PRIVATE);
            if (pref != null) {
                // The uid is kept under a separate key from the token, so each must be written and
                // cleared on its own.
                pref.edit().putString("preference_facebook_uid", uid).apply();
                result = true;
            }
        }
        return result;
    }

    /**
     * The four Twitter values are read independently, and nothing here checks that they were saved
     * together. A caller that needs the full set must test each one for emptiness.
     */
    public static String getTwitterKey(Context context) {
        String result = "";
        if (context == null) {
            Logger2.logError("Lucy", "Context is Null");
        } else {
            SharedPreferences pref = context.getSharedPreferences("LucySetting",
                    Context.MODE_PRIVATE);
            if (pref != null) {
                result = pref.getString("preference_twitter_key", "");
            }
        }
        return result;
    }

    public static String getTwitterSecret(Context context) {
        String result = "";
        if (context == null) {
            Logger2.logError("Lucy", "Context is Null");
        } else {
            SharedPreferences pref = context.getSharedPreferences("LucySetting",
                    Context.MODE_PRIVATE);
            if (pref != null) {
                result = pref.getString("preference_twitter_secret", "");
            }
        }
        return result;
    }

    public static String getTwitterToken(Context context) {
        String result = "";
        if (context == null) {
            Logger2.logError("Lucy", "Context is Null");
        } else {
            SharedPreferences pref = context.getSharedPreferences("LucySetting",
                    Context.MODE_PRIVATE);
            if (pref != null) {
                result = pref.getString("preference_twitter_token", "");
            }
        }
        return result;
    }

    public static String getTwitterTokenSecret(Context context) {
        String result = "";
        if (context == null) {
            Logger2.logError("Lucy", "Context is Null");
        } else {
            SharedPreferences pref = context.getSharedPreferences("LucySetting",
                    Context.MODE_PRIVATE);
            if (pref != null) {
                result = pref.getString("preference_twitter_token_secret", "");
            }
        }
        return result;
    }

    /**
     * Each Twitter setter writes a single key, so storing a complete credential set takes four
     * calls. Each returns true once the write is queued.
     */
    public static boolean setTwitterKey(Context context, String key) {
        boolean result = false;
        if (context == null) {
            Logger2.logError("Lucy", "Context is Null");
        } else {
            SharedPreferences pref = context.getSharedPreferences("LucySetting",
                    Context.MODE_PRIVATE);
            if (pref != null) {
                pref.edit().putString("preference_twitter_key", key).apply();
                result = true;
            }
        }
        return result;

    }

    public static boolean setTwitterSecret(Context context, String secret) {
        boolean result = false;
        if (context == null) {
            Logger2.logError("Lucy", "Context is Null");
        } else {
            SharedPreferences pref = context.getSharedPreferences("LucySetting",
                    Context.MODE_PRIVATE);
            if (pref != null) {
                pref.edit().putString("preference_twitter_secret", secret).apply();
                result = true;
            }
        }
        return result;

    }
    
    public static boolean setTwitterToken(Context context, String token) {
        boolean result = false;
        if (context == null) {
            Logger2.logError("Lucy", "Context is Null");
        } else {
            SharedPreferences pref = context.getSharedPreferences("LucySetting",
                    Context.MODE_PRIVATE);
            if (pref != null) {
                pref.edit().putString("preference_twitter_token", token).apply();
                result = true;
            }
        }
        return result;

    }
    
    public static boolean setTwitterTokenSecret(Context context, String secret) {
        boolean result = false;
        if (context == null) {
            Logger2.logError("Lucy", "Context is Null");
        } else {
            SharedPreferences pref = context.getSharedPreferences("LucySetting",
                    Context.MODE_PRIVATE);
            if (pref != null) {
                pref.edit().putString("preference_twitter_token_secret", secret).apply();
                result = true;
            }
        }
        return result;

    }
    
    /**
     * Same storage pattern as the Facebook token, under its own key.
     */
    public static String getWeiboToken(Context context) {
        String result = "";
        if (context == null) {
            Logger2.logError("Lucy", "Context is Null");
        } else {
            SharedPreferences pref = context.getSharedPreferences("LucySetting",
                    Context.MODE_PRIVATE);
            if (pref != null) {
                result = pref.getString("preference_weibo_token", "");
            }
        }
        return result;
    }
    
    public static boolean setWeiboToken(Context context, String token) {
        boolean result = false;
        if (context == null) {
            Logger2.logError("Lucy", "Context is Null");
        } else {
            SharedPreferences pref = context.getSharedPreferences("LucySetting",
                    Context.MODE_PRIVATE);
            if (pref != null) {
                pref.edit().putString("preference_weibo_token", token).apply();
                result = true;
            }
        }
        return result;
    }
    
    /**
     * Stored under PREFERENCE_BLOG_LINK in LucySetting. Returns true once the write is queued.
     */
    public static boolean setBlogLink(Context context, String blog) {
        boolean rs = false;
        if (context == null) {
            Logger2.logError("Lucy", "Context is Null");
        } else {
            SharedPreferences pref = context.getSharedPreferences("LucySetting", Context.MODE_PRIVATE);
            if (pref != null) {
                pref.edit().putString(PREFERENCE_BLOG_LINK, blog).apply();
                rs = true;
            }
        }
        return rs;
    }
    
    /**
     * Stores only whether an account is associated, not its name, in the LucyAccountSetting file.
     */
    public static void setSyncAccountName(Context context, String name) {
        if (context == null) {
            Logger2.logError("Lucy", "Context is Null");
        } else {
            SharedPreferences pref = context.getSharedPreferences("LucyAccountSetting",
                    Context.MODE_PRIVATE);
            if (pref != null) {
                // The debug log prints the name exactly as passed, before the replacement below.
                if (AppConfig.debugMode)
                    Logger2.logDebug("Lucy", "[LucySettings] setAccountName apply with name: " + name);
                // A non-empty name becomes "true". An empty name is stored as is, and a null name
                // makes the editor remove the key, so both read back as "".
                if (!TextUtils.isEmpty(name)) {
                    name = Boolean.toString(true);
                }
                pref.edit().putString("preference_associated_sync_account_name", name).apply();
            }
        }
    }

    public static String getSyncAccountName(Context context) {
        // Yields only "" or "true": an empty or missing value gives "", and anything else ends up
        // as "true". For example, a stored "abc" returns "true" and is rewritten to "true" on
        // disk.
        String name = "";
        if (context == null) {
            Logger2.logError("Lucy", "Context is Null");
        } else {
            SharedPreferences pref = context.getSharedPreferences("LucyAccountSetting",
                    Context.MODE_PRIVATE);
            if (pref == null) {
                if (AppConfig.debugMode)
                    Logger2.logDebug("Lucy", "[LucySettings] getAccountName failed");
                // Returns the empty name early, without writing anything, when no preference
                // object comes back.
                return name;
            } else {
                name = pref.getString("preference_associated_sync_account_name", "");
                if (AppConfig.debugMode)
                    Logger2.logDebug("Lucy", "[LucySettings] getAccountName: " + name);

                /*
                 * Only a fixed value is stored; replace any other non-empty value with it.
                 */
                if (!TextUtils.isEmpty(name) && !name.equals(Boolean.toString(true))) {
                    name = Boolean.toString(true);
                    // The write-back means a value stored in an older format is converted on its
                    // first read. Later reads find "true" directly and skip this branch.
                    setSyncAccountName(context, name);
                }
            }
        }
        return name;
    }
    
    /**
     * Rebuilds the association marker after preferences were wiped. When getSyncAccountName
     * returns empty and LucyAccounts still finds a Lucy account, the account name goes to
     * setSyncAccountName, which stores "true" in its place.
     */
    public static void restoreSyncAccountName(Context context) {
        if (context == null) {
            Logger2.logError("Lucy", "Context is Null");
        } else {
            String name = getSyncAccountName(context);
            if (TextUtils.isEmpty(name)) {
                Account account = LucyAccounts.getLucyAccount(context);
                if (account != null) {
                    if (AppConfig.debugMode)
                        Logger2.logDebug("Lucy",
                                "Preference is cleared and but Scribble account is existed. putting Scribble account name back to prefrence.");
                    setSyncAccountName(context, account.name);
                }
            }
        }
    }
    
    /**
     * Same replacement rule as setSyncAccountName, without the debug log, under a separate key in
     * LucyAccountSetting.
     */
    public static void setHtcAccountName(Context context, String name) {
        if (context == null) {
            Logger2.logError("Lucy", "Context is Null");
        } else {
            SharedPreferences pref = context.getSharedPreferences("LucyAccountSetting",
                    Context.MODE_PRIVATE);
            if (pref != null) {
                if (!TextUtils.isEmpty(name)) {
                    name = Boolean.toString(true);
                }
                pref.edit().putString("preference_associated_htc_account_name", name).apply();
            }
        }
    }

    /**
     * Yields only "" or "true", and rewrites any other non-empty stored text to "true" while
     * reading.
     */
    public static String getHtcAccountName(Context context) {
        String name = "";
        if (context == null) {
            Logger2.logError("Lucy", "Context is Null");
        } else {
            SharedPreferences pref = context.getSharedPreferences("LucyAccountSetting",
                    Context.MODE_PRIVATE);
            if (pref == null) {
                return name;
            } else {
                name = pref.getString("preference_associated_htc_account_name", "");

                /*
                 * Only a fixed value is stored; replace any other non-empty value with it.
                 */
                if (!TextUtils.isEmpty(name) && !name.equals(Boolean.toString(true))) {
                    name = Boolean.toString(true);
                    setHtcAccountName(context, name);
                }
            }
        }
        return name;
    }

    public static void restoreHtcAccountName(Context context) {
        if (context == null) {
            Logger2.logError("Lucy", "Context is Null");
        } else {
            // Uses LucyAccounts.getHtcAccount rather than the Lucy account, so each marker is
            // restored from its own account.
            String name = getHtcAccountName(context);
            if (TextUtils.isEmpty(name)) {
                Account account = LucyAccounts.getHtcAccount(context);
                if (account != null) {
                    if (AppConfig.debugMode)
                        Logger2.logDebug("Lucy",
                                "Preference is cleared and but Htc account is existed. putting Htc account name back to prefrence.");
                    setHtcAccountName(context, account.name);
                }
            }
        }
    }
    
    /**
     * The removing flag and its start time are opened with MODE_MULTI_PROCESS, so another process
     * opening LucySetting the same way reads the latest values.
     */
    public static void setAccountRemoving(Context context, boolean is_removing){
        if(context==null){
            Logger2.logError("Lucy", "Context is Null");
        } else {
            SharedPreferences sp = context.getSharedPreferences("LucySetting",
                    Context.MODE_MULTI_PROCESS);
            if (sp != null) {
                sp.edit().putBoolean("preference_account_is_removing", is_removing).apply();
            }
        }
    }

    public static boolean isAccountRemoving(Context context){
        // Defaults to false when the key is unset or when preferences cannot be opened.
        boolean is_removing = false;
        if(context==null){
            Logger2.logError("Lucy", "Context is Null");
        } else {
            SharedPreferences sp = context.getSharedPreferences("LucySetting",
                    Context.MODE_MULTI_PROCESS);
            if (sp != null) {
                is_removing = sp.getBoolean("preference_account_is_removing", false);
            }
        }
        return is_removing;
    }

    public static void setAccountRemoveStartTime(Context context, long time){
        if(context==null){
            Logger2.logError("Lucy", "Context is Null");
        } else {
            SharedPreferences sp = context.getSharedPreferences("LucySetting",
                    Context.MODE_MULTI_PROCESS);
            if (sp != null) {
                sp.edit().putLong("preference_start_account_remove_time", time).apply();
            }
        }
    }

    public static long getAccountRemoveStartTime(Context context){
        // Falls back to System.currentTimeMillis() when the context is null or no preference
        // object comes back, but to 0 when the file opens and no time was saved. A caller
        // computing now minus this value gets about 0 ms in the first case and the whole epoch
        // time in the second.
        long time = 0;
        if(context==null){
            Logger2.logError("Lucy", "Context is Null");
            time = System.currentTimeMillis();
        } else {
            SharedPreferences sp = context.getSharedPreferences("LucySetting",
                    Context.MODE_MULTI_PROCESS);
            if (sp != null) {
                time = sp.getLong("preference_start_account_remove_time", 0);
            }else{
                time = System.currentTimeMillis();
            }
        }
        return time;
    }
    
    /**
     * Opened with MODE_PRIVATE, unlike the multi-process keys around it.
     */
    public static void setHasUnsyncNote(Context context, boolean hasUnsyncNote) {
        if (context == null) {
            Logger2.logError("Lucy", "Context is Null");
        } else {
            SharedPreferences pref = context.getSharedPreferences("LucySetting",
                    Context.MODE_PRIVATE);
            if (pref != null) {
                pref.edit().putBoolean("preference_has_unsync_note", hasUnsyncNote).apply();
            }
        }
    }

    public static boolean hasUnsyncNote(Context context) {
        // Defaults to false when the key is unset or when preferences cannot be opened.
        boolean hasUnsyncNote = false;
        if (context == null) {
            Logger2.logError("Lucy", "Context is Null");
        } else {
            SharedPreferences pref = context.getSharedPreferences("LucySetting",
                    Context.MODE_PRIVATE);
            if (pref != null) {
                hasUnsyncNote = pref.getBoolean("preference_has_unsync_note", false);
            }
        }
        return hasUnsyncNote;
    }
    /**
     * The publish index db, site id and site link are three separate strings in LucySetting opened
     * with MODE_MULTI_PROCESS. Each getter returns an empty string when its key is unset.
     */
    public static void setPublishIndexDb(Context context, String indexdb) {
        if (context == null) {
            Logger2.logError("Lucy", "Context is Null");
        } else {
            SharedPreferences sp = context.getSharedPreferences("LucySetting",
                    Context.MODE_MULTI_PROCESS);
            if (sp != null) {
                sp.edit().putString("preference_publish_indexdb", indexdb).apply();
            }
        }
    }

    public static String getPublishIndexDb(Context context) {
        // Returns "" for a null context, a missing preference object or an unset key alike.
        String indexDB = "";
        if (context == null) {
            Logger2.logError("Lucy", "Context is Null");
        } else {
            SharedPreferences sp = context.getSharedPreferences("LucySetting",
                    Context.MODE_MULTI_PROCESS);
            if (sp != null) {
                indexDB = sp.getString("preference_publish_indexdb", "");
            }
        }
        return indexDB;
    }
    
    public static void setPublishSiteId(Context context, String siteId) {
        if (context == null) {
            Logger2.logError("Lucy", "Context is Null");
        } else {
            SharedPreferences sp = context.getSharedPreferences("LucySetting",
                    Context.MODE_MULTI_PROCESS);
            if (sp != null) {
                sp.edit().putString("preference_publish_site_id", siteId).apply();
            }
        }
    }
    
    public static String getPublishSiteId(Context context) {
        String siteID = "";
        if (context == null) {
            Logger2.logError("Lucy", "Context is Null");
        } else {
            SharedPreferences sp = context.getSharedPreferences("LucySetting",
                    Context.MODE_MULTI_PROCESS);
            if (sp != null) {
                siteID = sp.getString("preference_publish_site_id", "");
            }
        }
        return siteID;
    }
    
    /**
     * Like the other publish setters, it reports nothing back, so a caller cannot tell whether the
     * write was queued.
     */
    public static void setPublishSiteLink(Context context, String link) {
        if (context == null) {
            Logger2.logError("Lucy", "Context is Null");
        } else {
            SharedPreferences sp = context.getSharedPreferences("LucySetting",
                    Context.MODE_MULTI_PROCESS);
            if (sp != null) {
                sp.edit().putString("preference_publish_site_link", link).apply();
            }
        }
    }

    public static String getPublishSiteLink(Context context) {
        String link = "";
        if (context == null) {
            Logger2.logError("Lucy", "Context is Null");
        } else {
            SharedPreferences sp = context.getSharedPreferences("LucySetting",
                    Context.MODE_MULTI_PROCESS);
            if (sp != null) {
                link = sp.getString("preference_publish_site_link", "");
            }
        }
        return link;
    }

    /**
     * The authorization goes to the Lucy account's password through AccountManager, and only when
     * that account exists. The preference key is then set to an empty string, so the value itself
     * is never kept in the preferences.
     */
    public static void setAccountAuthorization(Context context, String authorization) {
        AccountManager am = AccountManager.get(context);
        Account lucyAccount = LucyAccounts.getLucyAccount(context);
        if (am != null && lucyAccount != null) {
            am.setPassword(lucyAccount, authorization);
        }

        // This step runs whether or not the account write happened, so it always leaves the
        // preference key blank when preferences open.
        if (context == null) {
            Logger2.logError("Lucy", "Context is Null");
        } else {
            SharedPreferences sp = context.getSharedPreferences("LucySetting",
                    Context.MODE_MULTI_PROCESS);
            if (sp != null) {
                sp.edit().putString("preference_account_authorization", "").apply();
            }
        }
    }

    /**
     * Looks first at the account password and then at the preference key, treating a preference
     * value as a leftover to move into the account.
     */
    public static String getAccountAuthorization(Context context) {
        String authorization = "";
        AccountManager am = AccountManager.get(context);
        Account lucyAccount = LucyAccounts.getLucyAccount(context);
        if (am != null && lucyAccount != null) {
            authorization = am.getPassword(lucyAccount);
        }

        // When the account holds a value, the preference copy is blanked and the account value is
        // returned, so the account takes precedence over anything left in the preferences.
        if (!TextUtils.isEmpty(authorization)) {
            if (context != null) {
                SharedPreferences sp = context.getSharedPreferences("LucySetting",
                        Context.MODE_MULTI_PROCESS);
                if (sp != null) {
                    sp.edit().putString("preference_account_authorization", "").apply();
                }
            }
            return authorization;
        }
        if (context == null) {
            Logger2.logError("Lucy", "Context is Null");
        } else {
            SharedPreferences sp = context.getSharedPreferences("LucySetting",
                    Context.MODE_MULTI_PROCESS);
            if (sp != null) {
                authorization = sp.getString("preference_account_authorization", "");
            } else {
                // Returns the empty string when no preference object comes back.
                return authorization;
            }

            // move a value left in the preferences over to the account
            if (!TextUtils.isEmpty(authorization)) {
                // setAccountAuthorization writes the value as the account password and blanks the
                // key, so the next call finds it through the account path. For example, with an
                // empty account password and "x" in the preference, this call returns "x", stores
                // it in the account and clears the key.
                setAccountAuthorization(context, authorization);
            }
        }
        return authorization;
    }
    /**
     * Reset all shared preferences
     * @param context context
     */
    public static void resetPreferences(Context context){
        // Clears the LucySetting, LucyLang, IMPORT_NOTE and lucy_clound_share files, then calls
        // LucyAccountSettings.restLucySyncsettingPreference.
        if (context == null) {
            Logger2.logError("Lucy", "Context is Null");
        }else{
            SharedPreferences pref = context.getSharedPreferences("LucySetting",
                    Context.MODE_PRIVATE);
            // Clearing LucySetting drops the pen settings, last notebook and note, GDrive choice,
            // social tokens, publish values and removal flags together. The GDrive choice can be
            // rebuilt with syncGDrivePreference.
            pref.edit().clear().apply();
            pref = context.getSharedPreferences("LucyLang",
                    Context.MODE_PRIVATE);
            pref.edit().clear().apply();
            pref = context.getSharedPreferences("IMPORT_NOTE",
                    Context.MODE_PRIVATE);
            pref.edit().clear().apply();
            pref = context.getSharedPreferences("lucy_clound_share",
                    Context.MODE_PRIVATE);
            pref.edit().clear().apply();
            // The account-name markers sit in LucyAccountSetting, which this method does not open
            // itself. restoreSyncAccountName and restoreHtcAccountName rebuild them from the
            // accounts.
            LucyAccountSettings.restLucySyncsettingPreference(context);
        }
    }

    /**
     * Only changes the in-memory flag, which reverts to true in a new process.
     */
    public static void enable() {
        enabled = true;
    }
    public static void disable() {
        enabled = false;
    }
    /**
     * The context argument is ignored, and the result comes only from the static flag.
     */
    public static boolean isEnabled(Context context) {
        return enabled;
    }

    /**
     * The context is dereferenced at once to load the title string, so it must be non-null.
     * onNegativeClick is not final and is only passed to the listener.
     */
    public static void showOpenScribbleDialog(final Context context, final Runnable onPositiveClick, 
            Runnable onNegativeClick) {
        // The ShareData carries only the dialog title taken from resources.
        ShareData data = new ShareData(context.getString(R.string.dialog_title_open_scribble));
        new AlertDialogBuilder(context);
        // A UserAgreeListener wraps both runnables, and DialogUtil.showDialog shows the dialog
        // using it and the title data.
        DialogUtil.showDialog(context, new UserAgreeListener(onPositiveClick, onNegativeClick), data);
    }
   
}
