/*
 * Builds a sticker picker popup on top of dl. It inflates a layout, sizes a sticker grid from the
 * display and resource dimensions, and adds a row of category buttons, each with an underline
 * view, plus dividers between them. Category and grid taps go to separate listener classes, which
 * read and write this class's package-private fields (selectedTag, adapter, smileyGrid, callback).
 * Views are found again by float tags: 1000 + i for buttons, plus 0.1 for underlines and plus 0.5
 * for dividers. Spacing and heights come from setupLayout, and applyOrientation and setPortrait
 * reapply them when the orientation changes.
 */
package com.htc.lucy.smiley;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.htc.lib1.cc.widget.HtcGridView;
import com.htc.lib1.cc.widget.HtcImageButton;
import com.htc.lib1.cc.widget.dl;
import com.htc.lucy.R;
import com.htc.lucy.util.AppConfig;
import com.htc.lucy.util.Logger2;
import com.htc.lucy.util.NoteUtils;

public class SmileyPanel extends dl {

	Context context = null;
	LinearLayout panelLayout;
	HtcGridView smileyGrid;
	/**
	 * Created for group 0 during setup; CategoryClickListener replaces it on each category switch.
	 */
	SmileyAdapter adapter = null;

	PanelCallback callback;
	/**
	 * Read from resources and used as a divisor in several places; hSpacing divides by columnNum −
	 * 1, so it must be at least 2.
	 */
	private int columnNum = 0;

	private int panelHeight = 0;
	private int availableHeight = 0;
	private int expandedHeight = 0;

	private int horizontalPadding = 0;
	private int gridPadding = 0;
	private int dividerMargin = 0;
	private int itemWidth = 0;
	private int portraitSpacing = 0;
	private int landscapeSpacing = 0;
	private int longSide = 0;
	private int shortSide = 0;
	private int statusBarHeight = 0;
	private int categoryHeight = 0;

	private int menuButtonWidth = 0;
	private int menuFrameWidth = 0;
	private int dividerHeight = 0;
	private int categoryOffset = 0;

	/**
	 * Tag of the selected category button: −1 until setupCategoryMenu runs, then 1000.0 for the
	 * first category.
	 */
	float selectedTag = -1.0f;
	private float tagOffset = 0.1f;
	private float dividerTagOffset = 0.5f;
	private Drawable selectedBackground = null;

	/**
	 * Item widths set aside for sticker images: 3.5 in the landscape spacing sum and 4.5 in the
	 * portrait height sum.
	 */
	private float columnFactor = 3.5f;
	private float rowFactor = 4.5f;

	private final View.OnClickListener categoryClickListener = new CategoryClickListener(this);
	AdapterView.OnItemClickListener itemClickListener = new GridItemClickListener(this);

