/*
 * Rebuilds the collage overlay on owner.owner, the view that holds the block elements. After
 * showing the area highlight, it adds one grey container per block, sized and placed by
 * getBlockRect, with an ImageView inside placed by the element's transform times the view's scale.
 * Images come from requestBitmapCallback when it returns one, and otherwise from the file named by
 * the URL. Each container is added to blockLayouts and given blockTouchListener.
 */
package com.htc.lucy.editor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;

import org.json.JSONObject;

import com.htc.doc.layoutEngine.api.LayoutElement;
import com.htc.doc.layoutEngine.api.UrlOverlapInfo;
import com.htc.lucy.util.AppConfig;
import com.htc.lucy.util.Logger2;

class CollageLayoutTask implements Runnable {
    
    final BlockCountTask owner;
    final JSONObject json;
    final int count;
    
    CollageLayoutTask(BlockCountTask owner, JSONObject json, int count) {
        this.owner = owner;
        this.json = json;
        this.count = count;
    }
    
    @Override
    public void run() {
        owner.owner.showAreaHighlight(true, json);

        try {
            // A count of zero or less clears all child views and skips the loop; a positive count
            // adds views without clearing first.
            if (count <= 0) {
                owner.owner.removeAllViews();
            }
            if (AppConfig.debugMode) {
                Logger2.logDebug("Lucy", "Current webview scale:" + owner.owner.scale);
            }
            int left, top, width, height;
            for (int i = 0; i < count; i++) {
                LinearLayout linearLayout = new LinearLayout(owner.owner.getContext());
                // The container's tag is the block index i, and the image view's tag is its
                // UrlOverlapInfo.
                linearLayout.setTag(Integer.valueOf(i));
                linearLayout.setBackgroundColor(Color.argb(255, 220, 220, 220));
                // count must not exceed blockElements.size(), because get(i) is called for every i
                // below count.
                LayoutElement layoutElement = owner.owner.blockElements.get(i);
                Rect shapeBoundingBox =
                        owner.owner.getBlockRect(layoutElement);
                linearLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(
                        shapeBoundingBox.width(),
                        shapeBoundingBox.height(), shapeBoundingBox.left,
                        shapeBoundingBox.top));
                owner.owner.addView(linearLayout);
                owner.owner.blockLayouts.add(linearLayout);
                linearLayout.setOnTouchListener(owner.owner.blockTouchListener);
                JSONObject transform = layoutElement.getTransform();
                // Transform values are scaled to view pixels and truncated; for example, left 120
                // at scale 1.5 gives 180.
                left = (int) (transform.getInt("left") * owner.owner.scale);
                top = (int) (transform.getInt("top") * owner.owner.scale);
                width = (int) (transform.getInt("width") * owner.owner.scale);
                height = (int) (transform.getInt("height") * owner.owner.scale);
                UrlOverlapInfo overlapInfo = (UrlOverlapInfo) layoutElement
                        .overlapInfo();
                String url = overlapInfo.primaryUrl.toString();
                ImageView imageView = new ImageView(owner.owner.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setTag(overlapInfo);
                Bitmap bitmap = null;
                if (owner.owner.requestBitmapCallback != null) {
                    bitmap = owner.owner.requestBitmapCallback
                            .loadBitmap(url);
                }
                if (bitmap == null) {
                    imageView.setImageURI(Uri.fromFile(new File(url.replace(
                            "file://", ""))));
                } else {
                    imageView.setImageBitmap(bitmap);
                }
                // -1 is opaque white as an ARGB int, and it shows behind transparent parts of the
                // image.
                imageView.setBackgroundColor(-1);
                LinearLayout.LayoutParams imageViewParams =
                        new LinearLayout.LayoutParams(
                            width,
                            height);
                imageView.setLayoutParams(imageViewParams);
                linearLayout.addView(imageView);
                // setX and setY place the image inside its container at the scaled transform
                // offsets.
                imageView.setX(left);
                imageView.setY(top);
                owner.owner.invalidate();
                if (AppConfig.debugMode) {
                    Logger2.logDebug("Lucy",
                            "Long pressed collage posision left:" + left);
                    Logger2.logDebug("Lucy",
                            "Long pressed collage posision top:" + top);
                    Logger2.logDebug("Lucy",
                            "Long pressed collage width:" + width);
                    Logger2.logDebug("Lucy",
                            "Long pressed collage height:" + height);
                }
            }
        } catch (Exception e) {
            // An exception stops the loop, and containers already added stay in the view and in
            // blockLayouts.
            e.printStackTrace();
        }
    }
    
}
