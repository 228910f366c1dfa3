/*
 * Renders note cards for a grid. The browsing screen pushes state in through the BrowsingCallback
 * methods: the note list, edit mode, selected positions and search text. getView reads that state
 * on every bind to set each card's text, dimming, enabled state and indicator, and requests
 * thumbnails from an EncryptedBitmapLoader. onCancel forces thumbnail reloads, and onClose clears
 * and cancels the loader.
 */
package com.htc.lucy.browsing;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.htc.lucy.R;
import com.htc.lucy.datamodel.LucyDBManager;
import com.htc.lucy.datamodel.NoteRecord;
import com.htc.lucy.util.ImageLoadInfo;
import com.htc.lucy.util.NoteUtils;
import com.htc.lucy.util.bitmap.EncryptedBitmapLoader;

import java.util.ArrayList;

/**
 * Adapte NoteGridView for display GridItem with note content inside.
 */
public class NoteGridAdapter extends BaseAdapter implements BrowsingCallback {

	private Context context;
	private NoteRecord currentNote;
	private ArrayList<NoteRecord> notes = null;
	private ArrayList<Integer> selectedPositions = null;
	private String searchText;
	private Drawable uncheckedIndicator;
	private LayerDrawable checkedIndicator;
	private EditAction mode = EditAction.NONE;
	private boolean dimEmpty = false;
	private int thumbnailHeight = 0;
	private int thumbnailWidth = 0;

	private final int unusedIndex = 0;
	/**
	 * Specifies the loader to load the thumbnail images.
	 */
	private EncryptedBitmapLoader imageLoader;
	private final long loadTimeout = 35;
	/**
	 * Current gridView item image path
	 */
	private String imagePath = null;
	/**
	 * This is the time of the last onCancel. Each holder keeps the stamp of its last load, and a
	 * mismatch triggers a reload.
	 */
	private long refreshStamp = 0;

	public NoteGridAdapter(Context context) {
		this.context = context;
		thumbnailHeight = this.context.getResources().getDimensionPixelSize(R.dimen.note_gridview_thumbnail_height);
		thumbnailWidth = this.context.getResources().getDimensionPixelSize(R.dimen.note_gridview_thumbnail_width);
		imageLoader = new EncryptedBitmapLoader(0, new LucyDBManager(context));
		imageLoader.setDelayMillis(loadTimeout);
	}

	/**
	 * The list is taken as is, not copied; a non-list result throws ClassCastException here.
	 */
	@Override
	public void onResult(Object result) {
		if (result != null)
			notes = (ArrayList<NoteRecord>) result;
		else
			notes = null;
	}

	/**
	 * Example: a card loaded at stamp 0 sees a new stamp on its next bind, so it reloads even for
	 * the same note.
	 */
	@Override
	public void onCancel() {
		refreshStamp = System.currentTimeMillis();
	}

	@Override
	public void onNoteSelected(EditAction action) {
		mode = action;
		// Indicators exist only in modes other than NONE and DELETE. Those two modes show none,
		// and DELETE marks selected cards as deleted instead.
		if (mode != EditAction.NONE && mode != EditAction.DELETE) {
			uncheckedIndicator = context.getResources().getDrawable(R.drawable.common_checkbox_rest);
			Drawable circleShadow = context.getResources().getDrawable(R.drawable.common_circle_pressed);
			int themeSize = NoteUtils.getThemeSizeSmall(context);
			circleShadow.mutate();
			circleShadow.setColorFilter(themeSize, PorterDuff.Mode.SRC_ATOP);
			LayerDrawable ld = new LayerDrawable(new Drawable[] {
					circleShadow, context.getResources().getDrawable(R.drawable.common_checkbox_on) });
			checkedIndicator = ld;
		} else {
			uncheckedIndicator = null;
			checkedIndicator = null;
		}
	}

	@Override
	public void onItemsSelected(ArrayList<Integer> positions) {
		selectedPositions = positions;
	}

	@Override
	public void onTitleChanged(String terms) {
		searchText = terms;
	}

	@Override
	public void onClose() {
		if (imageLoader != null) {
			imageLoader.clearCache();
			imageLoader.cancelAll();
			imageLoader.scheduleClear();
		}
	}

	public void setDimEmpty(boolean dim) {
		dimEmpty = dim;
	}

	@Override
	public int getCount() {
		return (notes == null) ? 0 : notes.size();
	}

	public NoteRecord getNote(int position) {
		if (notes != null && position >= 0 && position < notes.size())
			return notes.get(position);
		else
			return null;
	}

	@Override
	public Object getItem(int position) {
		return getNote(position);
	}

