/*
 * Builds the pen settings popup: a pen type grid, a stroke preview, a PanelBar and a color
 * palette, stacked in a LinearLayout and sized from the display and from drawable resources.
 * Per-type BrushSettings live in penProps; the constructor loads them from preferences and
 * savePenProps writes them back. The grids and the bar hold the live selection: resetPenProp
 * copies that selection into penProps, and syncPenSelection copies penProps back onto the
 * controls. The click listeners and PenBarListener call back into this panel, and PreviewHandler
 * rebuilds the preview from the controls when MSG_UPDATE_PREVIEW arrives.
 */
package com.htc.lucy.editor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.htc.lucy.R;
import com.htc.lucy.pen.BrushSettings;
import com.htc.lucy.pen.BrushType;
import com.htc.lucy.pen.HtcStrokePreview;
import com.htc.lucy.setting.LucyPreferences;
import com.htc.lucy.setting.PenPreferenceKey;
import com.htc.lucy.util.AppConfig;
import com.htc.lucy.util.Logger2;

public class PenPanel extends LinearLayout {
    private FrameLayout penTypeLayout;
    private ImageView typeDivider;
    private int typeColumns;

    HtcStrokePreview strokePreview;
    PanelGrid penTypeGrid;
    PanelGrid penColorGrid;
    private PanelBar penBolderBar;
    private ImageView bolderDivider;
    private int colorColumns;
    /**
     * Created lazily in init, so running init again keeps the same adapters and their selection
     * state.
     */
    PaletteAdapter colorAdapter = null;
    PenTypeAdapter typeAdapter = null;
    /**
     * Popup size in pixels, fixed in the constructor from the display; init lays out every gap
     * against popupHeight.
     */
    private int popupWidth = 0;
    private int popupHeight = 0;

    public int getPopupWidth() {
        return popupWidth;
    }

    public int getPopupHeight() {
        return popupHeight;
    }

    public HtcStrokePreview getStrokePreview() {
        return strokePreview;
    }

    /**
     * Passing false disables the eraser cell in the type adapter; nothing happens before init has
     * created the adapter.
     */
    public void setEraserActivated(boolean enabled) {
        if (typeAdapter != null) {
            typeAdapter.setEraserDisabled(!enabled);
            typeAdapter.notifyDataSetChanged();
        }
    }

    private int sideMargin = 0;
    private int panelPadding = 0;

    private int strokePreviewWidth = 0;
    private int strokePreviewHeight = 0;
    private int eraserHeight = 0;
    private int thumbHeight = 0;

    private int barTotalHeight = 0;
    private int colorHeight = 0;
    private int colorVerticalMargin = 0;

    /**
     * Top gap of each section, filled in by init from the height left over after the fixed parts.
     */
    private int typeGridTop = 0;
    private int strokePreviewTop = 0;
    private int barTop = 0;
    private int colorTop = 0;
    private int colorBottom = 0;
    private int dividerHeight = 0;
    /**
     * curTypeIdx picks the penProps entry the panel works on, curDrawTypeIdx follows the last
     * pick, and lastPenTypeIdx skips the eraser and is what savePenProps stores.
     */
    private int curTypeIdx = BrushType.PENCIL.ordinal();
    private int curDrawTypeIdx = BrushType.PENCIL.ordinal();
    private int lastPenTypeIdx = BrushType.PENCIL.ordinal();
    /**
     * One BrushSettings per type, indexed by BrushType ordinal; loadPenProps fills six entries.
     */
    private BrushSettings[] penProps = null;
    PanelListener panelListener;
    private PenMode curMode = PenMode.DRAW;
    /**
     * Field initializers run after super(context) but before the constructor body, so these
     * listeners exist before init attaches them.
     */
    AdapterView.OnItemClickListener colorItemListener = new ColorItemClickListener(this);
    AdapterView.OnItemClickListener typeItemListener = new TypeItemClickListener(this);
    /**
     * The only message code PreviewHandler reacts to.
     */
    public static int MSG_UPDATE_PREVIEW = 0;
    Handler previewHandler = new PreviewHandler(this);

