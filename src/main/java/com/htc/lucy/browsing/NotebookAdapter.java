/*
 * List adapter that shows notebooks as one-line rows titled name (order), each with a delete or a
 * move check box. The tab drives it through BrowsingCallback: onResult swaps in the NoteRecord
 * list, onNoteSelected sets the edit action and onItemsSelected hands over the selected positions,
 * after which the tab calls notifyDataSetChanged. Title, close and cancel notices are ignored.
 */
package com.htc.lucy.browsing;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.htc.lib1.cc.widget.HtcCheckBox;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lucy.util.NoteUtils;

import java.util.ArrayList;

public class NotebookAdapter extends BaseAdapter implements BrowsingCallback{
	/**
	 * Row most recently bound by getView; it is shared across calls, so it only has meaning inside
	 * one getView.
	 */
	private com.htc.lucy.datamodel.NoteRecord currentItem;
	private Context context;
	private ArrayList<com.htc.lucy.datamodel.NoteRecord> items;
	/**
	 * The list given to onItemsSelected is kept by reference and only read here.
	 */
	private ArrayList<Integer> selectedPositions;
	private EditAction mode =EditAction.NONE;
	public NotebookAdapter(Context context)
	{
		this.context=context;
	}
	@Override
	public void onNoteSelected(EditAction type) {
		mode = type;
		
	}

	@Override
	public void onTitleChanged(String title) {

	}

	@Override
	public void onItemsSelected(ArrayList<Integer> indices) {
		selectedPositions = indices;
	}

	@Override
	public void onClose() {

	}

	@Override
	public View getView(int position, View view, ViewGroup group) {
		// A null list or a position at or past the end returns the given view untouched, which may
		// be null.
		if(items!=null&&position<items.size())
		{
			currentItem = items.get(position);
			ItemViewHolder holder = null;
			// A row is built only when no recycled view is offered; both boxes are made
			// non-clickable and non-focusable so taps reach the list's item click handler.
			if(view==null)
			{
				holder = new ItemViewHolder(this);
				HtcListItem listItem = new HtcListItem(context);
				view = listItem;
				holder.titleView = new HtcListItem2LineText(context);
				holder.titleView.setSecondaryTextVisibility(View.GONE);
				holder.deleteCheckBox = new com.htc.lib1.cc.widget.at(context);
				holder.moveCheckBox = new HtcCheckBox(context);
				holder.deleteCheckBox.setClickable(false);
				holder.deleteCheckBox.setFocusable(false);
				holder.deleteCheckBox.setFocusableInTouchMode(false);
				holder.moveCheckBox.setClickable(false);
				holder.moveCheckBox.setFocusable(false);
				holder.moveCheckBox.setFocusableInTouchMode(false);
				listItem.addView(holder.titleView);
				listItem.addView(holder.deleteCheckBox);
				listItem.addView(holder.moveCheckBox);
				view.setTag(holder);
			}else
			{
				holder = (ItemViewHolder)view.getTag();
			}
			StringBuffer notebookTitle = new StringBuffer(128);
			// Example: title Work with order 3 shows as Work (3).
			notebookTitle.append(currentItem.getTitle()).append(" (").append(currentItem.getOrder()).append(")");
			if(!TextUtils.isEmpty(notebookTitle))
			{
				holder.titleView.setPrimaryText(notebookTitle);
			}
			
			if(mode!=EditAction.NONE)
			{
			    if(mode==EditAction.DELETE)
			    {
			    	holder.deleteCheckBox.setVisibility(View.VISIBLE);
			    	holder.moveCheckBox.setVisibility(View.GONE);
			    	// The checked state is set on every bind because rows are recycled; without
			    	// the else branch a reused row would keep the previous row's mark.
			    	if(selectedPositions!=null&&selectedPositions.contains(position))
			    	{
			    		holder.deleteCheckBox.setChecked(true);
			    	}else
			    	{
			    		holder.deleteCheckBox.setChecked(false);
			    	}
			    }else
			    {
			    	holder.moveCheckBox.setVisibility(View.VISIBLE);
			    	holder.deleteCheckBox.setVisibility(View.GONE);
			    	// In move, group and share modes a local notebook gets a disabled box; in any
			    	// other non-delete mode the box is enabled.
			    	if(((mode == EditAction.MOVE) ||(mode==EditAction.GROUP)
			    			||(mode==EditAction.SHARE_IMAGE)||(mode==EditAction.SHARE_TEXT))&&NoteUtils.isNoteLocal(currentItem))
			    	{
			    		holder.moveCheckBox.setEnabled(false);
			    	}else
			    	{
			    		holder.moveCheckBox.setEnabled(true);
			    	}
			    	if(selectedPositions!=null&&selectedPositions.contains(position))
			    	{
			    		holder.moveCheckBox.setChecked(true);
			    	}else
			    	{
			    		holder.moveCheckBox.setChecked(false);
			    	}
			    }
			}else
			{
				holder.deleteCheckBox.setVisibility(View.GONE);
				holder.moveCheckBox.setVisibility(View.GONE);
			}
			
		}
		return view;
	}

	@Override
	public void onResult(Object result) {
		// The result is cast unchecked to a NoteRecord list; null clears the rows, so getCount
		// returns 0.
		if(result!=null){
			this.items = (ArrayList<com.htc.lucy.datamodel.NoteRecord>) result;
		}else
		{
			this.items = null;
		}
	}

	@Override
	public void onCancel() {

	}
	
	/**
	 * Returns null for a negative or out-of-range position or before any result has arrived.
	 */
	public com.htc.lucy.datamodel.NoteRecord getNotebookAt(int position) {
		com.htc.lucy.datamodel.NoteRecord item = null;
		if(items!=null&&position>=0&&position<items.size()){
			item = items.get(position);
		}
		return item;
	}

	@Override
	public int getCount() {
		return items != null?items.size():0;
	}

	@Override
	public Object getItem(int position) {
		return getNotebookAt(position);
	}

	@Override
	public long getItemId(int id) {
		// The position itself serves as the row id.
		return id;
	}
}
