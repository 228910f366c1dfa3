/*
 * Pager fragment with an all-notes tab and a notebook tab, plus a footer holding a cancel button
 * and an action button. onActivityCreated attaches a page-change listener, builds the footer,
 * registers both tabs by tag and picks the starting tab from the fragment arguments or the
 * launching intent. A fresh launch that lands on all notes either hands a sync callback and a
 * finish callback to LucyPreferences.showOpenScribbleDialog or requests a sync at once.
 * applyOrientation runs again on every configuration change. The button setters let pages drive
 * the footer, but they only take effect once setupFooter has created the buttons.
 */
package com.htc.lucy.browsing;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.htc.lib1.cc.pager.PagerAdapterBase;
import com.htc.lib1.cc.pager.PagerFragment;
import com.htc.lib1.cc.pager.i;
import com.htc.lib1.cc.pager.l;
import com.htc.lib1.cc.pager.r;
import com.htc.lib1.cc.pager.PagerView;
import com.htc.lib1.cc.widget.HtcFooter;
import com.htc.lib1.cc.widget.HtcFooterButton;
import com.htc.lib1.cc.widget.HtcOverlapLayout;
import com.htc.lucy.R;
import com.htc.lucy.account.LucyAccounts;
import com.htc.lucy.setting.LucyPreferences;
import com.htc.lucy.sync.NoteSyncTrigger;
import com.htc.lucy.util.NoteUtils;

public class BrowsingFragment extends PagerFragment implements i {	
		
	private PagerView pager; 
	private HtcFooter footer;
	private HtcFooterButton cancelButton;
	private HtcFooterButton actionButton;
	
	/**
	 * Written by PageChangeListener: false when it reports scroll state 0, and true for any other
	 * state.
	 */
	boolean contextMenuOpen = false;    
    
    protected Boolean getContextMenuOpen() {
        return contextMenuOpen;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	// The root view is cast to HtcOverlapLayout, so the view built by the superclass must be
    	// of that type or this throws ClassCastException.
    	HtcOverlapLayout container = (HtcOverlapLayout) getView();
        container.setInsetStatusBar(true);
        container.a(true);
    }

	@Override
	protected PagerAdapterBase b(Context context) {
		// Each call creates a new adapter, passing this fragment both as the owner the adapter
		// calls back into and as the parent handed to the adapter's superclass.
		return new BrowsingTabAdapter(this, this);		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		ViewGroup view = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
		return view;		
	}	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	
		
		// pager must be assigned before setupFooter runs, because setupFooter returns without
		// building anything while pager is null.
		pager = c(); 
		pager.setOnPageChangeListener(new PageChangeListener(this));	
		
		setupFooter();
				
		a(this);
		
		l tabBar = (l) a();
		
		r allNoteTab = new r(getResources().getString(R.string.fake_root_notebook_name));
		allNoteTab.a(getResources().getDrawable(R.drawable.common_app_bkg));
		allNoteTab.a(false);
		
		r notebookTab = new r(getResources().getString(R.string.notebook_layer_title));
		notebookTab.a(getResources().getDrawable(R.drawable.common_app_bkg));

		// These tags must match the strings BrowsingTabAdapter.a compares against, or the adapter
		// returns null for that tab's fragment.
		tabBar.a("TAB_ALL_NOTES",allNoteTab);		
		tabBar.a("TAB_NOTEBOOK",notebookTab);
		// setup NoteUtils var for tabs
		NoteUtils.getDisplaySize(getActivity());		
		
		d();

		// With no arguments, the intent decides: BACK_TO_NOTEBOOK_TAB true or a nonzero
		// NOTEBOOK_ID opens the notebook tab, and anything else opens all notes and starts the
		// sync path. For example, NOTEBOOK_ID 5 lands on the notebook tab with no sync request.
		// With arguments, the tab named by LUCY_CURRENT_TAB_KEY is shown, defaulting to all notes.
		Bundle argument =  this.getArguments();
		if(argument == null && getActivity().getIntent().getBooleanExtra("BACK_TO_NOTEBOOK_TAB",false)){
			pager.setCurrentItem(tabBar.b("TAB_NOTEBOOK"));
		} else if (argument == null ) {
			if (getActivity().getIntent().getIntExtra("NOTEBOOK_ID",0)!=0) {
				pager.setCurrentItem(tabBar.b("TAB_NOTEBOOK"));
			} else {
				pager.setCurrentItem(tabBar.b("TAB_ALL_NOTES"));			
				final Activity a = getActivity();
				// When LucyPreferences.isEnabled is true, the sync is deferred to SyncRunnable and
				// a finish is offered through FinishFragmentRunnable. Otherwise the sync is
				// requested immediately.
				if(LucyPreferences.isEnabled(a)){
					Runnable sync = new SyncRunnable(BrowsingFragment.this);	
					Runnable finish = new FinishFragmentRunnable(BrowsingFragment.this);
					LucyPreferences.showOpenScribbleDialog(a, sync, finish);						
				} else {
					requestNoteSync();			
				}		
			}
		} else {
			String origin = argument.getString("LUCY_CURRENT_TAB_KEY", "TAB_ALL_NOTES");
			pager.setCurrentItem(tabBar.b(origin));
		}


