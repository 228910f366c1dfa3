/*
 * Supplies the row of pen type icons, placed so that five items fit across a fixed total width
 * with equal gaps between them. initDrawables loads the layered drawables, records the width of
 * each rest layer and derives the shared gap and the per-slot width. The constructor turns these
 * into a left and right margin for each position, and getView shrinks every item except the
 * selected one. setPenColors tints the mask layers with palette colors looked up through
 * colorForIndex, and the eraser can be dimmed and made non-clickable.
 */
package com.htc.lucy.editor;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.htc.lucy.R;
import com.htc.lucy.pen.BrushType;

public class PenTypeAdapter extends BaseAdapter {
    private Context context = null;
    private Drawable[] penDrawables;
    private LayoutInflater inflater;
    /**
     * Read by position in getView alongside penDrawables to set each item's content description.
     */
    static int[] penTypeNames = {
            R.string.pen_type_pen, R.string.pen_type_crayon, R.string.pen_type_brush, 
            R.string.pen_type_highlighter, R.string.pen_type_eraser };
    private int selectedIndex = 0;
    private boolean eraserDisabled = false;
    private int penMargin = 0, calligraphyRestWidth = 0, pencilRestWidth = 0, paintbrushRestWidth = 0, highlighterRestWidth = 0, eraserWidth = 0, itemGap = 0, slotWidth = 0;
    private int penX = 0, pencilX = 0, pencilEndX = 0, brushX = 0, brushEndX = 0, highlighterX = 0, highlighterEndX = 0, eraserX = 0, eraserMargin = 0;
    private int totalWidth = 0, typeCount = 0;
    private int shorterPenTopMargin = 0, eraserHeight = 0, shorterPenHeight = 0, margin = 0;

    public PenTypeAdapter(Context context, int totalWidth, int typeCount) {
        this.context = context;
        this.totalWidth = totalWidth;
        this.typeCount = typeCount;
        // margin must be set before initDrawables, which subtracts it twice from the total width
        // when computing itemGap.
        margin = this.context.getResources().getDimensionPixelSize(R.dimen.M1);
        initDrawables();
        this.shorterPenHeight = DensityUtils.getScaledDimension(this.context, R.dimen.pen_mode_type_shorter_pen_height);
        this.penMargin = margin;
        // Each item owns a slotWidth-wide slot: its right margin is what the slot has left after
        // its left margin and rest width, and the next item's left margin is itemGap minus that.
        // Each pair of facing margins therefore adds up to itemGap. Example: total 500, five
        // types, margin 10 and widths 60, 50, 55, 65, 70 give itemGap 45 and slotWidth 100. The
        // margins then run 10|30, 15|35, 10|35, 10|25, 20|10, and each slot sums to 100.
        this.penX = this.slotWidth - margin - this.calligraphyRestWidth;
        this.pencilX = this.itemGap - this.penX;
        this.pencilEndX = this.slotWidth - this.pencilX - this.pencilRestWidth;
        this.brushX = this.itemGap - this.pencilEndX;
        this.brushEndX = this.slotWidth - this.brushX - this.paintbrushRestWidth;
        this.highlighterX = this.itemGap - this.brushEndX;
        this.highlighterEndX = this.slotWidth - this.highlighterX - this.highlighterRestWidth;
        this.eraserX = this.itemGap - this.highlighterEndX;
        this.eraserMargin = margin;
        this.eraserHeight = DensityUtils.getDrawableHeight(this.context, R.drawable.lucy_pen_eraser);
        // Unselected items are drawn at shorterPenHeight and pushed down by this difference. Their
        // bottoms therefore line up with the selected item, which uses the full eraser height with
        // no top margin.
        this.shorterPenTopMargin = this.eraserHeight - this.shorterPenHeight;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return penDrawables.length;
    }

