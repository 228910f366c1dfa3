/*
 * Supplies the outlines and ETC1 textures for the built-in frame shapes and turns one free-form
 * outline into shape-relative coordinates. getShapeData and getShapeTexture map a SHAPE to a
 * static point table or a raw resource, and anything without its own entry falls back to the
 * square. createANewShape wraps the caller's points in a CustomShape, which scales them into 0..1
 * against the given box. That object stays in mShapes so that getFreeShapeAABB can later return
 * the box it was measured against.
 */
package htc.note.lib;

import android.content.Context;
import android.graphics.RectF;
import android.opengl.ETC1Util;

import com.htc.lucy.R;
import com.htc.lucy.util.Logger2;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class HtcCamShapeSrc {

    private Context mContext = null;
    /**
     * Replaced by each createANewShape call and read by getFreeShapeAABB; it stays null until the
     * first such call.
     */
    private CustomShape mShapes = null;

    /**
     * Each outline table lists x,y pairs between 0 and 1, and its last pair repeats the first so
     * the outline closes; getShapeData hands out these arrays themselves, so all callers share
     * them.
     */
    private static float Square[] = {
        0.0f, 0.0f,
        1.0f, 0.0f,
        1.0f, 1.0f,
        0.0f, 1.0f,
        0.0f, 0.0f,
    };

    private static float Star[] = {
        0.497f, 0.029f,
        0.66f, 0.323f,
        0.993f, 0.388f,

        0.762f, 0.635f,
        0.804f, 0.971f,
        0.497f, 0.826f,

        0.19f, 0.971f,
        0.233f, 0.635f,
        0.002f, 0.388f,

        0.335f, 0.324f,
        0.497f, 0.029f
    };

    private static float Heart[] = {
        0.500f, 0.266f,
        0.564f, 0.125f,
        0.768f, 0.081f,

        0.916f, 0.148f,
        0.998f, 0.301f,
        0.998f, 0.484f,

        0.910f, 0.619f,
        0.674f, 0.770f,
        0.549f, 0.891f,

        0.500f, 0.969f,
        0.457f, 0.896f,
        0.322f, 0.766f,

        0.080f, 0.609f,
        0.002f, 0.480f,
        0.002f, 0.309f,

        0.076f, 0.152f,
        0.223f, 0.078f,
        0.402f, 0.123f,

        0.500f, 0.266f,
    };

    private static float Circle[] = {
        0.598f, 0.000f,
        0.809f, 0.088f,
        0.965f, 0.283f,
        0.998f, 0.439f,
        0.998f, 0.561f,
        0.965f, 0.713f,

        0.809f, 0.908f,
        0.596f, 0.998f,
        0.400f, 0.998f,
        0.189f, 0.908f,
        0.033f, 0.713f,
        0.000f, 0.557f,

        0.000f, 0.438f,
        0.033f, 0.283f,
        0.188f, 0.088f,
        0.400f, 0.000f,
        0.598f, 0.000f,
    };

    public enum SHAPE {
        SQUARE, STAR, HEART, CIRCLE, DEFAULT, FREE
    };

    /**
     * String labels for the shapes; FIXED_IMAGE has no matching SHAPE constant.
     */
    public static final class ShapeName {
        public static final String SQUARE = "Square";
        public static final String STAR = "Star";
        public static final String HEART = "Heart";
        public static final String CIRCLE = "Circle";
        public static final String DEFAULT = "Default";
        public static final String FIXED_IMAGE =  "FixedImage";
        public static final String FREE = "CustomFree";
    }

    public HtcCamShapeSrc(Context context) {
        mContext = context;
    }

    /**
     * A null shapedata returns null but still replaces the stored shape and its box.
     */
    public float[] createANewShape(float[] shapedata, RectF aabb) {
        mShapes = new CustomShape(shapedata, aabb);
        Logger2.logInfo("ShapeSource","createANewShape!");
        return mShapes.getShapeData();
    }

    public float[] getShapeData(SHAPE shape) {
        float[] data = null;
        switch(shape) {
            case STAR:
                data = Star;
                break;
            case HEART:
                data = Heart;
                break;
            case CIRCLE:
                data = Circle;
                break;
            case SQUARE:
            // Also catches DEFAULT and FREE, so this method never returns null.
            default:
                data = Square;
                break;
        }
        return data;
    }

    /**
     * Returns null when decoding or closing the resource throws, so callers must check the result.
     */
    public ETC1Util.ETC1Texture getShapeTexture(SHAPE shape) {
        InputStream ResUri = null;
        switch(shape) {
            case STAR:
                ResUri = mContext.getResources().openRawResource(R.raw.lucy_shape_star);
                break;
            case HEART:
                ResUri = mContext.getResources().openRawResource(R.raw.lucy_shape_heart);
                break;
            case CIRCLE:
                ResUri = mContext.getResources().openRawResource(R.raw.lucy_shape_circle);
                break;
            // DEFAULT and FREE get the square texture here as well, matching getShapeData.
            case SQUARE:
            default:
                ResUri = mContext.getResources().openRawResource(R.raw.lucy_shape_square);
                break;
        }
        try {
            ETC1Util.ETC1Texture tex = ETC1Util.createTexture(ResUri);
            ResUri.close();
            return tex;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only after an exception, whose stack trace has already been printed.
        return null;
    }

    /**
     * Pairs one normalized free-form outline with the box it was measured against; as an inner
     * class, each instance is tied to its HtcCamShapeSrc.
     */
    class CustomShape{
        private float[] m_ShapeData = null;
        private RectF m_ShapeAABB = null;

        public CustomShape(float[] shapedata, RectF aabb){
            setShapeData(shapedata, aabb);
            // Keeps the caller's RectF itself, so getShapeAABB reports the box in the original,
            // unscaled coordinates.
            m_ShapeAABB = aabb;
         }

        public float[] getShapeData(){
            return m_ShapeData;
        }

        // Normalizes the points into the unit square of the given bounding box
        private void setShapeData(float[] shapedata, RectF aabb) {
            if (shapedata == null) {
                m_ShapeData = shapedata;
            } else if (m_ShapeData == null) {
                m_ShapeData = new float[shapedata.length];
                Logger2.logInfo("ShapeSource","setShapeData()_size="+shapedata.length);
                // Walks the array as x,y pairs; an odd trailing value is skipped and stays 0 in
                // the new array.
                for(int i=0; i<shapedata.length/2; i++) {
                    // Example: with left 10, top 20, right 110 and bottom 70, the width is 100 and
                    // the height 50, so (60, 45) becomes (0.5, 0.5); a zero width or height yields
                    // Infinity or NaN, not an exception.
                    m_ShapeData[i*2] = (shapedata[i*2]-aabb.left)/aabb.width();
                    m_ShapeData[i*2+1] = (shapedata[i*2+1]-aabb.top)/aabb.height();
                    Logger2.logInfo("ShapeSource","setShapeData()="+m_ShapeData[i*2]+"/"+m_ShapeData[i*2+1]);
                }
            }
        }

        public RectF getShapeAABB(){
            return m_ShapeAABB;
        }
    }

    /**
     * Throws NullPointerException if called before createANewShape, because mShapes is still null.
     */
    public RectF getFreeShapeAABB() {
        return mShapes.getShapeAABB();
    }
}