	@Override
	public long getItemId(int position) {
		return unusedIndex;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Past the list end, currentNote is null and the returned view is left as it was.
		if (notes != null && position < notes.size()) {
			currentNote = notes.get(position);
		} else
			currentNote = null;
		ViewHolder holder = null; 
		View view;
		if (convertView == null) {
			view = new com.htc.lib1.cc.widget.av(parent.getContext());
			holder = new ViewHolder(this);
			holder.card = (com.htc.lib1.cc.widget.av) view;
			holder.image = holder.card.getImage();

			holder.image.setBackgroundResource(R.drawable.common_photo_frame);

			holder.loader = new ImageLoadInfo("", thumbnailWidth, thumbnailHeight, new BitmapFactory.Options());
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();

		}
		String title = null;
		if (currentNote != null) {
			if (mode == EditAction.NONE) {
				// With dimEmpty set, notes with non-empty getNote() text go to 0.6 alpha and notes
				// with empty text go to full alpha.
				if (dimEmpty) {
					if (!TextUtils.isEmpty(currentNote.getNote())) {
						holder.image.setAlpha(0.6f);
					} else {
						holder.image.setAlpha(1f);
					}
				}
				holder.card.setItemDeleted(false);
				holder.card.setIndicator(null);
			} else if (mode == EditAction.DELETE) {
				if (selectedPositions != null && selectedPositions.contains(position)) {
					holder.card.setItemDeleted(true);
				} else {
					holder.card.setItemDeleted(false);
				}
				holder.card.setIndicator(null);
			} else {
				holder.card.setItemDeleted(false);
				// In MOVE, GROUP and both share modes, notes that isNoteLocal reports as local are
				// disabled.
				if ((mode == EditAction.MOVE || mode == EditAction.GROUP || mode == EditAction.SHARE_IMAGE || mode == EditAction.SHARE_TEXT)
						&& NoteUtils.isNoteLocal(currentNote)) {
					holder.card.setEnabled(false);
				} else {
					holder.card.setEnabled(true);
				}
				if (selectedPositions != null && selectedPositions.contains(position)) {
					holder.card.setIndicator(checkedIndicator);
				} else {
					holder.card.setIndicator(uncheckedIndicator);
				}
			}

			// Only notes with getCount() equal to 1 get a thumbnail and title; for other notes the
			// title stays null.
			if (currentNote.getCount() == 1) {
				imagePath = currentNote.getPath();
				// The loader is reset and the image cleared, so the next note bound here is
				// compared against cleared values.
				if (imagePath == null || TextUtils.isEmpty(imagePath)) {
					holder.loader.setPath(imagePath);
					holder.loader.setSampleSize(-1);
					holder.loader.setLabel("");

					holder.image.setImageBitmap(null);
					holder.image.setScaleType(ImageView.ScaleType.FIT_XY);

				} else {
					holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
					// The note id is stored as the sample size and the flags as the label. A load
					// starts only when either value differs or the stamp changed, so rebinding the
					// same note does not reload.
					if (refreshStamp != holder.lastStamp || currentNote.getId() != holder.loader.getSampleSize()
							|| !(currentNote.getFlags().equals(holder.loader.getLabel()))) {
						holder.lastStamp = refreshStamp;
						holder.loader.setPath(imagePath);
						holder.loader.setSampleSize(currentNote.getId());
						holder.loader.setLabel(currentNote.getFlags());
						imageLoader.display(context.getResources(), holder.loader, holder.image);
					}
				}
				title = currentNote.getTitle();
				// This runs after the mode checks, so it decides the final state. A total of 5
				// dims to 0.6 and disables the card; any other total restores full alpha and
				// enables it.
				if (currentNote.getTotal() == 5) {
					holder.image.setAlpha(0.6f);
					holder.card.setEnabled(false);
				} else if (mode == EditAction.NONE || currentNote.getTotal() != 5) {
					holder.image.setAlpha(1f);
					holder.card.setEnabled(true);
				}
			}

			// Highlights the first case-insensitive match. Example: search "ab" in "Lab Notes"
			// gives index 1 and end 3, so "ab" gets the theme background and white text.
			if (title != null && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(searchText)) {
				String searchLowerCase = searchText.toLowerCase();
				String titleLowerCase = title.toLowerCase();
				int themeSize = NoteUtils.getThemeSizeSmall(context);
				int position_s = titleLowerCase.indexOf(searchLowerCase);
				if (position_s >= 0) {
					int position_e = position_s + searchLowerCase.length();
					SpannableString titleSpan = new SpannableString(title);
					titleSpan.setSpan(new BackgroundColorSpan(themeSize), position_s, position_e,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					titleSpan.setSpan(new ForegroundColorSpan(Color.WHITE), position_s, position_e,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.card.setPrimaryText(titleSpan);
				} else {
					holder.card.setPrimaryText(title);
				}
			} else {
				holder.card.setPrimaryText(title);
			}
			// getFlags must be a decimal number, or Long.parseLong throws NumberFormatException.
			holder.card.setSecondaryText(
					NoteUtils.formatDateShort(context, Long.parseLong(currentNote.getFlags())));
		}
		return view;
	}
}
