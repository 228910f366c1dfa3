/*
 * Caches one list row's icon and two-line label views plus its reusable image load request, tied
 * to the owning adapter.
 */
package com.htc.lucy.browsing;

import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcListItemTileImage;
import com.htc.lucy.util.ImageLoadInfo;

class ListViewHolder
{
	HtcListItemTileImage icon;
	HtcListItem2LineText label;
	ImageLoadInfo imageTask;
	final NoteListAdapter adapter;

	ListViewHolder(NoteListAdapter adapter)
	{
		this.adapter = adapter;
	}
}
