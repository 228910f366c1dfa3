/*
 * Shows a share chooser for a note export and reports the user's choice back through local
 * broadcasts. onCreate reads the share type and a time tag from the starting intent, builds the
 * matching share intent, and starts the chooser for result, using the share type as the request
 * code. onActivityResult then broadcasts either an OK intent carrying the chosen intent or a
 * cancel intent, each with the same time tag, and finishes. A change of locale or font scale
 * closes the chooser and cancels. Theme listeners and two receivers registered in onCreate are
 * released in onDestroy.
 */
package com.htc.lucy.exporter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.htc.config.util.ConfigChangeHelper;
import com.htc.lib1.cc.app.HtcShareActivity;
import com.htc.lib1.cc.theme.ThemeChangeListener;
import com.htc.lib1.cc.theme.ThemeColorResolver;
import com.htc.lucy.util.AppConfig;
import com.htc.lucy.util.Logger2;
import com.htc.lucy.util.NoteUtils;

import java.util.Locale;

public class NoteExporterActivity extends Activity {
    private Locale locale = null;
    /**
     * initialFontScale keeps the scale seen in onCreate. fontScale follows the latest
     * configuration and is what onResume compares against.
     */
    private float initialFontScale = 0.0f;
    private float fontScale = 0.0f;
    private IntentFilter actionFilter = null;
    private IntentFilter fontFilter = null;
    private int shareType;
    /**
     * The time tag is echoed unchanged in both the OK and the cancel broadcast. It is -1 when the
     * extra is absent.
     */
    private long shareTimeTag;

    ThemeChangeListener shareCallback = new DialogResultListener(this);

    BroadcastReceiver exporterReceiver = new ExporterActionReceiver(this);

    BroadcastReceiver fontChangeReceiver = new FontStyleReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ConfigChangeHelper.applyConfiguration(this);
        fontScale = this.initialFontScale = this.getResources().getConfiguration().fontScale;
        locale = this.getResources().getConfiguration().locale;
        // One listener is registered for theme categories 1 and 0, and onDestroy unregisters both.
        ThemeColorResolver.registerListener(this, 1, shareCallback);
        ThemeColorResolver.registerListener(this, 0, shareCallback);

        if (getIntent() != null) {
            Bundle args = getIntent().getExtras();
            if (args != null) {
                // With no extras, shareType stays 0, which reaches the default case and cancels at
                // once.
                shareType = args.getInt("HTC_SHARE_TYPE");
                shareTimeTag = args.getLong("NOTE_SHARE_VIA_TIME_TAG", -1);
            }
        }

        Intent shareIntent = null;

        /* Determine which type of intent to create and create it */
        switch(shareType) {
        // as an export format, built from the exported file path and subject
        case 40:
            // Reaching case 40 means shareType was read from extras, so args is non-null here.
            Bundle args = getIntent().getExtras();
            shareIntent = NoteUtils.createExportIntent(this,
                    args.getString("export_file_path"),
                    args.getString(Intent.EXTRA_SUBJECT));
            break;

        case 41:
            // as a stream of images
            shareIntent = NoteUtils.createShareImagesIntent();
            break;

        case 42:
            // as a single text entry
            shareIntent = NoteUtils.createShareTextIntent();
            break;

        default:
            // default to null
            break;
        }

        if (shareIntent != null) {
            Intent[] intents = new Intent[] { shareIntent };

            String[] skipList;
            
            // The export type blocks one package more than the image and text types: the platform
            // NFC package.
            if (shareType == 40) {
                skipList = new String[] {
                    "com.htc.lucy",
                    "com.htc.commoncontrol.demo",
                    "com.android.nfc"};
            } else {
                skipList = new String[] {
                    "com.htc.lucy",
                    "com.htc.commoncontrol.demo"};
            }
            
            Intent intent = new Intent(this, HtcShareActivity.class);
            intent.putExtra("EXTRA_INTENT_LIST", intents);
            intent.putExtra("EXTRA_THEME_CATEGORY", 0);
            intent.putExtra("EXTRA_BLOCKED_PACKAGE_LIST", skipList);
            // shareType doubles as the request code, which onActivityResult and restartShare both
            // rely on.
            HtcShareActivity.startForResult(intent, shareType, this);
        } else {
            // no intent constructed so just cancel everything
            cancelShare();
        }

