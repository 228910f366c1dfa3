/*
 * Broadcast receiver that scrolls the attached list or grid back to its first item on any intent
 * it receives; until setListView supplies a view it does nothing.
 */
package com.htc.lucy.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.AbsListView;

public class StatusBarReceiver extends BroadcastReceiver{

	AbsListView listView;
	
	public void setListView(AbsListView listView) {
		this.listView = listView;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(listView != null){
			Logger2.logDebug("Lucy", "set selection to top position by StatusBarChangeListener");
			listView.setSelection(0);
		}
	}

}
