/*
 * Shows a grid of note templates and returns the user's choice to the calling activity as a
 * result. onCreate checks permissions, builds the action bar and grid, and fills the grid from
 * TemplateAdapter using the launching intent's filter. It then starts watching external storage
 * and theme changes. Each helper in this package holds this activity and calls back into it:
 * GridItemClickListener returns the pick, StorageReceiver toggles the storage warning, and
 * ThemeChangeListener sets mIsThemeCahnged for onResume. Every exit sets a result first: RESULT_OK
 * for a pick, RESULT_FIRST_USER for back, and RESULT_CANCELED with configChange=1 after a locale,
 * font or theme change.
 */
package com.htc.lucy.template;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Surface;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;

import com.htc.config.util.ConfigChangeHelper;
import com.htc.lib1.cc.theme.ThemeColorResolver;
import com.htc.lib1.cc.theme.ThemeChangeObserver;
import com.htc.lib1.cc.widget.HtcEmptyView;
import com.htc.lib1.cc.widget.HtcGridView;
import com.htc.lib1.cc.widget.HtcOverlapLayout;
import com.htc.lib1.cc.widget.j;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lucy.LucyApplication;
import com.htc.lucy.R;
import com.htc.lucy.setting.LucyPreferences;
import com.htc.lucy.util.AppConfig;
import com.htc.lucy.util.Logger2;
import com.htc.lucy.util.NoteUtils;

import java.util.Locale;

public class BackgroundActivity extends Activity {
	TemplateAdapter mAdapter;
	HtcGridView mGridview;
	ActionBarExt mActionBar = null;
	final String TAG = "Lucy";
	/**
	 * Baseline locale and font scale, captured at the end of onCreate; onConfigurationChanged
	 * compares against them to decide whether to close.
	 */
	private Locale mConfigLocale = null;
	private float mConfigFontScale = 0;
	HtcEmptyView mWarningView = null;
	ViewStub mWarningLayout = null;
	IntentFilter mStorageFilter = null;
	/**
	 * Refreshed on every configuration change and passed to the font-scale check in onResume,
	 * unlike mConfigFontScale, which keeps the onCreate value.
	 */
	private float mFontScale = 0;

	/**
	 * Set by ThemeChangeListener, read in onResume, and cleared by ConfigChangeRunnable just
	 * before it finishes the activity.
	 */
	boolean mIsThemeCahnged = false;

	// Register listener to monitor status of external storage
	private BroadcastReceiver mStorageListener = new StorageReceiver(this);

	// Monitor HTC theme change and we regard this as font change
	ThemeChangeObserver mThemeChangeObserver = new ThemeChangeListener(this);

	j mTitleText;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ConfigChangeHelper.b(this);

		mFontScale = getResources().getConfiguration().fontScale;

		// only back to note list when locale or font scale change
		if (!newConfig.locale.equals(mConfigLocale)
				|| getResources().getConfiguration().fontScale != mConfigFontScale) {
			// A changed locale or font scale ends the picker with RESULT_CANCELED and
			// configChange=1, the same result ConfigChangeRunnable sends; otherwise only the
			// column count is recomputed.
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("configChange", 1);
			intent.putExtras(bundle);
			setResult(Activity.RESULT_CANCELED, intent);
			this.finish();
		} else if (mGridview != null) {
			// Rotation 0 or 180 counts as portrait and 90 or 270 as landscape; each gets its
			// column count from an integer resource.
			int ori = getWindowManager().getDefaultDisplay().getRotation();
			if (ori == Surface.ROTATION_0 || ori == Surface.ROTATION_180) { // portrait
																			// or
																			// reverse
																			// portrait
				mGridview.setNumColumns(getResources().getInteger(
						R.integer.template_picker_gridview_column_num_portrait));
			} else {
				mGridview.setNumColumns(getResources().getInteger(
						R.integer.template_picker_gridview_column_num_landscape));
			}
		}

