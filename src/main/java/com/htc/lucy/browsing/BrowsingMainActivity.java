/*
 * Hosts the note browsing screen. onCreate reads the launching intent's action and places one of
 * three fragments in the content view: a NotePickerTab, a single BrowsingNotesTab, or the tabbed
 * BrowsingFragment. It also builds the action bar pieces those fragments fetch through its
 * getters, and requests storage permissions. Fragments register ids through TabCallback so that a
 * change in one tab marks the other registered tabs stale, and they report their current tab for
 * onSaveInstanceState. popUpRemoveAccountDialog shows a non-cancelable progress dialog and posts a
 * timer 100 ms out, and SyncServiceConnection reposts that timer after querying the sync service.
 */
package com.htc.lucy.browsing;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.Window;

import com.htc.lucy.LucyApplication;
import com.htc.lucy.R;
import com.htc.lucy.setting.LucyPreferences;
import com.htc.lucy.sync.SyncService;
import com.htc.lucy.util.AppConfig;
import com.htc.lucy.util.Logger2;
import com.htc.lucy.util.NoteUtils;
import com.htc.lucy.util.StorageUtils;

import java.util.HashMap;
import java.util.Map;

public class BrowsingMainActivity extends Activity implements ActionBarSearchProvider, TabSaver,TabCallback{
	/**
	 * True between onMenuOpened and onPanelClosed for the action bar feature only; other panel
	 * features leave it unchanged.
	 */
	boolean isMenuOpen = false;
	private static final String TAG = "Lucy";
	/**
	 * Font scale seen at the last onCreate or onConfigurationChanged; onResume passes it to
	 * ConfigChangeHelper.a for its recreate check.
	 */
	private float mHtcFontScale;
	/**
	 * Read by onResume to force a recreate; nothing in this class sets it, and it is
	 * package-visible so other classes in the package can.
	 */
	boolean mIsThemeCahnged;
	com.htc.lib1.cc.widget.ActionBarExt mActionBarExt = null;
	private com.htc.lib1.cc.widget.d actionBarcontainer = null;
	private com.htc.lucy.util.TitleEditText NoteTitleAutoCompleteTextView = null;
	private com.htc.lib1.cc.widget.j titleText = null;
	private com.htc.lib1.cc.widget.p actionBarSearch = null;
    private String mAction = null;
    /**
     * Maps each tab's key to the container view id it registered; the first id registered for a
     * key stays until that key is unregistered.
     */
    private HashMap<String, Integer> mFragmentIds = new HashMap<String, Integer>(3);
    private BackKeyListener mOnKeyPressListener;
	/**
	 * Null until setShowMeFlag is called, so callers of getShowMeFlag must handle null.
	 */
	Boolean bHasShowMe;
	private BroadcastReceiver mPackageInstallReceiver;
    /**
     * Bundle key under which onSaveInstanceState stores mCurrentTab.
     */
    public static final String  CURRENT_TAB_KEY = "LUCY_CURRENT_TAB_KEY";
    private String mCurrentTab = null;
	

	/**
	 * Divided by 200 in resetTimer, giving a 20000 / 200 = 100 ms delay for each timer post.
	 */
	private final long LOGOUT_LIMITIED_TIME = 20000;
	/**
	 * Created when the activity is constructed, normally on the main thread, so the timer runnable
	 * runs on that thread's looper.
	 */
	private final Handler timerHandler = new Handler();
	com.htc.lib1.cc.app.ProgressDialog mRemovingAccountDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content is added, so this comes before the
		// fragment transactions below.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		com.htc.config.util.ConfigChangeHelper.b(this);
		mHtcFontScale = getResources().getConfiguration().fontScale;
		com.htc.lib1.cc.theme.ThemeColorResolver.a(this, 0);
		NoteUtils.setupStatusBar(getWindow());
		
		// Read before initActionBar, which branches on mAction; an intent without an action takes
		// the default BrowsingFragment branch.
		mAction = getIntent().getAction();

		//ActionBar
		initActionBar();
		