		// Applied after setupFooter so that the footer already exists when its orientation style
		// is set.
		applyOrientation(getResources().getConfiguration().orientation);		
	}
	
	/**
	 * Requests a sync only when a Lucy account exists, and does nothing without one. The extras
	 * carry a fixed sync type and the current wall-clock time as the start time.
	 */
	final void requestNoteSync() {
		final Activity a = getActivity();
		final Account account = LucyAccounts.getLucyAccount(a);
		if(account != null){
			Bundle extras = new Bundle();
			extras.putInt("REQUEST_SYNC_TYPE", 2);
			extras.putLong("LUCY_STARTTIME", System.currentTimeMillis());	
			NoteSyncTrigger.requestSync(a, account, extras);								

		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {	
		super.onConfigurationChanged(newConfig);
		// The display size is refreshed before the orientation is reapplied, in the same order
		// that onActivityCreated uses.
		NoteUtils.getDisplaySize(getActivity());		
		applyOrientation(newConfig.orientation);
	}
	
	
	@Override
	public boolean i() {
		if (getActivity() != null && pager != null) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(pager.getWindowToken(), 0);
		}
		return super.i();
	}
	
	/**
	 * Acts only where NoteUtils.supportsChinaSenseFeature is true and the footer exists. Portrait
	 * passes true to footer.b and every other orientation passes false.
	 */
	void applyOrientation(int orientation){
		if (NoteUtils.supportsChinaSenseFeature() && footer != null) {
			if(orientation == Configuration.ORIENTATION_PORTRAIT){
				footer.b(true);
				} else {
				footer.b(false);
			}				
		}		
	}
	
	/**
	 * Builds a new footer with the cancel button first and the action button second, then attaches
	 * it through a. The action button gets no text here. Calling this again replaces both buttons,
	 * so listeners set on the old ones are lost.
	 */
	public void setupFooter() {
		if (pager == null) {
			return;
		}
						
		footer = new HtcFooter(getActivity());
		footer.a(true);	
		if (NoteUtils.supportsChinaSenseFeature()) {
			footer.setBackgroundStyleMode(9);
		}
		
		cancelButton = new HtcFooterButton(getActivity());
		actionButton = new HtcFooterButton(getActivity());
		cancelButton.setText(getResources().getString(R.string.select_cancel));
		footer.addView(cancelButton);
		footer.addView(actionButton);
		a(footer);
		
		g();
	}
	
	public void setSelectionMode(boolean flag){
		if(flag){
			f();
		} else {
			g();
		}
	}
	
	/**
	 * This setter and the other button setters below do nothing until setupFooter has created the
	 * buttons.
	 */
	public void setActionButtonText(CharSequence text) {
		if (actionButton != null) {
			actionButton.setText(text);
		}
	}
	
	public void setActionButtonEnabled(boolean flag) {
		if (actionButton != null) {
			actionButton.setEnabled(flag);
		}
	}
	
	public void setActionButtonClickListener(View.OnClickListener l) {
		if (actionButton != null) {
			actionButton.setOnClickListener(l);
		}
	}	
	
	public void setCancelButtonClickListener(View.OnClickListener l) {
		if (actionButton != null) {
			cancelButton.setOnClickListener(l);
		}
	}	
	
	public void setEditMode(boolean flag){
		if(flag){
			d();
		} else {
			e();
		}
	}
	
	/**
	 * Public route to the override i, so callers get the keyboard hiding plus the superclass
	 * behaviour.
	 */
	public void hideSoftInput() {
		i();
	}
	


}
