/*
 * Loads sticker image resource ids and contour point arrays for each group from resources, once,
 * into static tables, and returns them by position within the current group. Loading happens only
 * in mode 1; in other modes the getters return 0 or null. mode, group and the row step are static,
 * so each constructor call and each extraction changes them for every instance. extractShapePoints
 * traces a bitmap's outline from its alpha channel: it samples rows, records the leftmost and
 * rightmost opaque x of each row, and returns a closed polygon of normalized x,y pairs.
 */
package com.htc.lucy.smiley;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.htc.lucy.R;
import com.htc.lucy.util.Logger2;

import java.lang.reflect.Array;
import java.util.ArrayList;

public class SmileyImageShape {

	/**
	 * Indexed [group][position]; built at most once per process and shared by all instances.
	 */
	private static int[][] imageGroupIds;
	/**
	 * Indexed [group][sticker], each a flat array of the values from one comma-separated resource
	 * string.
	 */
	private static float[][][] contourPoints;

	private Context context;
	private static int mode = 0;
	private static int group = 0;
	/**
	 * Horizontal stride of the scan; rowStep is picked per image from the small or large step.
	 */
	private static int step = 1;
	private static int rowStep = 1;
	private static int smallRowStep = 5;
	private static int largeRowStep = 10;
	private static int extraRowStep = 2;
	private static int maskMargin = 15;
	private static int smallHeightLimit = 300;

	private int[] imageGroupResIds = { R.array.smiley_image_group_one, R.array.smiley_image_group_two,
			R.array.smiley_image_group_three };
	private int[] contourGroupResIds = { R.array.smiley_contour_group_one, R.array.smiley_contour_group_two,
			R.array.smiley_contour_group_three };

	public SmileyImageShape(Context context, int mode, int group, String imageUriPath, ArrayList<String> strokeList) {
		this.context = context;
		this.mode = mode;
		this.group = group;
		loadResources(context, mode);
	}

	private void loadResources(Context context, int mode) {
		// In any mode other than 1 the tables stay null, so getImageCount and getImageResId return
		// 0 and getContourPoints returns null.
		if (1 != mode) {
			return;
		}

		// Once the image table exists, the method returns here, so the contour table is also built
		// only on the first mode-1 construction.
		if (null == imageGroupIds) {
			imageGroupIds = new int[imageGroupResIds.length][];
		} else {
			return;
		}

		if (null != imageGroupIds) {
			for (int i = 0; i < imageGroupResIds.length; i++) {
				TypedArray list = context.getResources().obtainTypedArray(imageGroupResIds[i]);
				if (list != null) {
					imageGroupIds[i] = new int[list.length()];
					for (int j = 0; j < list.length(); j++) {
						imageGroupIds[i][j] = list.getResourceId(j, -1);
					}
					list.recycle();
				}
			}
		}

		contourPoints = new float[contourGroupResIds.length][][];
		for (int i = 0; i < contourGroupResIds.length; i++) {
			String[] contour = context.getResources().getStringArray(contourGroupResIds[i]);
			if (null != contour) {
				contourPoints[i] = new float[contour.length][];
				for (int k = 0; k < contour.length; k++) {
					String[] points = contour[k].split(",");
					// A string with fewer than two values leaves its entry null, and
					// getContourPoints then returns that null.
					if (points.length > 1) {
						contourPoints[i][k] = new float[points.length];
						for (int j = 0; j < points.length; j++) {
							String trimString = points[j].trim();
							if (!TextUtils.isEmpty(trimString)) {
								contourPoints[i][k][j] = Float.parseFloat(trimString);
							} else {
								Logger2.logError("Lucy", "[SmileyImageShape] trimString is empty");
							}
						}
					}
				}
			}
		}

	}

	public int getImageCount() {
		if (1 != mode || null == imageGroupIds) {
			return 0;
		}
		// group must be a loaded group index (0 to 2 for the three resource arrays), or the lookup
		// throws.
		return imageGroupIds[group].length;
	}

	public int getImageResId(int pos) {
		if (1 != mode || null == imageGroupIds) {
			return 0;
		}
		return imageGroupIds[group][pos];
	}

	public float[] getContourPoints(int pos) {
		// A pos past the end of the current group returns null instead of throwing.
		if (1 != mode || null == contourPoints || pos >= contourPoints[group].length)
			return null;
		return contourPoints[group][pos];
	}