		//load theme background resource
		com.htc.lib1.cc.theme.ThemeColorResolver.a(this, 0, new ThemeFileCallback(this));
	
		// Picker action replaces whatever is in the content view with a NotePickerTab; when
		// LucyPreferences.isEnabled holds, a dialog is shown with a FinishActivityRunnable for
		// this activity.
		if(mAction != null && mAction.equals("com.htc.lucy.NOTE_PICKER")){
			getFragmentManager().beginTransaction().replace(android.R.id.content, new NotePickerTab()).commit();
			if(LucyPreferences.isEnabled(this)){
				LucyPreferences.showOpenScribbleDialog(this, null, new FinishActivityRunnable(this));
			}
		
		}else if (mAction != null && mAction.equals("com.htc.lucy.SINGLE_NOTE_PAGE")) {
			//Replace Fragment form "BrowsingFragment" to "BrowsingNotesTab". The action is for single landing page.
			BrowsingNotesTab fragment = new BrowsingNotesTab();
			// Passes the saved state bundle as the fragment's arguments; on a first launch that
			// bundle is null.
			fragment.setArguments(savedInstanceState);
			getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
		
			if(LucyPreferences.isEnabled(this)){
				LucyPreferences.showOpenScribbleDialog(this, null, new ActivityFinishRunnable(this));
			}
		
		}else{
			FragmentManager fm = getFragmentManager();
	        // After a recreate the FragmentManager restores the BrowsingFragment itself, so a new
	        // one is added only when none is found; otherwise two would stack in the content view.
	        BrowsingFragment fragment = (BrowsingFragment)fm.findFragmentById(android.R.id.content);
	        if(fragment == null){
	        	FragmentTransaction transaction = fm.beginTransaction();
				BrowsingFragment pager = new BrowsingFragment();
				transaction.add(android.R.id.content, pager, "Pager");
				transaction.commit();
	        }
		}
		// The same observer is passed with 1 and then 0 here; onDestroy passes it again with the
		// same two values.
		com.htc.lib1.cc.theme.ThemeColorResolver.a(this, 1, mThemeChangeObserver);
		com.htc.lib1.cc.theme.ThemeColorResolver.a(this, 0, mThemeChangeObserver);

