package com.htc.lucy.browsing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

class BackNavigationTask extends ActivityFinisher
			{
	
	public BackNavigationTask(BrowsingNotesTab tab){
		super(tab);
	}

    @Override
	public void onBackKeyPressed() {
    	BrowsingNotesTab tab = (BrowsingNotesTab) activityRef.get(); 
    	if(tab.actionType == EditAction.NONE){
            if (!tab.isRoot()) {
                if (tab.actionBarMenu != null) {
                	tab.actionBarMenu.removeView(tab.titleView);
                	tab.actionBarMenu.removeView(tab.dropDownTitle);
                	tab.actionBarMenu.addView(tab.dropDownTitle);
                	tab.actionBarMenu.setBackUpEnabled(false);
                	if (tab.titleView != null) {
						tab.onItemCheckChanged(tab.titleView, false);
					}
                    // Return the notebook id to the caller
					Intent intent = new Intent();
					Bundle data = new Bundle();
					data.putInt("NOTEBOOK_ID", tab.noteData.getNoteBookId());
					intent.putExtras(data);
                	// The result carrying the notebook id is set only while unusedFlag is true.
                	// The flag is then cleared, so the result is set once. A title being edited is
                	// saved first, so a rename sets the flag in time.
                	tab.searchCallback.onResult(null);
                	if (tab.unusedFlag){
                		tab.getActivity().setResult(Activity.RESULT_OK, intent);
                		tab.unusedFlag = false;
                	}
                }
            }
			// In NONE mode the activity finishes whether or not the tab is root.
			tab.getActivity().finish();
    	} else if(tab.actionType == EditAction.REARRANGE){
    		tab.finishRearrange();
    	} else if(tab.actionType == EditAction.SEARCH){
    		tab.onSelectionChanged();
    	} else {
    		tab.exitSelectionMode();
    	}
    }
}
