/*
 * Keeps a grid cell's ImageView in its view tag for reuse by SmileyAdapter.
 */
package com.htc.lucy.smiley;

import android.widget.ImageView;

class SmileyViewHolder {
	ImageView photo;

	final SmileyAdapter owner;

	SmileyViewHolder(SmileyAdapter owner) {
		this.owner = owner;
	}// SmileyViewHolder

}// SmileyViewHolder
