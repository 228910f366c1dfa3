/*
 * Holds one shape: its name, its outline vertices as interleaved normalized x,y floats, a bitmap,
 * an ETC1 texture and an optional bounding rectangle. getShapeData turns the vertices into pairs
 * centered on the origin and scaled to a target size, caching them on the first call.
 */
package htc.note.lib;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.ETC1Util;

import com.htc.doc.layoutEngine.api.Pair2;
import com.htc.lucy.util.Logger2;

public class HtcCamFrame {
    public String       mShapeName;
    
    private int         mVertCnt;
    private float[]     mShapeData;
    
    private Bitmap mShapeImage;
    private ETC1Util.ETC1Texture    mTexture;
    private Pair2<Double>[] mConvertedShapeData = null;
    private Rect        mAABB = null; // the bounding box of the image
    
    /**
     * data is read as x,y pairs, so an odd trailing value is not counted; the array is cloned,
     * while image and texture are stored as given.
     */
    public HtcCamFrame(String shapeName, float[] data, Bitmap image, ETC1Util.ETC1Texture texture)
    {
        this.mShapeName = shapeName;
        mVertCnt = data.length / 2;
        this.mShapeData = data.clone();
        this.mShapeImage = image;
        this.mTexture = texture;
    }

    /**
     * Recycles only the bitmap; the texture and vertex data stay.
     */
    public void uninitialize() {
        if ( mShapeImage != null )
            mShapeImage.recycle();
        mShapeImage = null; 
    }

    public String getShapeName() {
        return mShapeName;
    }
    public Bitmap getShapeBitmap() {
        return mShapeImage;
    }
    
    public ETC1Util.ETC1Texture getShapeTexture()
    {
        return mTexture;
    }

    /**
     * Each coordinate becomes (v - 0.5) * size / fScaleSize: x 0.75 with width 400 and scale 2
     * gives 50. The result is computed once, so later calls return it whatever arguments they
     * pass.
     */
    public Pair2<Double>[] getShapeData(float fScaleSize, int width, int height) {
        
        if ( mConvertedShapeData == null )
        {
            mConvertedShapeData = new Pair2[mVertCnt];
            
            for ( int i = 0 ; i < mVertCnt; i++ ) {                
                mConvertedShapeData[i] = new Pair2<Double>();
                mConvertedShapeData[i].first = (double)(((mShapeData[i * 2 + 0] - 0.5f) * width)/fScaleSize);
                mConvertedShapeData[i].second = (double)(((mShapeData[i * 2 + 1] - 0.5f) * height)/fScaleSize);
                Logger2.logInfo("HtcCamFrame","getShapeData="+mConvertedShapeData[i].first+"/"+mConvertedShapeData[i].second);
            }
        }
        
        return mConvertedShapeData;
    }
    
    public void setImageBound(Rect b) {
        mAABB = b;
    }    
    public Rect getImageBound() {
        return mAABB;
    }
    
    public int getVertexCount() {
        return mVertCnt;
    }

    /** The normalized x,y vertices, unconverted. */
    float[] vertexData() {
        // Returns the stored clone itself, so a caller's writes affect getShapeData only before
        // its first call.
        return mShapeData;
    }
}