		registerPackageInstallListener();
		// Index 0 is read and index 1 is write; onRequestPermissionsResult relies on this order
		// when it reads grantResults.
		String[] perms = {
				      "android.permission.READ_EXTERNAL_STORAGE",
				      "android.permission.WRITE_EXTERNAL_STORAGE"
				    };
		// When a rationale is due, a dialog is shown first and its click listener receives the
		// array; otherwise the request goes out directly with code 200, the code
		// onRequestPermissionsResult handles.
		if(!NoteUtils.hasPermissions(this, perms)){
			if(NoteUtils.shouldShowPermissionRationale(this, perms)){
				NoteUtils.showSinglePermissionDialog(this, "android.permission.READ_EXTERNAL_STORAGE", new PermissionRequestClickListener(this, perms));
			}else{
				NoteUtils.requestPermissions(this, perms, 200);
			}

		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		 LucyApplication.enableDebugging();
		// recreate when the font scale or the theme has changed
		if(com.htc.config.util.ConfigChangeHelper.a(this, mHtcFontScale) || mIsThemeCahnged) {
	        // Posted rather than run inline so the recreate happens after onResume returns.
	        new Handler().post(new RecreateActivityRunnable(this));
	    }
		StorageUtils.checkStorage(this, false,true);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		LucyApplication.disableDebugging();
	}
	
	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Refreshes the stored font scale that onResume later passes to ConfigChangeHelper.a, then
		// reapplies the orientation-dependent backgrounds.
		com.htc.config.util.ConfigChangeHelper.b(this);
		mHtcFontScale = getResources().getConfiguration().fontScale;
		updateThemeBackground(newConfig);
	}
	@Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // No Configuration comes with this callback, so the backgrounds are reapplied from the
        // current one.
        updateThemeBackground(getResources().getConfiguration());
    }
	/**
	 * Picks status bar and action bar backgrounds for the given orientation; the action bar part
	 * is skipped while mActionBarExt is null, which can only be before initActionBar runs.
	 */
	private void updateThemeBackground(Configuration newConfig){
		com.htc.lib1.cc.theme.ThemeColorResolver.a(this);
		NoteUtils.updateStatusBarBackground(getWindow(), newConfig.orientation);
		if (mActionBarExt != null) {
			Drawable drawable = NoteUtils.getActivityBackground(this, newConfig.orientation);
			mActionBarExt.a(drawable);
			// The same drawable goes to mActionBarExt.a and also becomes the background of the
			// view returned by mActionBarExt.a().
			mActionBarExt.a().setBackground(drawable);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses any showing dialog and removes the pending timer post, so the timer runnable
		// cannot fire after destroy.
		dimissRemoveAccountDialog();
		com.htc.lib1.cc.theme.ThemeColorResolver.a(1, mThemeChangeObserver);
		com.htc.lib1.cc.theme.ThemeColorResolver.a(0, mThemeChangeObserver);
		// Null only if onCreate did not reach registerPackageInstallListener; unregistering a
		// receiver that was never registered throws IllegalArgumentException.
		if(mPackageInstallReceiver != null) {
			unregisterReceiver(mPackageInstallReceiver);		
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch(requestCode){
			case 200:
				// Requires both results; an interrupted request can deliver an empty array, and
				// then nothing here runs.
				if(grantResults != null && grantResults.length > 1){
					if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
						if(AppConfig.debugMode)
							Logger2.logDebug(TAG, "[BrowsingMainActivity]read external permission granted");
					}
					else
						Logger2.logError(TAG, "[BrowsingMainActivity]No read external permission!!");
					if(grantResults[1] == PackageManager.PERMISSION_GRANTED){
						if(AppConfig.debugMode)
							Logger2.logDebug(TAG, "[BrowsingMainActivity]write external permission granted");
					}
					else
						Logger2.logError(TAG, "[BrowsingMainActivity]No write external permission!!");
					// Only when both are granted are the tabs of a BrowsingFragment reloaded, each
					// found tab releasing its adapter before loading notes again; any denial opens
					// the permission activity for read access instead.
					if(grantResults[0] == PackageManager.PERMISSION_GRANTED
							&& grantResults[1] == PackageManager.PERMISSION_GRANTED){
						Fragment fragment = getFragmentManager().findFragmentById(android.R.id.content);
				    	if(fragment != null) {
				    		if(fragment instanceof BrowsingFragment) {
				    			BrowsingFragment bf = (BrowsingFragment)fragment;
								// The tabs are looked up by tag in the BrowsingFragment's child
								// manager; either may be null and is then skipped.
								Fragment fragment1 = bf.getChildFragmentManager().findFragmentByTag("TAB_ALL_NOTES");
								Fragment fragment2 = bf.getChildFragmentManager().findFragmentByTag("TAB_NOTEBOOK");
				    			if(fragment1 != null) {
				    				((BrowsingNotesTab)fragment1).releaseAdapter();
				    				((BrowsingNotesTab)fragment1).startLoadingNotes();
				    			}
				    			if(fragment2 != null) {
				    				((NotebookTab)fragment2).releaseAdapter();
				    				((NotebookTab)fragment2).startLoadingNotes();
				    			}	    			
				    		}
				    	}
					}else{
						NoteUtils.startPermissionActivity(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
					}
				}
				break;
		}
	}
	protected void popUpRemoveAccountDialog(){
		// A new dialog is built only when none is showing, so repeated calls while one is up
		// neither stack dialogs nor restart the timer.
		if(mRemovingAccountDialog == null || !mRemovingAccountDialog.isShowing()){
			mRemovingAccountDialog = new com.htc.lib1.cc.app.ProgressDialog(this);
			mRemovingAccountDialog.a(getResources().getString(R.string.status_processing_hint));
			// Back and outside touches cannot cancel it; key events go to
			// AccountDialogKeyListener, and in this class dimissRemoveAccountDialog is what
			// dismisses it.
			mRemovingAccountDialog.setCancelable(false);
			mRemovingAccountDialog.setCanceledOnTouchOutside(false);
			mRemovingAccountDialog.setOnKeyListener(new AccountDialogKeyListener(this));
			mRemovingAccountDialog.show();
			resetTimer();
		}
	}
	
	protected void dimissRemoveAccountDialog(){
		if(mRemovingAccountDialog != null && mRemovingAccountDialog.isShowing()){
			mRemovingAccountDialog.dismiss();
			mRemovingAccountDialog = null;
		}
		// Runs even when no dialog is showing, so this call always cancels a pending timer post.
		timerHandler.removeCallbacks(timer);
	}
	
	final void resetTimer() {
		// Removing first keeps at most one pending post of timer: two calls within 100 ms still
		// give a single run, 100 ms after the later call.
		timerHandler.removeCallbacks(timer);
		timerHandler.postDelayed(timer, LOGOUT_LIMITIED_TIME/200);
	}
	
	/**
	 * Declared after resetTimer but initialised with the other fields at construction, before
	 * onCreate, so resetTimer never sees it null.
	 */
	private final Runnable timer = new SyncCheckRunnable2(this);
	final void connectToSyncService() {
		Intent intent = new Intent(this, SyncService.class);
		// Binds by explicit class and package; SyncServiceConnection unbinds in its finally block
		// after one query, so each call is one round trip.
		intent.setPackage("com.htc.lucy");
		// A new connection object is created for each call; when bindService returns false, only a
		// log line is written and no timer is reposted on this path.
		if(!bindService(intent, new SyncServiceConnection(this), Context.BIND_AUTO_CREATE)) {
			Logger2.logError(TAG, "Cannot bind to sync service");
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState){
		//Save page status
		savedInstanceState.putString(CURRENT_TAB_KEY,mCurrentTab);
		super.onSaveInstanceState(savedInstanceState);
	}
	

	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (!isMenuOpen && featureId == android.view.Window.FEATURE_ACTION_BAR) {
			isMenuOpen = true;
		}
		return super.onMenuOpened(featureId, menu);
	}
	@Override
	public void onPanelClosed(int featureId, Menu menu) {
		if (isMenuOpen && featureId == android.view.Window.FEATURE_ACTION_BAR) {
			isMenuOpen = false;
		}
	}
	public boolean isMenuOpen() {
		return this.isMenuOpen;
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so back never finishes the activity by default here;
		// with no listener registered, a press only runs LucyPreferences.enable.
		if(mOnKeyPressListener != null)
			mOnKeyPressListener.onBackKeyPressed();
		LucyPreferences.enable();
	}
	
	public void registerOnKeyPressListener(BackKeyListener listener){
		// Holds a single listener; a later registration replaces the earlier one.
		mOnKeyPressListener = listener;
	}
	
	public void unregisterOnKeyPressListener(){
		mOnKeyPressListener = null;
	}
	
	/**
	 * Must run after mAction is set. Picker mode leaves actionBarSearch null, and only the
	 * single-note action creates the title edit text, so both getters can return null.
	 */
	protected void initActionBar(){
		//ActionBar
		mActionBarExt = new com.htc.lib1.cc.widget.ActionBarExt(getWindow(), getActionBar());
        actionBarcontainer = mActionBarExt.b();
		// Initial background uses the orientation at creation; updateThemeBackground replaces it
		// on later changes.
		mActionBarExt.a(NoteUtils.getActivityBackground(this, getResources().getConfiguration().orientation));
		
		//create title 
        titleText = new com.htc.lib1.cc.widget.j(this);
		titleText.setPrimaryText(getResources().getString(R.string.browsing_title));
			
		if(mAction == null || !mAction.equals("com.htc.lucy.NOTE_PICKER"))
		{
			if(AppConfig.debugMode)
				Logger2.logInfo(TAG, "[BrowsingMainActivity]initActionBar, mAction:" + mAction);
		
			if(mAction != null && mAction.equals("com.htc.lucy.SINGLE_NOTE_PAGE"))
			{
				NoteTitleAutoCompleteTextView = new com.htc.lucy.util.TitleEditText(this);
		        NoteTitleAutoCompleteTextView.setSingleLine();
		        NoteTitleAutoCompleteTextView.setHint(getResources().getString(R.string.landing_title_hint));
		        NoteTitleAutoCompleteTextView.setGravity(Gravity.CENTER_VERTICAL);
		        NoteTitleAutoCompleteTextView.setMode(1);
			}
		
			//search icon
			actionBarSearch = new com.htc.lib1.cc.widget.p(this);
		}
	}
		
	public com.htc.lib1.cc.widget.ActionBarExt getActionBarExt()
	{
		return mActionBarExt;
	}
	
	public com.htc.lib1.cc.widget.d getActionBarContainer()
	{
		return actionBarcontainer;
	}

	public com.htc.lucy.util.TitleEditText getNoteTitleAutoCompleteTextView(){
		return NoteTitleAutoCompleteTextView;
	}
	
	public com.htc.lib1.cc.widget.j getActionBarDropDown()
	{
		return titleText;
	}
	
	@Override
	public com.htc.lib1.cc.widget.p getActionBarSearch()
	{
		return actionBarSearch;
	}
	@Override
	public void notifyDataChanged(String key){
		// For each registered key other than the caller's, the child fragment with that id under
		// the BrowsingFragment is cast to BrowsingNotesTab and marked changed. Example: with A->1
		// and B->2 registered, notifyDataChanged(A) marks only the fragment with id 2. Nothing is
		// marked when the content fragment is not a BrowsingFragment.
		if(!mFragmentIds.isEmpty()){
    		for(Map.Entry<String, Integer> value:mFragmentIds.entrySet()){
    			if(!value.getKey().equals(key)){
    				Fragment fragment = getFragmentManager().findFragmentById(android.R.id.content);
					if(fragment != null){
						if(fragment instanceof BrowsingFragment){
							BrowsingFragment bf = (BrowsingFragment)fragment;
							BrowsingNotesTab notesTab = (BrowsingNotesTab)bf.getChildFragmentManager().findFragmentById(value.getValue());
							if(notesTab != null){
								notesTab.markDataChanged();
							}
						}
	
					}
    			}
    		}
    	}
	}
	@Override
	public void registerFragmentId(String key, int value){
		// A duplicate key keeps its first id; unregisterFragmentId must run before a key can take
		// a new one.
		if(!mFragmentIds.containsKey(key)){
			mFragmentIds.put(key, value);
		}
	}
	@Override
	public void unregisterFragmentId(String key){
		mFragmentIds.remove(key);
	}

	@Override
	public void saveCurTab(String curTab){
		mCurrentTab = curTab;
	}
		
	/**
	 * Initialised at construction, before onCreate passes it to ThemeColorResolver.a.
	 */
	com.htc.lib1.cc.theme.ThemeChangeObserver mThemeChangeObserver = new ThemeChangeListener(this);
    
    private void registerPackageInstallListener() {
    	// The null check stops a second registration of the same receiver.
    	if(mPackageInstallReceiver == null) {
    		mPackageInstallReceiver = new PackageChangeReceiver(this);
    		IntentFilter ifPackageChange = new IntentFilter();
    		ifPackageChange.addAction(Intent.ACTION_PACKAGE_ADDED);
    		ifPackageChange.addAction(Intent.ACTION_PACKAGE_REMOVED);
            ifPackageChange.addDataScheme("package");
            // Matches one package name literally (0 is PatternMatcher.PATTERN_LITERAL), so
            // installs and removals of other packages are not delivered.
            ifPackageChange.addDataSchemeSpecificPart("com.htc.guide", 0);
            // Only broadcasts from senders holding the named permission are delivered; the null
            // handler makes onReceive run on the main thread.
            registerReceiver(mPackageInstallReceiver,ifPackageChange, "com.htc.permission.APP_PLATFORM", null);
    	}
    }
    public Boolean getShowMeFlag(){
    	return bHasShowMe;
    }
    public void setShowMeFlag(Boolean isShow){
    	bHasShowMe = isShow;
    }
}
