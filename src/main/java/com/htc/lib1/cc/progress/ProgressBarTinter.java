package com.htc.lib1.cc.progress;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ProgressBar;

import com.htc.lib1.resource.ThemeAttrs;
import com.htc.lib1.cc.theme.ThemeColorResolver;

public class ProgressBarTinter
{
    /**
     * Tint the progress bar layers
     * @param context   Context used to obtain the resources/theme values
     * @param bar       ProgressBar to tint
     * @param category  Element category used to select the tint color
     */
    @Deprecated
    public static void tintProgressBar(Context context, ProgressBar bar, int category)
    {
        // Exception Handling
        if(null == context || null == bar || null == context.getResources())
            return;

        // The progress drawable must be a LayerDrawable, or this cast throws ClassCastException. A
        // null drawable leaves the bar unchanged.
        LayerDrawable drawable = (LayerDrawable)bar.getProgressDrawable();
        if(null != drawable) {
            LayerDrawable newdrawable = tintLayers(context, drawable, category);
            bar.setProgressDrawable(newdrawable);
        }
    }

    /**
     * Expects at least three layers: 0 is the track, 1 is the progress and 2 is the secondary
     * progress. The layers are tinted in place and the same instance is returned.
     */
    private static LayerDrawable tintLayers(Context context, LayerDrawable layer, int category)
    {
        //retrieve all themes' color
        int backgroundColor = ThemeColorResolver.getColor(context, ThemeAttrs.ThemeColor_progress_track_center_color);
        int ctColor = 0;
        // Only category 2 selects the light category color. Every other value uses the normal
        // category color.
        if( 2 == category) {
            ctColor = ThemeColorResolver.getColor(context, ThemeAttrs.ThemeColor_light_category_color);
        } else {
            ctColor = ThemeColorResolver.getColor(context, ThemeAttrs.ThemeColor_category_color);
        }
        // The primary progress layer is drawn at half the category color's alpha.
        int progressColor = adjustAlpha(ctColor, 0.5f);

        if(layer != null)
        {
            //reset color for all layer one by one
            Drawable backDrawable     = layer.getDrawable(0);
            Drawable progDrawable     = layer.getDrawable(1);
            Drawable secondPrgDrawable = layer.getDrawable(2);

            //back drawable
            backDrawable.mutate().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);

            // mutate() keeps the color filter off other drawables that share this drawable's
            // constant state.
            progDrawable.mutate().setColorFilter(progressColor, PorterDuff.Mode.SRC_ATOP);

            secondPrgDrawable.mutate().setColorFilter(ctColor, PorterDuff.Mode.SRC_ATOP);
        }
        return layer;
    }

    /**
     * Scales only the alpha byte. For example, 0xFF336699 with factor 0.5 gives alpha 255 * 0.5 =
     * 127.5, truncated to 127, so the result is 0x7F336699. The factor is expected to be between 0
     * and 1 so the alpha still fits in 8 bits.
     */
    public static int adjustAlpha(int color, float factor)
    {
        // Get Alpha Value for layer
        int alphaColor = (color & 0xFF000000) >>> 24;

        // Scale the alpha by the given factor
        alphaColor = (int) (alphaColor * factor);

        // The RGB bits pass through unchanged.
        return ((alphaColor << 24) | (color & 0x00FFFFFF));
    }
}
