/*
 * Supplies the cells of a pen color palette: each cell tints one shared palette icon with one
 * color and labels it with the matching color name. The constructor resolves all colors once and
 * sizes square cells from the icon width plus margins. It also draws a square outline bitmap that
 * getView puts behind the selected cell. setSelectedIndex and setDisabled only store state, which
 * shows when cells are next built; disabling dims every cell, hides the outline and makes all
 * cells non-clickable.
 */
package com.htc.lucy.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.htc.lucy.R;
import com.htc.lucy.util.NoteUtils;

public class PaletteAdapter extends BaseAdapter {
    private Context context = null;
    private Drawable paletteDrawable;
    private LayoutInflater inflater;
    /**
     * Parallel to penColorNames: index i gives a color resource and its spoken name. getCount uses
     * this array while getView indexes both, so the two must keep the same length. The order
     * matches colorForIndex indices 0 to 14 in PenTypeAdapter.
     */
    static int[] penColors = {
            R.color.pen_color_brown, R.color.pen_color_tan, R.color.pen_color_yellow, 
            R.color.pen_color_orange, R.color.pen_color_red, R.color.pen_color_blue,
            R.color.pen_color_skyblue, R.color.pen_color_darkseagreen, R.color.pen_color_green,
            R.color.pen_color_yellowgreen, R.color.pen_color_purple, R.color.pen_color_pink,
            R.color.pen_color_white, R.color.pen_color_gray, R.color.palette_color_black };
    static int[] penColorNames = {
            R.string.pen_color_brown, R.string.pen_color_tan, R.string.pen_color_yellow, 
            R.string.pen_color_orange, R.string.pen_color_red, R.string.pen_color_blue,
            R.string.pen_color_skyblue, R.string.pen_color_lightgreen, R.string.pen_color_green,
            R.string.pen_color_yellowgreen, R.string.pen_color_purple, R.string.pen_color_pink,
            R.string.pen_color_white, R.string.pen_color_gray, R.string.pen_color_black };
    private int[] penColorValues;
    private int selectedIndex = 0;
    private int paletteWidth = 0;
    private int cellWidth = 0, cellHeight = 0, cellMargin = 0;
    private int frameSize = 0;
    private Drawable frameDrawable = null;
    private boolean disabled = false;

    public PaletteAdapter(Context context) {
        this.context = context;
        paletteDrawable = DensityUtils.getDensityDrawable(this.context, R.drawable.lucy_icon_color_palette);
        paletteWidth = paletteDrawable.getIntrinsicWidth();
        this.inflater = LayoutInflater.from(context);
        this.penColorValues = new int[PaletteAdapter.penColors.length];
        for(int i = 0; i < PaletteAdapter.penColors.length; i++) {
            penColorValues[i] = this.context.getResources().getColor(penColors[i]);
        }
        // Cells are square: the icon width plus the margin on each side. For example, a 48px icon
        // with a 6px margin gives 48 + 12 = 60, so each cell is 60x60.
        this.cellMargin = 2 * DensityUtils.getScaledDimension(this.context, R.dimen.pen_mode_color_vertical_margin);
        this.cellWidth = this.paletteWidth + this.cellMargin;
        this.cellHeight = this.cellWidth;
        
        this.frameSize = DensityUtils.getScaledDimension(this.context, R.dimen.pen_mode_frame_square_width);
        Bitmap frameBitmap = Bitmap.createBitmap(this.frameSize, this.frameSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frameBitmap);

        int lineWidth = DensityUtils.getScaledDimension(this.context, R.dimen.pen_mode_frame_width);
        int lineWidth2 = lineWidth / 2;
        // Holds four lines of four floats each (start x, start y, end x, end y), drawn top, right,
        // bottom, left. Strokes are centered on their line, so each line sits half a stroke in
        // from its edge to stay inside the bitmap. With width 4 and size 40, the top line sits at
        // y 2 and covers 0 to 4, and the right line sits at x 38 and covers 36 to 40.
        float[] points = new float[16];
        if(lineWidth % 2 == 0) {
            points[0] = 0;  points[1] = lineWidth2;     points[2] = this.frameSize;          points[3] = lineWidth2;
            points[4] = this.frameSize - lineWidth2;    points[5] = 0;  
            points[6] = this.frameSize - lineWidth2;    points[7] = this.frameSize + lineWidth2;
            points[8] = this.frameSize;                 points[9] = this.frameSize - lineWidth2;
            points[10] = 0;                             points[11] = this.frameSize - lineWidth2;
            points[12] = lineWidth2;                    points[13] = this.frameSize;
            points[14] = lineWidth2;                    points[15] = 0;
        } else {
            points[0] = 0;  points[1] = lineWidth2;     points[2] = this.frameSize;          points[3] = lineWidth2;
            points[4] = this.frameSize - 1 - lineWidth2;points[5] = 0;  
            points[6] = this.frameSize - 1 - lineWidth2;points[7] = this.frameSize + lineWidth2;
            points[8] = this.frameSize;                 points[9] = this.frameSize - 1 - lineWidth2;
            points[10] = 0;                             points[11] = this.frameSize - 1- lineWidth2;
            points[12] = lineWidth2;                    points[13] = this.frameSize;
            points[14] = lineWidth2;                    points[15] = 0;
        }

        Paint paint = new Paint();
        paint.setStrokeWidth(lineWidth);
        // The outline takes the color returned by NoteUtils.getThemeSizeSmall.
        paint.setColor(NoteUtils.getThemeSizeSmall(this.context));
        canvas.drawLines(points, paint);
        frameDrawable = new BitmapDrawable(this.context.getResources(), frameBitmap);
    }

    @Override
    public int getCount() {
        return PaletteAdapter.penColors.length;
    }

    @Override
    public Object getItem(int position) {
        // Always null; callers work from positions and item ids.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh item is inflated on every call and convertView is not used, so each cell is
        // built from the current selection and disabled state.
        View v = inflater.inflate(R.layout.specific_color_palette_item, null);
        ColorImageView colorPalette = (ColorImageView)v.findViewById(R.id.color_palette);
        ImageView edgeFrame = (ImageView)v.findViewById(R.id.edge_frame);
        FrameLayout colorPaletteLayer = (FrameLayout)v.findViewById(R.id.color_palette_layer);
        // Sets the outer layer to the square cell size computed in the constructor.
        colorPaletteLayer.setLayoutParams(new AbsListView.LayoutParams(this.cellWidth, this.cellHeight));
        colorPalette.setColor(this.penColorValues[position]);
        colorPalette.setImageDrawable(this.paletteDrawable);
        colorPalette.setContentDescription(this.context.getString(PaletteAdapter.penColorNames[position]));
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(this.frameSize, this.frameSize);
        frameParams.gravity = Gravity.CENTER;
        edgeFrame.setLayoutParams(frameParams);
        // Disabled takes priority over selection: no cell shows the outline, and every color is
        // drawn at 40% opacity.
        if(this.disabled) {
            colorPalette.setAlpha(0.4f);
            edgeFrame.setBackground(null);
        } else {
            colorPalette.setAlpha(1f);
            if(selectedIndex == position)
                edgeFrame.setBackground(frameDrawable);
            else
                edgeFrame.setBackground(null);
        }
        return v;
    }

    /**
     * Only stored; the outline moves when getView next runs for the affected cells.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public void setDisabled(boolean b) {
        this.disabled = b;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every position gets the same answer, so disabling blocks the whole palette.
        return !this.disabled;
    }
    
}