	/**
	 * Returns x,y pairs divided by the width and height and rounded to three decimals: left edges
	 * from top to bottom, then right edges from bottom to top, closed by repeating the first
	 * point. Returns null for a null image.
	 */
	public float[] extractShapePoints(Bitmap image) {

		ArrayList<Integer> finalList = new ArrayList<Integer>();
		boolean hasFirstPixel = false;
		boolean hasIdentity = false;
		int pixelFlag;
		int imageWidth = 0;
		int imageHeight = 0;
		int sFirstPixelXPos = 0;
		int sEndPixelXPos = 0;
		int rowIndex = 0;

		if (null != image) {
			byte pixel;
			int[] cSize = { image.getWidth(), image.getHeight() };
			byte[][] matrix = (byte[][]) Array.newInstance(byte.class, cSize);
			ArrayList<String> maskFirstList = new ArrayList<String>();
			ArrayList<String> maskEndList = new ArrayList<String>();
			imageWidth = image.getWidth();
			imageHeight = image.getHeight();

			// Images up to 300 px tall sample every 5th row; taller images sample every 10th row.
			if (imageHeight <= smallHeightLimit) {

				rowStep = smallRowStep;
			} else {
				rowStep = largeRowStep;
			}

			int i = 0;
			// One loop walks the columns of the current row; at the row's end it resets i and
			// moves rowIndex forward instead of using a nested loop.
			while (i < imageWidth) {
				// Any nonzero alpha counts as opaque.
				pixel = (byte) Color.alpha(image.getPixel(i, rowIndex));
				if (pixel == 0)
					pixel = 0x00;
				else
					pixel = 0x01;
				matrix[i][rowIndex] = pixel;

				if (0x01 == pixel) {
					if (!hasFirstPixel) {
						hasFirstPixel = true;
					}

					// hasIdentity is reset for each row, so sFirstPixelXPos is that row's first
					// opaque x, and sEndPixelXPos keeps moving to its last opaque x.
					if (!hasIdentity) {
						hasIdentity = true;
						sFirstPixelXPos = i;
					}
					sEndPixelXPos = i;
				}

				// At the last column of a row that had any opaque pixel, both extents are stored
				// as "x,y" strings.
				if (hasIdentity && (i + step) >= imageWidth) {
					StringBuffer mBuffer = new StringBuffer();
					mBuffer.append(sFirstPixelXPos).append(",").append(rowIndex);
					StringBuffer m2Buffer = new StringBuffer();
					m2Buffer.append(sEndPixelXPos).append(",").append(rowIndex);
					maskFirstList.add(mBuffer.toString());
					maskEndList.add(m2Buffer.toString());
				}

				// Until the first opaque pixel is found, rows advance one at a time. After that
				// they advance by rowStep, or by extraRowStep when rowStep would pass the bottom.
				// Example with height 300 and step 5: row 297 gives 302, which is too far, so the
				// scan goes to 299; at 299 both steps overshoot and the loop ends.
				if (!hasFirstPixel) {
					if (imageWidth - i <= step && rowIndex + 1 < imageHeight) {
						rowIndex++;
						i = 0;
						hasIdentity = false;
					}
				} else {
					pixelFlag = rowStep;
					if ((imageWidth - i <= step) && (rowIndex + pixelFlag < imageHeight)) {
						rowIndex += pixelFlag;
						i = 0;
						hasIdentity = false;
					} else if ((imageWidth - i <= step) && (imageWidth - i <= step)
							&& (rowIndex + extraRowStep < imageHeight)) {
						rowIndex += extraRowStep;
						i = 0;
						hasIdentity = false;
					}
				}

				i += step;
			}

			String[] mask;
			int[] maskCoordinate;
			// Left edges are moved 15 px outward, so x can become negative.
			for (int x = 0; x < maskFirstList.size(); x++) {
				mask = maskFirstList.get(x).split(",");
				maskCoordinate = new int[] { Integer.parseInt(mask[0]) - maskMargin, Integer.parseInt(mask[1]) };
				finalList.add(maskCoordinate[0]);
				finalList.add(maskCoordinate[1]);
			}
			// Right edges are moved 15 px outward and added in reverse, so the points go around
			// the shape in one direction.
			for (int x = maskEndList.size() - 1; x >= 0; x--) {
				mask = maskEndList.get(x).split(",");
				maskCoordinate = new int[] { Integer.parseInt(mask[0]) + maskMargin, Integer.parseInt(mask[1]) };
				finalList.add(maskCoordinate[0]);
				finalList.add(maskCoordinate[1]);
			}
			// If no opaque pixel was found, the four corners of the whole image are used instead.
			if (finalList.size() == 0) {
				Logger2.logError("Lucy", "[retrieveMask] finalList size is 0");
				finalList.add(0);
				finalList.add(0);
				finalList.add(imageWidth);
				finalList.add(0);
				finalList.add(imageWidth);
				finalList.add(imageHeight);
				finalList.add(0);
				finalList.add(imageHeight);
			}

			int firstX = finalList.get(0);
			int firstY = finalList.get(1);
			int endX = finalList.get(finalList.size() - 2);
			int endY = finalList.get(finalList.size() - 1);

			// Closes the polygon. In the corner fallback, (0,0) and (0,height) differ, so (0,0) is
			// added again.
			if (firstX != endX || firstY != endY) {
				finalList.add(firstX);
				finalList.add(firstY);
			}

			float[] points = new float[finalList.size()];
			for (int i2 = 0; i2 < finalList.size(); i2 += 2) {
				// Example: x = −15 on a width of 270 gives −0.0556; times 1000 rounds to −56,
				// giving −0.056.
				points[i2] = Math.round(((float) finalList.get(i2) / image.getWidth()) * 1000f) / 1000f;
				points[i2 + 1] = Math.round(((float) finalList.get(i2 + 1) / image
						.getHeight()) * 1000f) / 1000f;
			}

			return points;
		}
		return null;
	}

	public int getMode(){
		return mode;
	}
	
	public int getGroup(){
		return group;
	}
	
}
