/*
 * First stage of starting a float edit on a hit element. It hides the element's overlap, vibrates,
 * and builds a new EditContext from the element's overlap info and binding data. It then works out
 * the inputs for the overlap view and the menu: the URL, stick, free-draw, image size validity,
 * and the audio title and duration. These are posted to the layer in a StartImpTask. If an
 * exception is thrown, a ResetContextTask is posted instead, which drops the context and reports
 * false.
 */
package com.htc.lucy.editor;

import org.json.JSONObject;

import com.htc.doc.layoutEngine.api.HitResult;
import com.htc.doc.layoutEngine.api.Media;
import com.htc.doc.layoutEngine.api.MediaBlock;
import com.htc.doc.layoutEngine.api.OverlapInfo;
import com.htc.doc.layoutEngine.api.Overlappable;
import com.htc.doc.layoutEngine.api.Pair2;

class StartFloatTask implements Runnable
{
    public void run(){
        try{
            Overlappable overlappable = ((Overlappable)element.element);
            String type = element.element.type();
            overlappable.hiddenOverlap(true);
            // Vibrates for 50 ms.
            layer._vibrator.vibrate(50L);
            layer.mIsStartingFloat = true;
            layer._context = new EditContext(layer);
            // originX comes from params.flags, and originY is params.width divided by
            // params.scale; for example, 1080 at scale 2.0 gives 540.
            layer._context.originX = params.flags;
            layer._context.originY = (int)(params.width / params.scale);
            layer._context.area = element.area;
            layer._context.areas.put(element.area.id(), element.area);
            layer._context.element = overlappable;
            layer._context.selectedBlock = overlappable;

            // Image blocks also keep their original URL and binding data.
            if (overlappable.type().equals("ImageBlockElement")) {
                layer._context.imageUrl = ((MediaBlock)layer._context.element).orgUrl();
                layer._context.elementData = ((MediaBlock)layer._context.element).bindingData();
            }
            // Audio blocks make other audio and unknown blocks count as overlaps in HitTestTask,
            // and turn off pendingUpdate.
            if (type.equals("AudioBlockElement")) {
                layer._context.allowedTypes.add("AudioBlockElement");
                layer._context.allowedTypes.add("UnknownBlockElement");
                layer._context.ignoreOverlap = true;
                layer._context.pendingUpdate = false;
            }
            OverlapInfo overlapinfo = overlappable.overlapInfo();
            layer._context.areaType = overlapinfo.ownerType;
            layer._context.elementWidth = overlapinfo.offsetX;
            layer._context.elementHeight = overlapinfo.offsetY;
            layer._context.order = overlapinfo.order;
            layer._context.scale = (float)overlapinfo.scaleFactor.first.doubleValue();
            layer._context.rotation = (float)overlapinfo.ratio;
            EditContext editcontext = layer._context;
            // Box top-left plus overlap position; for example, box left 100 with position.first 20
            // gives x 120.
            editcontext.position = new Pair2(Integer.valueOf(overlapinfo.box.left.intValue() + overlapinfo.position.first.intValue()), Integer.valueOf(overlapinfo.box.top.intValue() + overlapinfo.position.second.intValue()));
            Pair2 pair;
            // A pinned start stores the position minus the touch offset; for example, (120,300)
            // with offset (100,250) gives (20,50).
            if (pinned) {
                pair = new Pair2(Integer.valueOf(layer._context.position.first.intValue() - offsetX), Integer.valueOf(layer._context.position.second.intValue() - offsetY));
            }
            else {
                pair = new Pair2(Integer.valueOf(0), Integer.valueOf(0));
            }
            editcontext.moveOffset = pair;
            // Scale, rotation and position are saved before any edit changes them.
            layer._context.originalScale = layer._context.scale;
            layer._context.originalRotation = layer._context.rotation;
            int k = overlapinfo.position.first.intValue();
            layer._context.originalPosition = new Pair2(Integer.valueOf(k + overlapinfo.box.left.intValue()), Integer.valueOf(overlapinfo.position.second.intValue() + overlapinfo.box.top.intValue()));
            layer._context.element.dragBegin();
            layer._context.startTime = System.nanoTime();
            // Only a pinned start enters MoveMode, which AutoScrollTask requires; otherwise the
            // mode stays None.
            if (pinned)
                layer._context.mode = EditMode.MoveMode;
            String url = null;
            // A URL exists only for image and Zoe blocks; otherwise it stays null.
            if (layer._context.element.type().equals("ImageBlockElement") || layer._context.element.type().equals("ZoeBlockElement"))
                url = ((MediaBlock)layer._context.element).url().toString();
            boolean imageSizeValid;
            boolean stick;
            String title;
            boolean freeDrawImage;
            String duration;
            try {
                if (layer._context.element.type().equals("ImageBlockElement") && ((MediaBlock)layer._context.element).isFreeDrawObject())
                    freeDrawImage = true;
                else
                    freeDrawImage = false;
            }
            catch (Exception e) {
                e.printStackTrace();
                freeDrawImage = false;
            }
            // A free-draw image outside an editable area gets neither stick nor a valid image
            // size.
            if (!layer._context.areaType.equals("htc-editableArea") && freeDrawImage) {
                imageSizeValid = false;
                stick = false;
            }
            else {
                stick = true;
                try {
                    // stick stays true only when the binding data holds a non-null "stick" that is
                    // true; a missing or false value, or an exception, gives false.
                    JSONObject jsonobject = layer._context.element.bindingData();
                    if (jsonobject.isNull("stick") || !jsonobject.getBoolean("stick"))
                        stick = false;
                }
                catch (Exception e) {
                    e.printStackTrace();
                    stick = false;
                }
                if (layer._context.element.type().equals("ImageBlockElement")) {

                    imageSizeValid = layer.isImageSizeValid((MediaBlock)layer._context.element);

                }else {
                    imageSizeValid = false;
                }
            }
            // Title and duration are filled only for audio blocks.
            if (layer._context.element.type().equals("AudioBlockElement")){
                title = ((Media)layer._context.element).title();
                duration = ((Media)layer._context.element).durationText();
            }else{
                duration = null;
                title = null;
            }
            layer.post(new StartImpTask(this, overlapinfo,url,title,duration,freeDrawImage,stick,imageSizeValid,overlappable));
        }
        catch (Exception e) {
            e.printStackTrace();
            layer.post(new ResetContextTask(this));
        }
    }

    StartFloatTask(OverlapLayer layer, HitResult element, WebViewState params, boolean pinned, int offsetX, int offsetY, boolean freeDraw, ResultCallback callback) {
        this.layer = layer;
        this.element = element;
        this.params = params;
        this.pinned = pinned;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.freeDraw = freeDraw;
        this.callback = callback;
    }

    final OverlapLayer layer;
    final HitResult element;
    final WebViewState params;
    final boolean pinned;
    final int offsetX;
    final int offsetY;
    final boolean freeDraw;
    final ResultCallback callback;
}