    public PenPanel(Context context) {
        super(context);
        // Preferences are loaded first because init, run at the end of this constructor, reads
        // penProps through getPenProp.
        loadPenProps();
        LayoutInflater.from(context).inflate(R.layout.specific_pen_panel, this);
        typeColumns = getResources().getInteger(R.integer.pen_mode_tyep_column_num);
        colorColumns = getResources().getInteger(R.integer.pen_mode_color_column_num);

        sideMargin = getResources().getDimensionPixelSize(R.dimen.M1);
        panelPadding = getResources().getDimensionPixelSize(R.dimen.M2);

        // Looks up the system status bar height by name; if the identifier is missing the height
        // stays 0, and the error is logged only in debug mode.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

        int barHeight = 0;
        if (resourceId > 0) {
            barHeight = getResources().getDimensionPixelSize(resourceId);
        } else if (AppConfig.debugMode) {
            Logger2.logError("Lucy", "Can't get status_bar_height");
        }

        Display rec = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Rect rect = new Rect();
        rec.getRectSize(rect);

        int colorWidth = com.htc.lucy.editor.DensityUtils.getDrawableWidth(getContext(),
                R.drawable.lucy_icon_color_palette);
        // Five swatches, four gaps and both side margins; e.g. 60 px swatches, 10 px gaps and a 20
        // px side margin give 300 + 40 + 40 = 380.
        popupWidth = colorWidth * 5
                + com.htc.lucy.editor.DensityUtils.getScaledDimension(getContext(), R.dimen.pen_mode_color_horizontal_margin)
                * 4 + sideMargin * 2;
        // Uses the shorter display side, so the popup height is the same in both orientations.
        // E.g. a 1080 x 1920 portrait display with a 63 px status bar and 16 px padding gives 1080
        // - 63 - 32 = 985.
        if (rect.height() > rect.width()) {
            popupHeight = rect.width() - barHeight - panelPadding * 2;
        } else {
            popupHeight = rect.height() - barHeight - panelPadding * 2;
        }
        dividerHeight = DensityUtils.getDrawableHeight(getContext(), R.drawable.common_b_div_land);

        strokePreviewWidth = popupWidth - sideMargin * 2;
        strokePreviewHeight = DensityUtils.getScaledDimension(getContext(), R.dimen.pen_mode_stroke_height);
        eraserHeight = DensityUtils.getDrawableHeight(getContext(), R.drawable.lucy_pen_eraser);

        colorVerticalMargin = com.htc.lucy.editor.DensityUtils.getScaledDimension(getContext(), R.dimen.pen_mode_color_vertical_margin);
        // Three swatch rows, each with a vertical margin above and below: 3 * width + 6 * margin.
        colorHeight = colorWidth * 3 + colorVerticalMargin * 3 * 2;

        // Must come after the sizes above, since the layout arithmetic in init reads all of them.
        init();
    }

    public void init() {
        final Context context = getContext();
        penBolderBar = ((PanelBar) findViewById(R.id.pen_seekbar));
        // thumbHeight is known only once the inflated bar is found, so barTotalHeight is computed
        // here and not in the constructor.
        thumbHeight = penBolderBar.getThumb().getIntrinsicHeight();

        barTotalHeight = strokePreviewHeight + thumbHeight;

        // Height left for the five gaps after the type row, the bar section, the palette and two
        // dividers. E.g. 213 gives 42 each with remainder 3, so typeGridTop, strokePreviewTop and
        // barTop become 43 while colorTop and colorBottom stay 42. A negative value gives negative
        // gaps, and the loop below then does not run because the remainder is zero or negative.
        int remainingHeight = popupHeight - eraserHeight - barTotalHeight - colorHeight - dividerHeight * 2;
        int nPadding = remainingHeight / 5;
        int oddPadding = remainingHeight % 5;

        colorTop = colorBottom = barTop = strokePreviewTop = typeGridTop = nPadding;

        // hand the leftover pixels out one by one to the first gaps
        for (int i = 0; i < oddPadding; ++i) {
            switch (i) {
                case 0:
                    typeGridTop += 1;
                    break;
                case 1:
                    strokePreviewTop += 1;
                    break;
                case 2:
                    barTop += 1;
                    break;
                case 3:
                    colorTop += 1;
                    break;
                // Never reached: a remainder of division by 5 is at most 4, so i stays within
                // 0..3.
                default:
                    break;
            }
        }

        // The bar's gap is added to its own height and passed to initPanelBar instead of being set
        // as a layout margin.
        LayoutParams barLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, thumbHeight + barTop);
        penBolderBar.initPanelBar(context, sideMargin, barTop);
        penBolderBar.setLayoutParams(barLayoutParams);
        penBolderBar.setPanelBarListener(new PenBarListener(this));