		// Runs on both branches, even after finish() above.
		updateThemeBackground(newConfig);
	}

	@Override
	public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
		super.onMultiWindowModeChanged(isInMultiWindowMode);
		// Uses the current configuration, because this callback only reports the multi-window
		// flag.
		updateThemeBackground(getResources().getConfiguration());
	}

	private void updateThemeBackground(Configuration newConfig) {
		ThemeColorResolver.a(this);
		NoteUtils.updateStatusBarBackground(getWindow(), newConfig.orientation);
		if (mActionBar != null) {
			mActionBar.a(NoteUtils.getActivityBackground(this, newConfig.orientation));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this has to stay ahead of
		// the layout.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		// Without all three permissions the activity closes before any view, adapter or receiver
		// exists, so mGridview and mStorageFilter stay null.
		if(!NoteUtils.hasPermissions(this, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CALENDAR})){
			finish();
			return;
		}
		// A CANCEL_ANIMATION extra, whatever its value, suppresses the enter transition.
		if (getIntent().getExtras().containsKey("CANCEL_ANIMATION"))
			this.overridePendingTransition(0, 0);
		ConfigChangeHelper.b(this);
		mFontScale = getResources().getConfiguration().fontScale;

		ThemeColorResolver.a(this, 0);
		NoteUtils.setupStatusBar(getWindow());

		initActionBar();

		int mThemeColorLevel = 0;

		ThemeColorResolver.a(this, mThemeColorLevel,
				new ThemeFileCallback(this));

		setContentView(R.layout.common_background_main);

		HtcOverlapLayout overlapLayout = (HtcOverlapLayout) this
				.findViewById(R.id.linearlayout_background_selection);
		overlapLayout.a(true);
		overlapLayout.setInsetStatusBar(true);

		mGridview = (HtcGridView) this.findViewById(R.id.gridview_background);
		// Same rotation-to-column mapping as in onConfigurationChanged.
		int ori = getWindowManager().getDefaultDisplay().getRotation();
		if (ori == Surface.ROTATION_0 || ori == Surface.ROTATION_180) { // portrait
																		// or
																		// reverse
																		// portrait
			mGridview.setNumColumns(getResources().getInteger(
					R.integer.template_picker_gridview_column_num_portrait));
		} else {
			mGridview.setNumColumns(getResources().getInteger(
					R.integer.template_picker_gridview_column_num_landscape));
		}

		mGridview.setMode(1);

		Intent intent = getIntent();

		GridItemClickListener act = new GridItemClickListener(this, intent);
		mGridview.setOnItemClickListener(act);

		// A null intent gives the filter "*", which TemplateRepository treats as all templates.
		mAdapter = new TemplateAdapter(BackgroundActivity.this,
				intent == null ? "*" : intent.getStringExtra("filter"));
		mGridview.setAdapter(mAdapter);

		// Checks the storage state once now; the receiver registered next handles later changes.
		showNoStorageWarningByState();
		initStorageListener();

		// Registers for types 1 and 0, matching the two removals in onDestroy and the two types
		// ThemeChangeListener reacts to.
		ThemeColorResolver.a(this, 1, mThemeChangeObserver);
		ThemeColorResolver.a(this, 0, mThemeChangeObserver);

		mConfigLocale = getResources().getConfiguration().locale;
		mConfigFontScale = getResources().getConfiguration().fontScale;

		// When enabled, shows the scribble dialog with a runnable that goes through onBackPressed,
		// so that path ends with RESULT_FIRST_USER.
		if (LucyPreferences.isEnabled(this))
			LucyPreferences.showOpenScribbleDialog(this, null, new BackPressRunnable(this));

	}

	@Override
	protected void onDestroy() {
		// mStorageFilter is set only by initStorageListener, so the receiver is unregistered only
		// if it was registered; an early permission exit leaves it null.
		if (mStorageFilter != null) {
			unregisterReceiver(mStorageListener);
		}
		super.onDestroy();

		ThemeColorResolver.a(1, mThemeChangeObserver);
		ThemeColorResolver.a(0, mThemeChangeObserver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LucyApplication.enableDebugging();
		// A font-scale change reported by the helper, or a theme change flagged while away, closes
		// the picker. The Handler queues the close on this thread, so it runs after onResume
		// returns.
		if (ConfigChangeHelper.a(this, mFontScale) || mIsThemeCahnged) {
			if (AppConfig.debugMode)
				Logger2.logDebug(TAG,
						"BackgroundActivity, Fontscale Changed or Theme Changed");
			Handler handler = new Handler();
			handler.post(new ConfigChangeRunnable(this));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		LucyApplication.disableDebugging();
	}

	private void initStorageListener() {
		mStorageFilter = new IntentFilter();
		mStorageFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		mStorageFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		mStorageFilter.addAction(Intent.ACTION_MEDIA_SHARED);
		mStorageFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTABLE);
		mStorageFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Media broadcasts carry a file: URI, and a filter with no data scheme does not match
		// intents that carry data.
		mStorageFilter.addDataScheme(ContentResolver.SCHEME_FILE);
		// Only broadcasters holding the named permission are delivered to mStorageListener.
		registerReceiver(mStorageListener, mStorageFilter,
				"com.htc.permission.APP_DEFAULT", null);
	}

	private void initActionBar() {
		this.mActionBar = new ActionBarExt(this.getWindow(), this.getActionBar());
		this.mTitleText = new j(this);
		this.setActionBarTitle();
		this.mActionBar.b().c(mTitleText);
		this.mActionBar.a(NoteUtils.getActivityBackground(this, this.getResources()
				.getConfiguration().orientation));
	}

	private void setActionBarTitle() {
		this.mTitleText.setPrimaryText(this.getResources().getString(
				R.string.background_title));
	}

	private void showNoStorageWarningByState() {
		String root = Environment.getExternalStorageState();
		// Removed, unmounted, bad-removal and unmountable states show the insert hint, and shared
		// shows the busy text; any other state leaves the grid as it is.
		boolean unavailable = (root.equals(Environment.MEDIA_REMOVED)
				|| root.equals(Environment.MEDIA_UNMOUNTED)
				|| root.equals(Environment.MEDIA_BAD_REMOVAL) || root
					.equals(Environment.MEDIA_UNMOUNTABLE));
		if (unavailable) {
			if (AppConfig.debugMode)
				Logger2.logDebug(TAG, "[" + "BackgroundActivity"
						+ "] Storage is unmounted.");
			showNoStorageMessage(this.getResources().getString(
					R.string.insert_sdcard_hint));
		} else if (root.equals(Environment.MEDIA_SHARED)) {
			if (AppConfig.debugMode)
				Logger2.logDebug(TAG, "[" + "BackgroundActivity"
						+ "] Storage is share.");
			showNoStorageMessage(this.getResources().getString(
					R.string.storage_busy));
		}
	}

	/**
	 * Called from here and from StorageReceiver. It inflates the stub only on first use, because a
	 * ViewStub can be inflated just once, then swaps the grid for the warning.
	 */
	final void showNoStorageMessage(String message) {
		if (mWarningView == null) {
			mWarningLayout = (ViewStub) this
					.findViewById(R.id.viewstub_notes_warning_text);
			mWarningView = (HtcEmptyView) mWarningLayout.inflate();
		}
		// make self invisible and show explicit warning message
		mGridview.setVisibility(View.GONE);
		mWarningView.setText(message);
		mWarningView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		// Set before super, because super.onBackPressed finishes the activity and the result must
		// already be in place.
		setResult(RESULT_FIRST_USER);
		super.onBackPressed();
	}

	/**
	 * Does nothing until the warning has been shown once, since the grid is still visible until
	 * then.
	 */
	final void hideNoStorageMessage() {
		if (mWarningView != null) {
			mGridview.setVisibility(View.VISIBLE);
			mWarningView.setVisibility(View.GONE);
		}
	}
}
