/*
 * Resizes an image file or an in-memory bitmap to a target size and writes it out as PNG or JPEG.
 * File input is measured with a bounds-only decode, decoded with an integer sample size, then
 * letterboxed or center-cropped to the exact target. Bitmap input is stretched straight to the
 * target. Both option sets, the image size and the returned ResizeResult are static objects reused
 * on every call. Callers must read a result before the next call, and concurrent calls write into
 * the same objects.
 */
package com.htc.lucy.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.text.TextUtils;

import com.htc.lucy.util.Logger2;
import com.htc.lucy.util.NoteUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapResizer {
	private static String TAG = "BitmapResizer";
	private static Options boundsOptions = null;
	private static Options decodeOptions = null;
	/**
	 * Returned by both resize methods on every call. An early return hands it back still holding
	 * fields from the previous call.
	 */
	private static ResizeResult mResult = null;
	private static ImageSize mSize = null;
	
	public BitmapResizer() {}
	
	/**
	 * Requires initOptions to have run, since boundsOptions is only created there. Resetting
	 * outWidth and outHeight to -1 lets callers tell a failed bounds decode from a real size. The
	 * returned object is shared and rewritten by the next call.
	 */
	public static ImageSize getImageSize(String srcPath) {
		if(mSize == null) {
			mSize = new ImageSize();
		}
		
		boundsOptions.mCancel = false;
		boundsOptions.outWidth = -1;
		boundsOptions.outHeight = -1;
		
		BitmapFactory.decodeFile(srcPath, boundsOptions);
		
		mSize.width = boundsOptions.outWidth;
		mSize.height = boundsOptions.outHeight;
		return mSize;
	}
	
	public static ResizeResult resizeImage(Context context, String srcPath, String targetFile, int targetWidth, int targetHeight, boolean png, int quality) {
		if(mResult == null) {
			mResult = new ResizeResult();
		}
		
		// On a null path or a zero target dimension, the shared result is returned untouched.
		if(srcPath == null || targetWidth == 0 || targetHeight == 0) {
			return mResult;
		}
		mResult.sourcePath = srcPath;
		
		initOptions();
		
		// After this bounds-only decode, a -1 dimension means the file could not be read as an
		// image.
		getImageSize(srcPath);
		if (boundsOptions.mCancel || boundsOptions.outWidth == -1 || boundsOptions.outHeight == -1) {
			Logger2.logInfo(TAG, "failed to decode bounds of " + srcPath);
			return mResult;
		}
		mResult.sourceSize.width = boundsOptions.outWidth;
		mResult.sourceSize.height = boundsOptions.outHeight;
		// Example: a 4000x3000 source with a 1000x1000 target gives ratios 4 and 3, so the sample
		// is 4 and the decoded size is 1000x750.
		int sample = calculateSampleSize(boundsOptions, targetWidth, targetHeight);
		
		 
		decodeOptions.inSampleSize = sample;
		
		
		try {
			mResult.targetPath = "";
			
			Bitmap b = BitmapFactory.decodeFile(srcPath, decodeOptions);
			if (b == null) {
				mResult.resultSize.width = -1;
				mResult.resultSize.height = -1;
				return mResult;
			}
			mResult.resultSize.width = decodeOptions.outWidth;
			mResult.resultSize.height = decodeOptions.outHeight;
			
			// Because sampling is integral, the decoded size often differs from the target; the
			// 1000x750 case goes through scaleBitmap to reach 1000x1000.
			if (mResult.resultSize.width != targetWidth || mResult.resultSize.height != targetHeight) {
				// flag 2: recycle the decoded bitmap once it has been transformed
				b = scaleBitmap(b, targetWidth, targetHeight, 2);
			}
			// Without a target file, a timestamped name in the external cache directory is used,
			// with an extension matching the chosen format.
			if(!TextUtils.isEmpty(targetFile)) {
				mResult.targetPath = targetFile;
			} else {
				StringBuilder sb = new StringBuilder();
				sb.append("resize_").append(System.currentTimeMillis());
				if(png) {
					sb.append(".png");
				} else {
					sb.append(".jpg");
				}
				File file = new File(context.getExternalCacheDir(), sb.toString());
				mResult.targetPath = file.getAbsolutePath();
				Logger2.logError(TAG, "resizeImage:  targetPath = "+targetFile);
			}

			FileOutputStream out = new FileOutputStream(mResult.targetPath);
			try {
				// The bitmap is recycled after compressing, and the finally block closes the
				// stream even if compression fails.
				b.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out);
				b.recycle();
			} finally {
				out.close();   
			}
		} catch (OutOfMemoryError e) {
			Logger2.logErrorThrowable(TAG, "Unable to decode file " + srcPath + ". OutOfMemoryError.", e);
			mResult.resultSize.width = -1;
			mResult.resultSize.height = -1;
		} catch (FileNotFoundException e) {
			Logger2.logInfo(TAG, "failed to encode image " + e.getLocalizedMessage());
			Logger2.logInfo(TAG, "failed to encode image " + e.getMessage());
			Logger2.logInfo(TAG, "failed to encode image " + e.toString());
			mResult.targetPath = "";
			mResult.resultSize.width = -1;
			mResult.resultSize.height = -1;
		} catch (IOException e) {
			e.printStackTrace();
			mResult.resultSize.width = -1;
			mResult.resultSize.height = -1;
		}
		return mResult;
	}
	
	public static ResizeResult resizeBitmap(Context context, Bitmap src, String targetFile, int targetWidth, int targetHeight, boolean png, int quality) {
		if(mResult == null) {
			mResult = new ResizeResult();
		}
		
		if(src == null || targetWidth == 0 || targetHeight == 0) {
			return mResult;
		}
		// Sizes come from the bitmap itself, so no file decode or sample size is involved. A null
		// sourcePath marks an in-memory source.
		mResult.sourcePath = null;
		
		initOptions();
		
		boundsOptions.mCancel = false;
		boundsOptions.outWidth = src.getWidth();
		boundsOptions.outHeight = src.getHeight();
		
		if (boundsOptions.outWidth == -1 || boundsOptions.outHeight == -1) {
			Logger2.logInfo(TAG, "failed to decode bounds");
			return mResult;
		}
		mResult.sourceSize.width = boundsOptions.outWidth;
		mResult.sourceSize.height = boundsOptions.outHeight;
		
		try {
			mResult.targetPath = "";

			// Stretches to exactly the target size with filtering, without keeping the aspect
			// ratio.
			Bitmap dst = Bitmap.createScaledBitmap(src, targetWidth, targetHeight, true);
			if (dst == null) {
				mResult.resultSize.width = -1;
				mResult.resultSize.height = -1;
				return mResult;
			}
			mResult.resultSize.width = dst.getWidth();
			mResult.resultSize.height = dst.getHeight();
			
			if(!TextUtils.isEmpty(targetFile)) {
				mResult.targetPath = targetFile;
			} else {
				StringBuilder sb = new StringBuilder();
				sb.append("resize_").append(System.currentTimeMillis());
				if(png) {
					sb.append(".png");
				} else {
					sb.append(".jpg");
				}
				File file = new File(context.getExternalCacheDir(), sb.toString());
				mResult.targetPath = file.getAbsolutePath();
				Logger2.logError(TAG, "resizeImage:  targetPath = "+targetFile);
			}

			FileOutputStream out = new FileOutputStream(mResult.targetPath);
			try {
				dst.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out);
				// createScaledBitmap can return src itself when no scaling is needed. This check
				// keeps the caller's bitmap from being recycled.
				if (dst != src) {
					dst.recycle();
				}
			} finally {
				out.close();   
			}
		} catch (OutOfMemoryError e) {
			Logger2.logErrorThrowable(TAG, "Unable to decode file. OutOfMemoryError.", e);
			mResult.resultSize.width = -1;
			mResult.resultSize.height = -1;
		} catch (FileNotFoundException e) {
			Logger2.logInfo(TAG, "failed to encode image " + e.getLocalizedMessage());
			Logger2.logInfo(TAG, "failed to encode image " + e.getMessage());
			Logger2.logInfo(TAG, "failed to encode image " + e.toString());
			mResult.targetPath = "";
			mResult.resultSize.width = -1;
			mResult.resultSize.height = -1;
		} catch (IOException e) {
			e.printStackTrace();
			mResult.resultSize.width = -1;
			mResult.resultSize.height = -1;
		}
		return mResult;
	}
	
	/**
	 * Builds a uniform scale matrix from the shorter side of the bitmap and passes it, with the
	 * flags, to transformBitmap.
	 */
	private static Bitmap scaleBitmap(Bitmap b, int targetWidth, int targetHeight, int flag) {
		if (b == null) {
			return null;
		}
		float ratioX = 0;
		float ratioY = 0;
		if (b.getWidth() < b.getHeight()) {
			ratioX = (float) targetWidth / b.getWidth();
			ratioY = ratioX;
		} else {
			ratioY = (float) targetHeight / b.getHeight();
			ratioX = ratioY;
		}
		
		Matrix matrix = new Matrix();
		matrix.setScale(ratioX, ratioY);
		Bitmap result = transformBitmap(matrix, b, targetWidth, targetHeight, flag);
		return result;
	}
	
	private static Bitmap transformBitmap(Matrix matrix, Bitmap b, int targetWidth,
			int targetHeight, int flags) {
		// bit 1: allow scaling up, bit 2: recycle the source bitmap
		boolean scaleUp = (flags & 1) != 0;
		boolean recycle = (flags & 2) != 0;

		int deltaX = b.getWidth() - targetWidth;
		int deltaY = b.getHeight() - targetHeight;
		// Without scale-up, a bitmap smaller than the target in either dimension is drawn at its
		// own size, centered on a transparent canvas. Example: 1000x750 into 1000x1000 copies
		// source rect (0,0,1000,750) to (0,125,1000,875), leaving 125-pixel margins above and
		// below.
		if (!scaleUp && (deltaX < 0 || deltaY < 0)) {
			/**
			 * In this case the bitmap is smaller, at least in one dimension,
			 * than the target. Transform it by placing as much of the image as
			 * possible into the target and leaving the top/bottom or left/right
			 * (or both(!)) margins transparent.
			 */
			Bitmap b2 = Bitmap.createBitmap(targetWidth, targetHeight,
					Bitmap.Config.ARGB_8888);

			Canvas c = new Canvas(b2);
			Rect bitmapRect = new Rect();
			bitmapRect.left = Math.max(0, deltaX / 2);
			bitmapRect.top = Math.max(0, deltaY / 2);
			bitmapRect.right = bitmapRect.left
					+ Math.min(targetWidth, b.getWidth());
			bitmapRect.bottom = bitmapRect.top
					+ Math.min(targetHeight, b.getHeight());
			int left = (targetWidth - bitmapRect.width()) / 2;
			int top = (targetHeight - bitmapRect.height()) / 2;
			Rect targetRect = new Rect(left, top, targetWidth - left,
					targetHeight - top);
			c.drawBitmap(b, bitmapRect, targetRect, null);
			if (recycle)
				b.recycle();
			// Detaches the canvas from b2 before b2 is returned.
			c.setBitmap(null);
			b = b2;

		} else {
			float bitmapWidthF = b.getWidth();
			float bitmapHeightF = b.getHeight();

			float bitmapAspect = bitmapWidthF / bitmapHeightF;
			float viewAspect = (float) targetWidth / targetHeight;

			// Scales the bitmap so it covers the target on both axes, then center-crops the
			// overflow. Example: 1200x900 into 600x600 has aspect 1.33 against 1, so scale 600/900
			// gives 800x600, and 100 pixels are cut from each side.
			if (bitmapAspect > viewAspect) {
				float scale = targetHeight / bitmapHeightF;
				matrix.setScale(scale, scale);
			} else {
				float scale = targetWidth / bitmapWidthF;
				matrix.setScale(scale, scale);
			}

			Bitmap b2 = null;
			if (matrix != null) {
				b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
						b.getHeight(), matrix, true);
			} else {
				b2 = b;
			}
			// createBitmap may return its source unchanged, so b is only recycled when a new
			// bitmap was made.
			if (recycle && b2 != b) {
				b.recycle();
			}

			int dx1 = Math.max(0, b2.getWidth() - targetWidth);
			int dy1 = Math.max(0, b2.getHeight() - targetHeight);

			Bitmap b3 = Bitmap.createBitmap(b2, 0 + dx1 / 2, 0 + dy1 / 2,
					targetWidth, targetHeight);

			// Frees the intermediate b2 when the crop produced a separate bitmap and b2 is either
			// a copy made here or recycling is allowed.
			if (b3 != b2 && (recycle || b2 != b)) {
				b2.recycle();
			}

			b = b3;
		}

		return b;
	}
	
	/**
	 * Takes the floor of the larger source-to-target ratio. A source smaller than the target gives
	 * 0, which the decoder treats as 1. Only odd results log the warning.
	 */
	private static int calculateSampleSize(Options bounds, int targetWidth, int targetHeight) {
		float widthRatio = (float) bounds.outWidth / (float) targetWidth;
		float heightRatio = (float) bounds.outHeight / (float) targetHeight;
		float maxRatio = Math.max(widthRatio, heightRatio);
		
		int r = (int)Math.floor(maxRatio);
		if (r % 2 != 0) {
			Logger2.logWarn(TAG, "Warning, the scale size is not power of 2. Performance would be low.");
		}
		return r;
	}
	
	/**
	 * Lazily creates the two shared option sets once; later calls reuse them, and resizeImage
	 * overwrites decodeOptions.inSampleSize each time.
	 */
	private static void initOptions() {
		if (boundsOptions == null) {
			boundsOptions = new Options();
			NoteUtils.resetDecodeOptions(boundsOptions);
			boundsOptions.inSampleSize = 1;
			boundsOptions.inJustDecodeBounds = true;
		}
		if (decodeOptions == null) {
			decodeOptions = new Options();
			NoteUtils.resetDecodeOptions(decodeOptions);
			decodeOptions.inSampleSize = 1;
			decodeOptions.inJustDecodeBounds = false;
			decodeOptions.inDither = false;
			decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		}
	}
}
