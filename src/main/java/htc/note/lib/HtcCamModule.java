/*
 * Drives the first back-facing camera through the legacy android.hardware.Camera API. The
 * constructors open it, choose preview and picture sizes (nearest a target height, or given
 * directly), request 90-degree rotation and continuous-picture focus, and cache the sizes read
 * back from the driver. Callers then attach a SurfaceTexture, start or stop preview, trigger
 * autofocus, and use cameraEnable to release the camera and reopen it with the saved parameters.
 * setPreviewTarget assumes the camera is open.
 */
package htc.note.lib;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.htc.lucy.util.Logger2;

import java.io.IOException;
import java.util.List;

public class HtcCamModule {

	private Camera mCamera;
	private Camera.Parameters mParameters;
	/**
	 * Read back after setParameters, so they hold what the driver kept; they stay 0 when opening
	 * failed.
	 */
	private int mPreviewW, mPreviewH, mSnapW, mSnapH;
	private final static int CAMERA_PARAMETER_PREVIEW = 0;
	private final static int CAMERA_PARAMETER_PICTURE = 1;
	/**
	 * Passed to autoFocus; this class leaves it null.
	 */
	private Camera.AutoFocusCallback AFCallback = null;

	public final static int CAMERA_OFF = 0;
	public final static int CAMERA_ON = 1;
	
    public final static int CAMERA_PREVIEW_OFF = 10;
    public final static int CAMERA_PREVIEW_ON = 11;
    

