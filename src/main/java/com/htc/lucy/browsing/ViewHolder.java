/*
 * Per-card cache stored in a view's tag by NoteGridAdapter.
 */
package com.htc.lucy.browsing;

import android.widget.ImageView;

import com.htc.lucy.util.ImageLoadInfo;

class ViewHolder{
	com.htc.lib1.cc.widget.av card;
	ImageView image;
	ImageLoadInfo loader;
	/**
	 * Refresh stamp of this card's last thumbnail load.
	 */
	long lastStamp;
	final NoteGridAdapter adapter;
	ViewHolder(NoteGridAdapter adapter){
		this.adapter = adapter;
	}
}
