/*
 * Adapts a list of NoteRecord entries to recycled rows showing a thumbnail, a title and a short
 * date. getView reuses a ListViewHolder kept in each row's tag, loads non-empty record paths
 * through a BitmapLoader with a cache size of 10, and clears the icon otherwise. setItems swaps in
 * a shallow copy of a new list, and recycle clears the cache and cancels pending loads.
 */
package com.htc.lucy.browsing;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcListItemTileImage;
import com.htc.lucy.R;
import com.htc.lucy.datamodel.NoteRecord;
import com.htc.lucy.util.ImageLoadInfo;
import com.htc.lucy.util.NoteUtils;
import com.htc.lucy.util.bitmap.BitmapLoader;

import java.util.ArrayList;

public class NoteListAdapter extends BaseAdapter
{
	private Context context;
	private LayoutInflater inflater;
	private final int cacheSize = 10;
	private final long defaultItemId = 0;
	private String imageUrl = null;
	private int thumbnailSize = 0;
	private int layoutResId = R.layout.specific_rearrange_listview_item_layout;
	private ArrayList<NoteRecord> items = null;

	private BitmapLoader imageCache = null;
	private NoteRecord currentItem = null;

	public NoteListAdapter(Context context, ArrayList<NoteRecord> items)
	{
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The constructor keeps the caller's list itself, unlike setItems, which copies it.
		this.items = items;

		this.imageCache = new BitmapLoader(this.cacheSize);
		this.imageCache.setDelayMillis(0L);
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A null list or a position past the end returns convertView unchanged, which may be null.
		if (items != null && position < items.size())
		{
			/* update current item */
			currentItem = items.get(position);

			ListViewHolder holder;

			if (convertView == null)
			{
				convertView = inflater.inflate(layoutResId, parent, false);

				holder = new ListViewHolder(this);

				holder.icon = (HtcListItemTileImage) convertView.findViewById(R.id.list_item_icon);
				holder.label = (HtcListItem2LineText) convertView.findViewById(R.id.label);

				/* size the image task to the measured icon */
				holder.icon.measure(0, 0);
				thumbnailSize = holder.icon.getMeasuredHeight();
				// Created once per row and reused by changing its path on every bind.
				holder.imageTask = new ImageLoadInfo("", thumbnailSize, thumbnailSize, new BitmapFactory.Options());
				convertView.setTag(holder);
			}
			else
			{
				holder = (ListViewHolder) convertView.getTag();
			}

			StringBuffer label = new StringBuffer(128);
			// Records whose getCount is 2 get a suffix, e.g. title "Trip" with order 5 shows "Trip
			// (5)".
			if (currentItem.getCount() == 2)
			{
				imageUrl = currentItem.getPath();
				if (imageUrl != null && !TextUtils.isEmpty(imageUrl))
				{
					holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
					holder.imageTask.setPath(imageUrl);
					this.imageCache.display(context.getResources(), holder.imageTask, holder.icon);
				}
				else
				{
					// Clearing the bitmap keeps a recycled row from showing the previous record's
					// image.
					holder.imageTask.setPath(imageUrl);
					holder.icon.setTileImageBitmap(null);

					holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
				}
				label.append(currentItem.getTitle()).append(" (").append(currentItem.getOrder()).append(")");
			}
			else
			{
				imageUrl = currentItem.getPath();
				if (imageUrl != null && !TextUtils.isEmpty(imageUrl))
				{
					holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
					holder.imageTask.setPath(imageUrl);
					this.imageCache.display(context.getResources(), holder.imageTask, holder.icon);
				}
				else
				{
					holder.imageTask.setPath(imageUrl);
					holder.icon.setTileImageBitmap(null);
					holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
				}
				label.append(currentItem.getTitle());
			}

			// Only a non-2 record with an empty title leaves the label empty; then the row keeps
			// its previous texts.
			if (TextUtils.isEmpty(label) == false)
			{
				holder.label.setPrimaryText(label);
				// getFlags must hold a decimal number for formatDateShort; Long.parseLong throws
				// otherwise.
				holder.label.setSecondaryText(NoteUtils.formatDateShort(context, Long.parseLong(currentItem.getFlags())));
			}
		}
		return convertView;

	}

	public void setItems(ArrayList<NoteRecord> items)
	{
		if (items != null)
		{
			// ArrayList.clone is shallow: the adapter gets its own list of the same records, so
			// later adds or removes on the caller's list don't reach it.
			this.items = (ArrayList<NoteRecord>) items.clone();
		}
		else
		{
			this.items = null;
		}

	}

	public final Object getItem(int position)
	{
		// Throws IndexOutOfBoundsException for a bad position when items exist.
		return (items != null ? items.get(position) : null);
	}

	public long getItemId(int position)
	{
		// Row ids are positions, so they change when rows move.
		return position;
	}

	public final int getCount()
	{
		return (items != null ? items.size() : 0);
	}

	/**
	 * Call once rows are torn down, to free cached bitmaps and stop loads still queued.
	 */
	public void recycle()
	{
		if (imageCache != null)
		{
			imageCache.clearCache();

			imageCache.cancelAll();
		}
	}
}