	/**
	 * If opening fails, every field keeps its default and mParameters stays null, which stops
	 * cameraEnable from reapplying anything later.
	 */
	public HtcCamModule(int targetH) {
		safeCameraOpen();
		if (mCamera != null) {

			Camera.Size previewSize, pictureSize;
		
			previewSize = getTargetCameraSize(targetH, CAMERA_PARAMETER_PREVIEW);
			pictureSize = getTargetCameraSize(targetH, CAMERA_PARAMETER_PICTURE);

			mParameters = mCamera.getParameters();

			mParameters.setPreviewSize(previewSize.width, previewSize.height);
			mParameters.setPictureSize(pictureSize.width, pictureSize.height);
			  // A rejected rotation is logged, and the other parameters are still applied.
			  try
			  {
			     mParameters.setRotation(90);
			  }catch (IllegalArgumentException e)
			  {
			      e.printStackTrace();
			      Logger2.logError("Lucy", "HtcCamModule -- Camera is not support 90 degree!");
			   }
		      //get supported focus modes
		      List<String> focusModes = mParameters.getSupportedFocusModes();
			  if (focusModes!=null && focusModes.size()>0)
			  {
				  if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				         mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				  } else {
				         Logger2.logError("Lucy", "HtcCamModule -- Camera did not support continuous Auto focus mode!");
		          }
	          }
			
             // If the driver rejects the set, the error is logged and the camera keeps its earlier
             // parameters, which the read-back below then reports.
             try{
                mCamera.setParameters(mParameters);
             }catch (RuntimeException e)
             {
                  e.printStackTrace();
                  Logger2.logError("Lucy", "HtcCamModule -- Some camera parameter are not supported!");
             }
			mPreviewW = mCamera.getParameters().getPreviewSize().width;
			mPreviewH = mCamera.getParameters().getPreviewSize().height;
			mSnapW = mCamera.getParameters().getPictureSize().width;
			mSnapH = mCamera.getParameters().getPictureSize().height;
		}
	}

	/**
	 * Uses one size for both preview and picture and sets focus and rotation without checks, so an
	 * unsupported value makes setParameters throw out of the constructor.
	 */
	public HtcCamModule(int sensorW, int sensorH) {
		safeCameraOpen();
		if (mCamera != null) {

			mParameters = mCamera.getParameters();

			mParameters.setPreviewSize(sensorW, sensorH);
			mParameters.setPictureSize(sensorW, sensorH);

			mParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			mParameters.setRotation(90);
			
			mCamera.setParameters(mParameters);

			mPreviewW = mCamera.getParameters().getPreviewSize().width;
			mPreviewH = mCamera.getParameters().getPreviewSize().height;
			mSnapW = mCamera.getParameters().getPictureSize().width;
			mSnapH = mCamera.getParameters().getPictureSize().height;
		}
	}

	public float getPreviewSizeW() {
		return mPreviewW;
	}
	
	public float getPreviewSizeH() {
		return mPreviewH;
	}

	public Camera getCamera() {
		return mCamera;
	}

	/**
	 * An IOException from the driver is logged and swallowed.
	 */
	public void setPreviewTarget(SurfaceTexture surfaceTexture) {
		try {
			mCamera.setPreviewTexture(surfaceTexture);
		} catch (IOException e) {
			Logger2.logError("Lucy", "setPreviewTarget" + e);
		}
	}

	/**
	 * CAMERA_ON reopens only when no camera is held and reapplies the constructor's parameters.
	 * CAMERA_OFF detaches the preview callback, stops preview and releases the camera, then nulls
	 * it so a later CAMERA_ON can reopen. Any other value does nothing.
	 */
	public void cameraEnable(int nState) {
		if (nState == CAMERA_ON && mCamera == null) {
			if (safeCameraOpen() && mParameters != null)
				mCamera.setParameters(mParameters);
		} else if (nState == CAMERA_OFF && mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
	
	   /**
     * Starts or stops the camera preview.
     */
    public boolean setPreviewState(int previewState) {
        // Returns false only when start or stop throws; unknown states and a missing camera still
        // return true.
        try {
            if (previewState == CAMERA_PREVIEW_OFF) {
                if (null != mCamera) {
                    mCamera.stopPreview();
                }
            } else if (previewState == CAMERA_PREVIEW_ON) {
                if (null != mCamera) {
                    mCamera.startPreview();
                }
            } 
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

	/**
	 * Only logs when the camera has been released.
	 */
	public void triggerAF() {
		if (mCamera == null)
			Logger2.logError("Lucy Error:", "There is no active camera!");
		else 
			mCamera.autoFocus(AFCallback);
	}

	/**
	 * True only when Camera.open() returns a camera. Any exception, such as the camera being busy,
	 * is printed, returns false and leaves mCamera as it was.
	 */
	private boolean safeCameraOpen() {
		boolean qOpened = false;
		try {
			mCamera = Camera.open();
			if (mCamera != null)
				qOpened = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return qOpened;
	}

	// Picks the non-square supported size whose height is closest to minH,
	// preferring the smaller width when the height matches
	private Camera.Size getTargetCameraSize(int minH, int para)
	{
		List<Camera.Size> rst;
		int i, IndexOfTargetRes;

		if (para == CAMERA_PARAMETER_PREVIEW)
			rst = mCamera.getParameters().getSupportedPreviewSizes();
		else
			rst = mCamera.getParameters().getSupportedPictureSizes();

		// Example: minH 720 with sizes 640x480, 1920x1080, 1280x720, 960x720. The pick starts at
		// 640x480 (below target), moves up to 1920x1080, then down to 1280x720, then to 960x720
		// (same height, narrower). Index 0 is the starting pick even if it is square, and an empty
		// list makes the final get throw.
		IndexOfTargetRes = 0;

		for (i = 1; i < rst.size(); i++) {
			if (rst.get(IndexOfTargetRes).height < minH) {
				if (rst.get(IndexOfTargetRes).height <= rst.get(i).height
						&& rst.get(i).height != rst.get(i).width) {
					IndexOfTargetRes = i;
				}
			}
			else if (rst.get(IndexOfTargetRes).height > minH) {
				if (rst.get(IndexOfTargetRes).height >= rst.get(i).height
						&& rst.get(i).height != rst.get(i).width) {
					IndexOfTargetRes = i;
				}
			}
			else {
				if (rst.get(IndexOfTargetRes).width > rst.get(i).width
						&& rst.get(i).height == minH
						&& rst.get(i).height != rst.get(i).width) {
					IndexOfTargetRes = i;
				}
			}
		}
		return rst.get(IndexOfTargetRes);
	}
}