        if (colorAdapter == null) {
            colorAdapter = new PaletteAdapter(context);
        }

        penColorGrid = (PanelGrid) findViewById(R.id.pen_color_layout);
        penColorGrid.setNumColumns(colorColumns);
        penColorGrid.setAdapter(colorAdapter);
        penColorGrid.setVerticalScrollBarEnabled(false);
        penColorGrid.setHorizontalScrollBarEnabled(false);

        // Grid spacing is the horizontal color margin minus twice the vertical color margin; e.g.
        // 10 - 2 * 3 = 4 px.
        int colorHorizontalSpacing = DensityUtils.getScaledDimension(getContext(),
                R.dimen.pen_mode_color_vertical_margin) * 2;
        penColorGrid.setHorizontalSpacing(DensityUtils.getScaledDimension(getContext(),
                R.dimen.pen_mode_color_horizontal_margin)
                - colorHorizontalSpacing);

        LayoutParams colorgridlayoutparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Each side margin is reduced by colorVerticalMargin, so the grid extends that far past
        // the side margin.
        int colorLeft = sideMargin - colorVerticalMargin;
        int colorRight = sideMargin - colorVerticalMargin;
        colorgridlayoutparams.setMargins(colorLeft, colorTop, colorRight, colorBottom);
        penColorGrid.setLayoutParams(colorgridlayoutparams);
        penColorGrid.setOnItemClickListener(colorItemListener);

        if (typeAdapter == null) {
            typeAdapter = new PenTypeAdapter(context, popupWidth, typeColumns);
        }
        // Gives the type cells the stored getSize value of the four drawing types, which this
        // panel uses as their color index.
        typeAdapter.setPenColors(getPenProp(BrushType.PENCIL.ordinal()).getSize(),
                getPenProp(BrushType.BRUSH.ordinal()).getSize(),
                getPenProp(BrushType.HIGHLIGHTER.ordinal()).getSize(),
                getPenProp(BrushType.PEN.ordinal()).getSize());
        penTypeGrid = (PanelGrid) findViewById(R.id.pen_type);
        penTypeGrid.setNumColumns(typeColumns);
        penTypeGrid.setAdapter(typeAdapter);
        penTypeGrid.setVerticalScrollBarEnabled(false);
        penTypeGrid.setHorizontalScrollBarEnabled(false);

        // The type grid spans the full popup width at the height of the eraser drawable.
        FrameLayout.LayoutParams typeLayoutParams = new FrameLayout.LayoutParams(popupWidth, eraserHeight);
        typeLayoutParams.setMargins(0, typeGridTop, 0, 0);
        penTypeGrid.setLayoutParams(typeLayoutParams);
        penTypeGrid.setOnItemClickListener(typeItemListener);

        penTypeLayout = (FrameLayout) findViewById(R.id.pen_type_layout);

        ImageView shadowView = (ImageView) findViewById(R.id.shadow);
        final Drawable shadowDrawable = com.htc.lucy.editor.DensityUtils.getDensityDrawable(getContext(), R.drawable.lucy_pen_shadow);