    @Override
    public Object getItem(int position) {
        return penDrawables[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new item is inflated on each call, and its margins, height and alpha are all set below
        // from the current state.
        View v = inflater.inflate(R.layout.specific_pen_type_item, null);
        ImageView penView = (ImageView)v.findViewById(R.id.pen_type);
        // MATRIX with the default matrix draws each drawable at its intrinsic size instead of
        // fitting it to the view's height.
        penView.setScaleType(ImageView.ScaleType.MATRIX);
        int leftMargin, rightMargin;
        leftMargin = rightMargin = 0;
        // Positions outside 0 to 4 keep zero margins.
        switch(position) {
            case 0:
                leftMargin = this.penMargin;
                rightMargin = this.penX;
                break;
            case 1:
                leftMargin = this.pencilX;
                rightMargin = this.pencilEndX;
                break;
            case 2:
                leftMargin = this.brushX;
                rightMargin = this.brushEndX;
                break;
            case 3:
                leftMargin = this.highlighterX;
                rightMargin = this.highlighterEndX;
                break;
            case 4:
                leftMargin = this.eraserX;
                rightMargin = this.eraserMargin;
                break;
        }
        if(position != selectedIndex) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, this.shorterPenHeight);
            params.setMargins(leftMargin, this.shorterPenTopMargin, rightMargin, 0);
            penView.setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, this.eraserHeight);
            params.setMargins(leftMargin, 0, rightMargin, 0);
            penView.setLayoutParams(params);
        }
        // Only the eraser can be dimmed, to 40% opacity while eraserDisabled is set; every other
        // position is drawn fully opaque.
        if(position == BrushType.ERASER.ordinal()) {
            if(this.eraserDisabled)
                penView.setAlpha(0.4f);
            else
                penView.setAlpha(1f);
        } else {
            penView.setAlpha(1f);
        }
        penView.setImageDrawable(this.penDrawables[position]);
        penView.setContentDescription(this.context.getString(PenTypeAdapter.penTypeNames[position]));
        return v;
    }

    /**
     * Only stored; the new selection shows once the list rebuilds its views, for example after
     * notifyDataSetChanged.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public void setEraserDisabled(boolean b) {
        if(b == true) {
            this.eraserDisabled = true;
        } else {
            this.eraserDisabled = false;
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // Only the eraser can be made non-clickable; every other position stays enabled.
        if((position == BrushType.ERASER.ordinal()) && this.eraserDisabled)
            return false;
        else
            return true;
    }

    /**
     * Runs from the constructor after totalWidth, typeCount and margin are set, because itemGap
     * and slotWidth are computed from them at the end.
     */
    public void initDrawables() {
        this.penDrawables = new Drawable[5];
        this.penDrawables[BrushType.PEN.ordinal()] = DensityUtils.getDensityDrawable(this.context, R.drawable.lucy_pentype_calligraphy);
        // Each layered pen drawable gets its rest layer replaced by a DensityUtils drawable and
        // its mask layer by a newly loaded drawable. The mask layer is what setPenColors tints,
        // and the rest layer's width feeds the spacing math.
        Drawable tempDrawable = DensityUtils.getDensityDrawable(this.context, R.drawable.lucy_pen_calligraphy_rest);
        ((LayerDrawable)this.penDrawables[BrushType.PEN.ordinal()]).setDrawableByLayerId(R.id.lucy_pen_calligraphy_rest, tempDrawable);
        ((LayerDrawable)this.penDrawables[BrushType.PEN.ordinal()]).setDrawableByLayerId(R.id.lucy_pen_calligraphy_mask, this.context.getResources().getDrawable(R.drawable.lucy_pen_calligraphy_mask));
        this.calligraphyRestWidth = tempDrawable.getIntrinsicWidth();
        this.penDrawables[BrushType.PENCIL.ordinal()] = DensityUtils.getDensityDrawable(this.context, R.drawable.lucy_pentype_pencil);
        tempDrawable = DensityUtils.getDensityDrawable(this.context, R.drawable.lucy_pen_pencil_rest);
        ((LayerDrawable)this.penDrawables[BrushType.PENCIL.ordinal()]).setDrawableByLayerId(R.id.lucy_pen_pencil_rest, tempDrawable);
        ((LayerDrawable)this.penDrawables[BrushType.PENCIL.ordinal()]).setDrawableByLayerId(R.id.lucy_pen_pencil_mask, this.context.getResources().getDrawable(R.drawable.lucy_pen_pencil_mask));
        this.pencilRestWidth = tempDrawable.getIntrinsicWidth();
        this.penDrawables[BrushType.BRUSH.ordinal()] = DensityUtils.getDensityDrawable(this.context, R.drawable.lucy_pentype_paintbrush);
        tempDrawable = DensityUtils.getDensityDrawable(this.context, R.drawable.lucy_pen_paintbrush_rest);
        ((LayerDrawable)this.penDrawables[BrushType.BRUSH.ordinal()]).setDrawableByLayerId(R.id.lucy_pen_paintbrush_rest, tempDrawable);
        ((LayerDrawable)this.penDrawables[BrushType.BRUSH.ordinal()]).setDrawableByLayerId(R.id.lucy_pen_paintbrush_mask, this.context.getResources().getDrawable(R.drawable.lucy_pen_paintbrush_mask));
        this.paintbrushRestWidth = tempDrawable.getIntrinsicWidth();
        this.penDrawables[BrushType.HIGHLIGHTER.ordinal()] = DensityUtils.getDensityDrawable(this.context, R.drawable.lucy_pentype_highlighter);
        tempDrawable = DensityUtils.getDensityDrawable(this.context, R.drawable.lucy_pen_highlighter_rest);
        ((LayerDrawable)this.penDrawables[BrushType.HIGHLIGHTER.ordinal()]).setDrawableByLayerId(R.id.lucy_pen_highlighter_rest, tempDrawable);
        ((LayerDrawable)this.penDrawables[BrushType.HIGHLIGHTER.ordinal()]).setDrawableByLayerId(R.id.lucy_pen_highlighter_mask, this.context.getResources().getDrawable(R.drawable.lucy_pen_highlighter_mask));
        this.highlighterRestWidth = tempDrawable.getIntrinsicWidth();
        this.penDrawables[BrushType.ERASER.ordinal()] = DensityUtils.getDensityDrawable(this.context, R.drawable.lucy_pen_eraser);
        this.eraserWidth = this.penDrawables[BrushType.ERASER.ordinal()].getIntrinsicWidth();
        // The space left after both outer margins and all five item widths is split evenly over
        // typeCount - 1 gaps, so typeCount must be above 1. Both divisions are integer divisions,
        // so any remainder pixels are dropped.
        this.itemGap = (this.totalWidth - 2 * margin - this.calligraphyRestWidth - this.pencilRestWidth - this.paintbrushRestWidth - this.highlighterRestWidth - this.eraserWidth) / (this.typeCount - 1);
        this.slotWidth = this.totalWidth / this.typeCount;
    }

    /**
     * MULTIPLY filters are set on the mask layers only, so the rest layers keep their own colors.
     */
    public void setPenColors(int pencilColor, int brushColor, int highlighterColor, int calligraphyColor) {
        // A pencil index of 14 is moved to 15, so the pencil uses the pen_color_black resource
        // where the other pens at 14 use palette_color_black.
        if(14 == pencilColor) {
            pencilColor++;
        }
        ((LayerDrawable)this.penDrawables[BrushType.PENCIL.ordinal()]).
                findDrawableByLayerId(R.id.lucy_pen_pencil_mask).setColorFilter(colorForIndex(context, pencilColor), PorterDuff.Mode.MULTIPLY);
        ((LayerDrawable)this.penDrawables[BrushType.BRUSH.ordinal()]).
                findDrawableByLayerId(R.id.lucy_pen_paintbrush_mask).setColorFilter(colorForIndex(context, brushColor), PorterDuff.Mode.MULTIPLY);
        ((LayerDrawable)this.penDrawables[BrushType.HIGHLIGHTER.ordinal()]).
                findDrawableByLayerId(R.id.lucy_pen_highlighter_mask).setColorFilter(colorForIndex(context, highlighterColor), PorterDuff.Mode.MULTIPLY);
        ((LayerDrawable)this.penDrawables[BrushType.PEN.ordinal()]).
                findDrawableByLayerId(R.id.lucy_pen_calligraphy_mask).setColorFilter(colorForIndex(context, calligraphyColor), PorterDuff.Mode.MULTIPLY);
        notifyDataSetChanged();
    }
    
    /**
     * Maps a palette index to a color: 0 to 14 follow the order of PaletteAdapter.penColors, and
     * 15 is pen_color_black. A null context or any other index yields 0.
     */
    public static int colorForIndex(Context context, int index) {
        if(context == null) {
            return 0;
        } else {
            switch (index) {
            case 0:
                return context.getResources().getColor(R.color.pen_color_brown);
            case 1:
                return context.getResources().getColor(R.color.pen_color_tan);
            case 2:
                return context.getResources().getColor(R.color.pen_color_yellow);
            case 3:
                return context.getResources().getColor(R.color.pen_color_orange);
            case 4:
                return context.getResources().getColor(R.color.pen_color_red);
            case 5:
                return context.getResources().getColor(R.color.pen_color_blue);
            case 6:
                return context.getResources().getColor(R.color.pen_color_skyblue);
            case 7:
                return context.getResources().getColor(R.color.pen_color_darkseagreen);
            case 8:
                return context.getResources().getColor(R.color.pen_color_green);
            case 9:
                return context.getResources().getColor(R.color.pen_color_yellowgreen);
            case 10:
                return context.getResources().getColor(R.color.pen_color_purple);
            case 11:
                return context.getResources().getColor(R.color.pen_color_pink);
            case 12:
                return context.getResources().getColor(R.color.pen_color_white);            
            case 13:
                return context.getResources().getColor(R.color.pen_color_gray);
            case 14:
                return context.getResources().getColor(R.color.palette_color_black);
            case 15:
                return context.getResources().getColor(R.color.pen_color_black);
            default:
                return 0;
            }
        }
    }
}
