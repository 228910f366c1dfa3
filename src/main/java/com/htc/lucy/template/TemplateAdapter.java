/*
 * Feeds the template grid: the constructor gets a filtered TemplateItem list once from a new
 * TemplateRepository, and each cell shows that item's thumbnail and title.
 */
package com.htc.lucy.template;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.htc.lib1.cc.widget.av;

import java.util.ArrayList;

public class TemplateAdapter extends BaseAdapter {
	private ArrayList<TemplateItem> templates;
	private String filter = "";

	public TemplateAdapter(Context context, String filter) {
		this.filter = filter;

		// only keep templates that match the filter
		templates = new TemplateRepository(context).filterTemplates(filter);
	}

	@Override
	public int getCount() {
		return templates.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position in the filtered list; GridItemClickListener returns it as the
		// picked template id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// Recycled views are reused as they are, so the cast below relies on every cell of this
		// grid coming from this method.
		if (convertView == null)
			view = new av(parent.getContext());
		else
			view = convertView;
		av item = (av) view;
		ImageView image = item.getImage();
		// Cells without an image view get only the title.
		if (image != null)
			image.setImageResource(
					this.templates.get(position).getThumbnail());
		item.setPrimaryText(this.templates.get(position)
				.getTitle());
		return view;
	}
}