        FrameLayout.LayoutParams shadowParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, shadowDrawable.getIntrinsicHeight());
        shadowParams.gravity = Gravity.BOTTOM;
        shadowView.setLayoutParams(shadowParams);
        shadowView.setBackground(shadowDrawable);

        // Must run before the preview is created, so the grids and the bar already show the
        // current type's values that the preview settings read back.
        syncPenSelection();

        strokePreview = (HtcStrokePreview) findViewById(R.id.pen_stroke_preview);
        strokePreview.initHtcStrokePreview(context, new BrushSettings(getPenTypeIdx(), getPenColorIdx(), getPenBolder(),
                getContext().getResources()), strokePreviewWidth, strokePreviewHeight);
        LayoutParams strokeLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, strokePreviewHeight);
        strokeLayoutParams.setMargins(sideMargin, strokePreviewTop, sideMargin, 0);
        strokePreview.setLayoutParams(strokeLayoutParams);

        int typeIdx = getPenTypeIdx();
        // The getSize value of a settings object is the color index the palette highlights.
        int colorIdx = getPenProp(typeIdx).getSize();

        colorAdapter.setSelectedIndex(colorIdx);
        typeAdapter.setSelectedIndex(typeIdx);

        // The eraser disables the palette and shows a white bar; any other type tints the bar with
        // its stored color.
        if (typeIdx != BrushType.ERASER.ordinal()) {
            colorAdapter.setDisabled(false);
            setBarColor(getPenProp(typeIdx).getColor());
        } else {
            colorAdapter.setDisabled(true);
            setBarColor(Color.WHITE);
        }

        typeDivider = ((ImageView) findViewById(R.id.pen_type_divider));
        bolderDivider = ((ImageView) findViewById(R.id.pen_bolder_divider));

        // The click listeners fetch this handler from the grids to request preview redraws.
        penTypeGrid.registerPreviewHandler(previewHandler);
        penColorGrid.registerPreviewHandler(previewHandler);
        penBolderBar.registerPreviewHandler(previewHandler);
    }

    public void setPanelLayoutListener(PanelListener panelLayoutListener) {
        panelListener = panelLayoutListener;
    }

    /**
     * Pushes the current type's stored color index and pressure onto the grids and the bar; it
     * pairs with resetPenProp, which reads them back.
     */
    public void syncPenSelection() {
        int typeIdx = getCurTypeIdx();

        setPenTypeIdx(typeIdx);
        setPenColorIdx(getPenProp(typeIdx).getSize());
        setPenBolder(getPenProp(typeIdx).getPressure());
    }

    /**
     * Reads the type grid's selection, which can differ from curTypeIdx until a listener or
     * syncPenSelection aligns them.
     */
    public int getPenTypeIdx() {
        return penTypeGrid.getSelectItemId();
    }

    public void setPenTypeIdx(int index) {
        penTypeGrid.setSelectItemId(index);
        typeAdapter.setSelectedIndex(index);
    }

    public int getPenColorIdx() {
        return penColorGrid.getSelectItemId();
    }

    public void setPenColorIdx(int index) {
        penColorGrid.setSelectItemId(index);
    }

    /**
     * The bar position is truncated to an int.
     */
    public int getPenBolder() {
        return (int) penBolderBar.getBarPos();
    }

    public void setPenBolder(int pressure) {
        penBolderBar.setBarPos(pressure);
    }

    /**
     * Height of the type section: the row, its top gap and one divider.
     */
    public int getPenTypeHeight() {
        return eraserHeight + typeGridTop + dividerHeight;
    }

    public void setPenTypeVisible(boolean visible) {
        if (!visible) {
            penTypeLayout.setVisibility(View.GONE);
            typeDivider.setVisibility(View.GONE);
        } else {
            penTypeLayout.setVisibility(View.VISIBLE);
            typeDivider.setVisibility(View.VISIBLE);
        }
    }

    public PaletteAdapter getPenColorAdapter() {
        return colorAdapter;
    }

    /**
     * Ignored until init has found the bar.
     */
    public void setBarColor(int color) {
        if (penBolderBar != null) {
            penBolderBar.setProgressBarColor(color);
        }
    }

    public void requestPreviewRefresh() {
        previewHandler.sendEmptyMessage(MSG_UPDATE_PREVIEW);
    }

    /**
     * Throws ArrayIndexOutOfBoundsException if curTypeIdx lies outside penProps.
     */
    public BrushSettings getCurPenProp() {
        return penProps[curTypeIdx];
    }

    public BrushSettings getPenProp(int index) {
        return penProps[index];
    }

    public BrushSettings getWriterProp() {
        return penProps[BrushType.WRITER.ordinal()];
    }

    public int getCurTypeIdx() {
        return curTypeIdx;
    }

    public void setCurTypeIdx(int curTypeIdx) {
        this.curTypeIdx = curTypeIdx;
    }

    public int getCurDrawTypeIdx() {
        return curDrawTypeIdx;
    }

    /**
     * lastPenTypeIdx skips the eraser, so it keeps the last drawing type picked through this
     * setter.
     */
    public void setCurDrawTypeIdx(int type) {
        if (type != BrushType.ERASER.ordinal()) {
            lastPenTypeIdx = type;
        }
        curDrawTypeIdx = type;
    }

    public int getCurLastPenTypeIdx() {
        return lastPenTypeIdx;
    }

    public void setCurLastPenTypeIdx(int index) {
        lastPenTypeIdx = index;
    }

    public PenMode getCurMode() {
        return curMode;
    }

    public void setCurMode(PenMode index) {
        curMode = index;
    }

    /**
     * Replaces this type's settings with the grid's color index and the bar position, so it must
     * be called while the controls still show that type.
     */
    public void resetPenProp(int type) {
        this.penProps[type] = new BrushSettings(type, getPenColorIdx(), getPenBolder(), getContext().getResources());
    }

    /**
     * The stored type index seeds all three type indexes, and each of the six types gets its color
     * and pressure from preferences under its own BrushType key.
     */
    public void loadPenProps() {
        // The pen type is stored under the PENCIL key, and savePenProps writes it under the same
        // key.
        int curTypeIndex = LucyPreferences.getPenSetting(getContext(), BrushType.PENCIL, PenPreferenceKey.PREFERENCE_PEN_TYPE);
        lastPenTypeIdx = curTypeIndex;
        curDrawTypeIdx = curTypeIndex;
        curTypeIdx = curTypeIndex;
        penProps = new BrushSettings[6];

        int nColor = LucyPreferences.getPenSetting(getContext(), BrushType.ERASER, PenPreferenceKey.PREFERENCE_PEN_COLOR);
        int nBolder = LucyPreferences.getPenSetting(getContext(), BrushType.ERASER, PenPreferenceKey.PREFERENCE_PEN_BOLDER);
        penProps[BrushType.ERASER.ordinal()] = new BrushSettings(BrushType.ERASER.ordinal(), nColor, nBolder,
                getContext().getResources());

        nColor = LucyPreferences.getPenSetting(getContext(), BrushType.PENCIL, PenPreferenceKey.PREFERENCE_PEN_COLOR);
        nBolder = LucyPreferences.getPenSetting(getContext(), BrushType.PENCIL, PenPreferenceKey.PREFERENCE_PEN_BOLDER);
        penProps[BrushType.PENCIL.ordinal()] = new BrushSettings(BrushType.PENCIL.ordinal(), nColor, nBolder,
                getContext().getResources());

        nColor = LucyPreferences.getPenSetting(getContext(), BrushType.BRUSH, PenPreferenceKey.PREFERENCE_PEN_COLOR);
        nBolder = LucyPreferences.getPenSetting(getContext(), BrushType.BRUSH, PenPreferenceKey.PREFERENCE_PEN_BOLDER);
        penProps[BrushType.BRUSH.ordinal()] = new BrushSettings(BrushType.BRUSH.ordinal(), nColor, nBolder,
                getContext().getResources());


        nColor = LucyPreferences.getPenSetting(getContext(), BrushType.HIGHLIGHTER, PenPreferenceKey.PREFERENCE_PEN_COLOR);
        nBolder = LucyPreferences.getPenSetting(getContext(), BrushType.HIGHLIGHTER, PenPreferenceKey.PREFERENCE_PEN_BOLDER);
        penProps[BrushType.HIGHLIGHTER.ordinal()] = new BrushSettings(BrushType.HIGHLIGHTER.ordinal(), nColor, nBolder,
                getContext().getResources());

        nColor = LucyPreferences.getPenSetting(getContext(), BrushType.PEN, PenPreferenceKey.PREFERENCE_PEN_COLOR);
        nBolder = LucyPreferences.getPenSetting(getContext(), BrushType.PEN, PenPreferenceKey.PREFERENCE_PEN_BOLDER);
        penProps[BrushType.PEN.ordinal()] = new BrushSettings(BrushType.PEN.ordinal(), nColor, nBolder,
                getContext().getResources());

        nColor = LucyPreferences.getPenSetting(getContext(), BrushType.WRITER, PenPreferenceKey.PREFERENCE_PEN_COLOR);
        nBolder = LucyPreferences.getPenSetting(getContext(), BrushType.WRITER, PenPreferenceKey.PREFERENCE_PEN_BOLDER);
        penProps[BrushType.WRITER.ordinal()] = new BrushSettings(BrushType.WRITER.ordinal(), nColor, nBolder,
                getContext().getResources());
    }

    /**
     * Persists lastPenTypeIdx rather than curTypeIdx as the pen type, then stores each type's
     * getSize as its color and getPressure as its bolder.
     */
    public void savePenProps() {
        LucyPreferences.setPenSetting(getContext(), BrushType.PENCIL, PenPreferenceKey.PREFERENCE_PEN_TYPE, lastPenTypeIdx);
        LucyPreferences.setPenSetting(getContext(), BrushType.ERASER,  PenPreferenceKey.PREFERENCE_PEN_BOLDER, penProps[BrushType.ERASER
                .ordinal()].getPressure());

        LucyPreferences.setPenSetting(getContext(), BrushType.PENCIL,  PenPreferenceKey.PREFERENCE_PEN_COLOR, penProps[BrushType.PENCIL
                .ordinal()].getSize());
        LucyPreferences.setPenSetting(getContext(), BrushType.PENCIL,  PenPreferenceKey.PREFERENCE_PEN_BOLDER, penProps[BrushType.PENCIL
                .ordinal()].getPressure());

        LucyPreferences.setPenSetting(getContext(), BrushType.BRUSH, PenPreferenceKey.PREFERENCE_PEN_COLOR, penProps[BrushType.BRUSH
                .ordinal()].getSize());
        LucyPreferences.setPenSetting(getContext(), BrushType.BRUSH, PenPreferenceKey.PREFERENCE_PEN_BOLDER, penProps[BrushType.BRUSH
                .ordinal()].getPressure());

        LucyPreferences.setPenSetting(getContext(), BrushType.HIGHLIGHTER, PenPreferenceKey.PREFERENCE_PEN_COLOR, penProps[BrushType.HIGHLIGHTER
                .ordinal()].getSize());
        LucyPreferences.setPenSetting(getContext(), BrushType.HIGHLIGHTER, PenPreferenceKey.PREFERENCE_PEN_BOLDER, penProps[BrushType.HIGHLIGHTER
                .ordinal()].getPressure());

        LucyPreferences.setPenSetting(getContext(), BrushType.PEN, PenPreferenceKey.PREFERENCE_PEN_COLOR, penProps[BrushType.PEN
                .ordinal()].getSize());
        LucyPreferences.setPenSetting(getContext(), BrushType.PEN, PenPreferenceKey.PREFERENCE_PEN_BOLDER, penProps[BrushType.PEN
                .ordinal()].getPressure());

        LucyPreferences.setPenSetting(getContext(), BrushType.WRITER, PenPreferenceKey.PREFERENCE_PEN_COLOR, penProps[BrushType.WRITER
                .ordinal()].getSize());
        LucyPreferences.setPenSetting(getContext(), BrushType.WRITER, PenPreferenceKey.PREFERENCE_PEN_BOLDER, penProps[BrushType.WRITER
                .ordinal()].getPressure());
    }
}
