/*
 * Holder kept in each row's tag by NotebookAdapter, holding the title view and both check boxes so
 * a recycled row is not built again.
 */
package com.htc.lucy.browsing;

import com.htc.lib1.cc.widget.HtcCheckBox;
import com.htc.lib1.cc.widget.HtcListItem2LineText;

class ItemViewHolder{
	final NotebookAdapter adapter;
	ItemViewHolder(NotebookAdapter _adapter)
	{
		adapter = _adapter;
	}
	HtcListItem2LineText titleView;
	com.htc.lib1.cc.widget.at deleteCheckBox;
	HtcCheckBox moveCheckBox;
}
