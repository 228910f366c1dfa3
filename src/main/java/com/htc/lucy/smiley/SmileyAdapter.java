/*
 * Supplies a grid with square sticker thumbnails from one of three resource groups. The
 * constructor writes mode and group into static fields, so every instance follows the most
 * recently constructed one. initialize then measures the thumbnail size, margin and column count,
 * and counts each group's entries. In mode 1 the resource ids of all three groups are read once
 * into a static table, which getCount, getItem and getView index by the current group; in any
 * other mode the grid is empty.
 */
package com.htc.lucy.smiley;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.htc.lucy.R;

import java.util.ArrayList;

public class SmileyAdapter extends BaseAdapter {
	private Context context = null;
	private Resources resources = null;
	private LayoutInflater inflater;
	/**
	 * Position in this array is the group index, 0 to 2, used to pick both sizes and resource ids.
	 */
	private int[] groupArrays = new int[] { R.array.smiley_thumb_group_one, R.array.smiley_thumb_group_two, R.array.smiley_thumb_group_three };

	/**
	 * Filled by the first instance built in mode 1 and reused by later instances; one row of ids
	 * per group.
	 */
	private static int[][] resourceIds;
	/**
	 * Indexed by grid position, not by group, so the same position gets the same description in
	 * every group.
	 */
	static int[] stickerDescriptions = new int[] { R.string.sticker_1, R.string.sticker_2, R.string.sticker_3, R.string.sticker_4, R.string.sticker_5, R.string.sticker_6, R.string.sticker_7, R.string.sticker_8, R.string.sticker_9, R.string.sticker_10, R.string.sticker_11, R.string.sticker_12, R.string.sticker_13, R.string.sticker_14, R.string.sticker_15, R.string.sticker_16, R.string.sticker_17, R.string.sticker_18, R.string.sticker_19, R.string.sticker_20, R.string.sticker_21, R.string.sticker_22, R.string.sticker_23, R.string.sticker_24 };
	private int thumbWidth = 0;
	private int margin = 0;
	private int columnNum = 0;
	private int lastRowStart = 0;
	private static int mode = 0;
	private static int group = 0;
	private int[] groupSizes;

	public SmileyAdapter(Context context, int mode, int group, ArrayList<String> photoArray) {
		this.context = context;
		
		SmileyAdapter.mode = mode;
		SmileyAdapter.group = group;
		initialize(context, mode);
	}// SmileyAdapter

	private void initialize(Context context, int mode) {
		inflater = LayoutInflater.from(context);
		Drawable d = context.getResources().getDrawable(R.drawable.lucy_thumbnail_triplelife_01);
		// Every cell uses this drawable's intrinsic width for both sides.
		thumbWidth = d.getIntrinsicWidth();
		margin = context.getResources().getDimensionPixelSize(R.dimen.M1);
		columnNum = context.getResources().getInteger(R.integer.smiley_mode_column_num);
		// Initialize the group size array
		groupSizes = new int[3];
		for (int i = 0; i < groupArrays.length; i++) {
			String[] group = context.getResources().getStringArray(groupArrays[i]);
			if (group != null) {
				groupSizes[i] = group.length;
			} // if
		}// for
		// Index of the first cell of the last row: with 24 entries and 4 columns it is 20, so
		// positions 20 to 23 get the bottom margin.
		lastRowStart = groupSizes[group] - columnNum;
		// Runs only while the static table is still empty.
		if (mode == 1 && resourceIds == null) {
			resourceIds = new int[3][];
			if (resourceIds != null) {
				for (int i = 0; i < groupArrays.length; i++) {
					TypedArray arr = context.getResources().obtainTypedArray(groupArrays[i]);
					if (arr != null) {
						resourceIds[i] = new int[arr.length()];
						for (int j = 0; j < arr.length(); j++) {
							// Entries that are not resources are stored as -1.
							resourceIds[i][j] = arr.getResourceId(j, -1);
						}// for
						arr.recycle();
					}// if
				}// for
			}// if
		}// if
	}// initialize

	public int getGroupSize(int i) {
		return groupSizes[i];
	}// getGroupSize

	@Override
	public int getCount() {
		if (mode == 1 && resourceIds != null) {
			return resourceIds[group].length;
		} // if
		return 0;
	}// getCount

	@Override
	public Object getItem(int position) {
		if (mode == 1) {
			return resourceIds != null ? resourceIds[group][position] : 0;
		} // if
		return 0;
	}// getItem

	@Override
	public long getItemId(int position) {
		return position;
	}// getItemId

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SmileyViewHolder holder;
		if (convertView == null) {
			holder = new SmileyViewHolder(this);
			convertView = inflater.inflate(R.layout.specific_smiley_photo_item, null);
			holder.photo = (ImageView) convertView.findViewById(R.id.smiley_photo);
			convertView.setTag(holder);
		} else {
			holder = (SmileyViewHolder) convertView.getTag();
		}// if
		FrameLayout.LayoutParams params = null;
		// The first row gets a top margin, and this test comes first, so a group that fits in a
		// single row gets only the top margin.
		if (position < columnNum) {
			params = new FrameLayout.LayoutParams(thumbWidth, thumbWidth);
			params.topMargin = margin;
		} else if (position >= lastRowStart) {
			params = new FrameLayout.LayoutParams(thumbWidth, thumbWidth);
			params.bottomMargin = margin;
		} else {
			params = new FrameLayout.LayoutParams(thumbWidth, thumbWidth);
		}// if
		holder.photo.setLayoutParams(params);
		holder.photo.setImageResource(resourceIds[group][position]);
		holder.photo.setContentDescription(context.getString(stickerDescriptions[position]));
		return convertView;
	}// getView

}// SmileyAdapter