        // The null checks on the filter fields pair each registration with the single unregister
        // in onDestroy, which clears the field again.
        if (this.actionFilter == null) {
            this.actionFilter = new IntentFilter(ConfigChangeHelper.CHANGE_ACTION);
            this.actionFilter.addCategory(ConfigChangeHelper.CHANGE_CATEGORY);
            this.registerReceiver(exporterReceiver, this.actionFilter, "com.htc.permission.APP_DEFAULT", null);
        }

        if (this.fontFilter == null) {
            this.fontFilter = new IntentFilter("com.htc.intent.action.FONT_STYLE_CHANGED");
            this.registerReceiver(this.fontChangeReceiver, this.fontFilter, "com.htc.permission.APP_PLATFORM", null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ConfigChangeHelper.isFontScaleChanged(this, this.fontScale)) {
            if (AppConfig.debugMode) {
                Logger2.logDebug("Lucy", "NoteExporterActivity, Fontscale Changed");
            }
            // The refresh is posted rather than run inline, so it runs after onResume has
            // returned.
            new Handler().post(new ActivityRefreshTask(this));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ConfigChangeHelper.applyConfiguration(this);
        this.fontScale = this.getResources().getConfiguration().fontScale;
        // The scale is compared with the value from onCreate, not the previous one. For example,
        // 1.0 at start and 1.15 now restarts the share.
        if (!newConfig.locale.equals(this.locale) || this.getResources().getConfiguration().fontScale != this.initialFontScale) {
            this.restartShare();
        }
        ThemeColorResolver.updateConfiguration(this);
    }

    /**
     * Finish the running share activity and cancel the current share
     * @see #cancelShare()
     */
    protected void restartShare() {
        /* Cancel current sharing activity */
        this.finishActivity(this.shareType);
        // cancelShare then broadcasts the cancel and finishes this activity, unless it is already
        // finishing.
        this.cancelShare();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes 40, 41 and 42 are handled; any other code is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 42:
            case 41:
            case 40:
                // An OK result that carries no data is treated like a cancel.
                if (data == null) {
                    this.cancelShare();
                } else {
                    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
                    Intent retIntent = new Intent("com.htc.intent.action.lucy_ACTION_BACKTO_NOTE_EXPORTER_OK");
                    Bundle bundle = new Bundle();
                    bundle.putInt("HTC_SHARE_TYPE", shareType);
                    bundle.putLong("NOTE_SHARE_VIA_TIME_TAG", shareTimeTag);
                    // The chosen intent travels as a Parcelable under notesExporterIntent, beside
                    // the share type and time tag.
                    bundle.putParcelable("notesExporterIntent", data);
                    retIntent.putExtras(bundle);
                    broadcastManager.sendBroadcast(retIntent);
                    this.finish();
                }
                break;
            }
        } else {
            // Any result other than OK for these request codes cancels.
            switch (requestCode) {
            case 42:
            case 41:
            case 40:
                this.cancelShare();
                break;
            }
        }
    }

    protected void cancelShare() {
        // After finish() has been called, isFinishing is true, so later calls send no second
        // cancel broadcast.
        boolean isFinishing = this.isFinishing();
        if (isFinishing) {
            if (AppConfig.debugMode) {
                Logger2.logDebug("Lucy", "cancelShareAction: isFinishing");
            }
        } else {
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
            Intent intent = new Intent("com.htc.intent.action.lucy_ACTION_BACKTO_NOTE_EXPORTER_CANCEL");
            Bundle bundle = new Bundle();
            bundle.putLong("NOTE_SHARE_VIA_TIME_TAG", shareTimeTag);
            intent.putExtras(bundle);
            broadcastManager.sendBroadcast(intent);
            this.finish();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        ThemeColorResolver.unregisterListener(1, shareCallback);
        ThemeColorResolver.unregisterListener(0, shareCallback);
        if (this.actionFilter != null) {
            this.actionFilter = null;
            this.unregisterReceiver(this.exporterReceiver);
        }
        if (this.fontFilter != null) {
            this.fontFilter = null;
            this.unregisterReceiver(this.fontChangeReceiver);
        }
    }
}