	public SmileyPanel(Context context, boolean bIsPortrait, int actionbarHeight) {
		super(context);
		this.context = context;
		panelLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.specific_smiley_panel, null);
		setupLayout(bIsPortrait, actionbarHeight);
	}

	private void setupLayout(boolean bIsPortrait, int actionbarHeight) {

		a(panelLayout);

		horizontalPadding = context.getResources().getDimensionPixelSize(R.dimen.M1);
		gridPadding = context.getResources().getDimensionPixelSize(R.dimen.M2);
		dividerMargin = context.getResources().getDimensionPixelSize(R.dimen.M3);

		columnNum = context.getResources().getInteger(R.integer.smiley_mode_column_num);

		// This one thumbnail's intrinsic width stands in for every grid item in the spacing math.
		itemWidth = context.getResources().getDrawable(R.drawable.lucy_thumbnail_triplelife_01).getIntrinsicWidth();
		portraitSpacing = context.getResources()
				.getDimensionPixelSize(R.dimen.smiley_sticker_port_vertical_margin);

		dividerHeight = context.getResources().getDrawable(R.drawable.common_b_div_land).getIntrinsicHeight();

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Rect rect = new Rect();
		display.getRectSize(rect);

		// Looks up the platform dimension by name; if it is not found, statusBarHeight stays 0.
		int statusBarId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (statusBarId > 0) {
			statusBarHeight = context.getResources().getDimensionPixelSize(statusBarId);
		} else {
			if (AppConfig.debugMode) {
				Logger2.logError("Lucy", "Can't get status_bar_height");
			}
		}

		// longSide and shortSide do not depend on the current rotation, so the sizes below are the
		// same in both orientations.
		if (rect.height() > rect.width()) {
			longSide = rect.height();
			shortSide = rect.width();
		} else {
			longSide = rect.width();
			shortSide = rect.height();
		}

		// The short side minus the status bar and the grid padding on both sides; used as the
		// landscape panel height.
		availableHeight = shortSide - statusBarHeight - 2 * gridPadding;
		categoryHeight = context.getResources().getDimensionPixelSize(R.dimen.smiley_category_area_height);

		// The cast happens before integer division. Example: (1000 − 100 − 2 − 20 − 3.5×200) =
		// 178, and 178 / 4 columns = 44.
		landscapeSpacing = (int) (availableHeight - categoryHeight - dividerHeight - horizontalPadding - (columnFactor * itemWidth)) / columnNum;
		// Despite its name, this is the span that the grid columns and menu buttons are divided
		// across.
		panelHeight = shortSide * 3 / 4;

		if (null == adapter) {
			adapter = new SmileyAdapter(context, 1, 0, null);
		}

		smileyGrid = (HtcGridView) panelLayout.findViewById(R.id.smiley_photo_grid);
		smileyGrid.setAdapter(adapter);

		smileyGrid.setNumColumns(columnNum);
		smileyGrid.setVerticalScrollBarEnabled(true);
		smileyGrid.setHorizontalScrollBarEnabled(false);

		// Spreads the leftover width over the gaps between columns. Example: (810 − 40 − 4×150) /
		// 3 = 56.
		int hSpacing = (panelHeight - 2 * horizontalPadding - columnNum * itemWidth) / (columnNum - 1);
		smileyGrid.setHorizontalSpacing(hSpacing);
		smileyGrid.setOnItemClickListener(itemClickListener);
		smileyGrid.enableAnimation(4, false);
		smileyGrid.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		// Must run after smileyGrid is found, because it sets the grid's padding and spacing.
		applyOrientation(bIsPortrait, actionbarHeight);

		setPortrait(bIsPortrait);

		d(true);
		b(true);
		a(true);
		a(new PanelDismissListener(this));
		// Runs last and sets selectedTag to 1000, matching the first category's starting
		// highlight.
		setupCategoryMenu();
	}

	public void setupCategoryMenu() {

		LinearLayout menuLayout = (LinearLayout) panelLayout.findViewById(R.id.smiley_menu_layout);
		// categoryOffset is 0, so there are three items, and the branches below give icons only to
		// indices 0 to 2.
		final int TOTAL_MENU_ITEM = 3 + categoryOffset;
		final int DIVIDER_HEIGHT = categoryHeight - 2 * dividerMargin;

		final int menuIconSize = context.getResources().getDrawable(R.drawable.icon_btn_sticker_a_dark)
				.getIntrinsicHeight();
		// Equal top and bottom padding centres the icon vertically in the category bar.
		final int intervalHeight = (categoryHeight - menuIconSize) / 2;

		int dividerWidth = context.getResources().getDrawable(R.drawable.common_b_div_land).getIntrinsicWidth();
		int menuPanelBlankWidth = context.getResources().getDimensionPixelSize(R.dimen.smiley_popup_blank_width);

		menuButtonWidth = (panelHeight - 2 * dividerWidth - 2 * menuPanelBlankWidth) / columnNum;
		menuFrameWidth = context.getResources().getDimensionPixelSize(R.dimen.pen_mode_frame_width);

		// Draws one horizontal bar of thickness menuFrameWidth at mid-height as the
		// selected-category underline. Only the first four values of p draw a visible line; the
		// rest are zero-length lines at the origin.
		Bitmap linebm = Bitmap.createBitmap(menuButtonWidth, menuFrameWidth, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(linebm);
		int height = menuFrameWidth / 2;
		float[] p = new float[] { 0, height, menuButtonWidth, height, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		Paint paint = new Paint();
		paint.setStrokeWidth(menuFrameWidth);
		paint.setColor(NoteUtils.getThemeSizeSmall(context));

		canvas.drawLines(p, paint);

		selectedBackground = new BitmapDrawable(context.getResources(), linebm);

		// Category buttons are tagged 1000 + index; their underline and divider views add a fractional offset.
		for (int i = 0; i < TOTAL_MENU_ITEM; i++) {
			LinearLayout menuLayoutTmpA = new LinearLayout(context);
			LinearLayout.LayoutParams blanksubA = new LinearLayout.LayoutParams(menuButtonWidth, categoryHeight);

			menuLayoutTmpA.setOrientation(LinearLayout.VERTICAL);
			menuLayoutTmpA.setLayoutParams(blanksubA);

			HtcImageButton menuBtn = new HtcImageButton(context);
			LinearLayout.LayoutParams menuBtnB = new LinearLayout.LayoutParams(menuButtonWidth, categoryHeight
					- menuFrameWidth);

			menuBtn.setPadding(0, intervalHeight, 0, intervalHeight);
			// Tags are Float objects, and findViewWithTag compares them with equals. The same
			// float sums are recomputed in selectCategory and resetCategoryHighlight, so the
			// lookups match exactly.
			menuBtn.setTag(1000.0f + i);

			ImageView lineBtn = new ImageView(context);

			LinearLayout.LayoutParams lineBtnParam = new LinearLayout.LayoutParams(menuButtonWidth, menuFrameWidth);

			// The first category starts highlighted, to match selectedTag being set to 1000 at the
			// end.
			if (i == 0) {
				menuBtn.setImageResource(R.drawable.icon_btn_sticker_a_dark);
				menuBtn.setContentDescription(context.getString(R.string.category_1));
				menuBtn.setColorOn(true);
				lineBtn.setBackground(selectedBackground);

			} else if (1 == i) {
				menuBtn.setImageResource(R.drawable.icon_btn_sticker_b_dark);
				menuBtn.setContentDescription(context.getString(R.string.category_2));
				menuBtn.setColorOn(false);
				lineBtn.setBackground(null);
			} else if (2 == i) {
				menuBtn.setImageResource(R.drawable.icon_btn_sticker_c_dark);
				menuBtn.setContentDescription(context.getString(R.string.category_3));
				menuBtn.setColorOn(false);
				lineBtn.setBackground(null);
			}

			menuLayoutTmpA.addView(menuBtn, menuBtnB);

			lineBtn.setTag(1000.0f + i + tagOffset);
			menuLayoutTmpA.addView(lineBtn, lineBtnParam);
			menuLayout.addView(menuLayoutTmpA);

			// A divider goes only between buttons, not after the last one.
			if (i < TOTAL_MENU_ITEM - 1) {
				ImageView dividerTmpC = new ImageView(context);
				dividerTmpC.setBackgroundResource(R.drawable.common_b_div_land);
				LinearLayout.LayoutParams dividerB = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						DIVIDER_HEIGHT);
				dividerB.setMargins(0, dividerMargin, 0, dividerMargin);
				dividerTmpC.setTag(1000.0f + i + dividerTagOffset);

				menuLayout.addView(dividerTmpC, dividerB);
			}
		}

		// Only the three buttons get the listener; the underline and divider views do not respond
		// to clicks.
		for (int j = 0; j < 3; j++) {
			HtcImageButton item = (HtcImageButton) panelLayout.findViewWithTag(1000.0f + j);
			item.setOnClickListener(categoryClickListener);

		}
		selectedTag = 1000.0f;
	}

	/**
	 * Clears every highlight first, so only the button and underline with this tag end up lit.
	 * Missing views are skipped.
	 */
	void selectCategory(float index) {
		resetCategoryHighlight();

		if (panelLayout != null) {
			HtcImageButton item = (HtcImageButton) panelLayout.findViewWithTag(index);
			if (item != null) {
				item.setColorOn(true);
			}

			ImageView line = (ImageView) panelLayout.findViewWithTag(index + tagOffset);
			if (line != null) {
				line.setBackground(selectedBackground);
			}
		}
	}

	private void resetCategoryHighlight() {
		if (panelLayout != null) {
			for (int i = 0; i < 3; i++) {
				HtcImageButton item = (HtcImageButton) panelLayout.findViewWithTag(1000.0f + i);
				if (item != null) {
					item.setColorOn(false);
				}

				ImageView line = (ImageView) panelLayout.findViewWithTag(1000.0f + i + tagOffset);
				if (line != null) {
					line.setBackground(null);
				}
			}
		}

	}

	/**
	 * Returns 0 while no adapter exists; otherwise asks the adapter for that group's size.
	 */
	public int getSmileyAt(int category) {
		return adapter != null ? adapter.getGroupSize(category) : 0;
	}

	public void resetSelection() {
		smileyGrid.setSelection(0);
	}

	/** Shows the panel at the anchor view. */
	public void showAt(View anchor) {
		b(anchor);
	}

	public boolean isShowing() {
		return g();
	}

	public void dismiss() {
		h();
	}

	public void hide() {
		h();
	}

	public void setCallback(PanelCallback callback) {
		this.callback = callback;
	}

	/**
	 * Sets the grid clickable again, after GridItemClickListener disabled it on a pick. Portrait
	 * example: 100 + 2 + 20 + 4.5×200 + 4×10 = 1062.
	 */
	public void applyOrientation(boolean bIsPortrait, int actionbarHeight) {

		smileyGrid.setClickable(true);

		if (bIsPortrait) {
			if (AppConfig.debugMode) {
				Logger2.logDebug("Lucy", "bIsPortrait = " + bIsPortrait + ", actionbarHeight = "
						+ actionbarHeight);
			}
			smileyGrid.setPadding(horizontalPadding, 0, horizontalPadding, 0);
			smileyGrid.setVerticalSpacing(portraitSpacing);
			// Height of the category bar, divider, padding, four and a half item rows and four row
			// gaps.
			expandedHeight = (int) (categoryHeight + dividerHeight + horizontalPadding + (rowFactor * itemWidth) + (4 * portraitSpacing));

			c(panelHeight);
			b(expandedHeight);
		} else {
			smileyGrid.setPadding(horizontalPadding, 0, horizontalPadding, 0);
			smileyGrid.setVerticalSpacing(landscapeSpacing);
			c(panelHeight);
			// In landscape, the height comes from availableHeight instead of a row count.
			b(availableHeight);
		}
	}

	public void setPortrait(boolean bIsPortrait) {

		if (bIsPortrait) {
			d(2);
		} else {
			d(4);
		}
	}
}
