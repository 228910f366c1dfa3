/*
 * Imports a list of image URIs into one area of the current note as an AsyncTask. onPreExecute
 * shows a horizontal progress dialog, whose dismissal cancels the task through
 * InsertDismissListener, and takes a WebViewState snapshot. doInBackground turns each URI into a
 * file path, or into a decoded bitmap with a cache name, then scales it to the width limit and
 * stores it as a note resource. Each image then has its paired mp4 transcoded, is queued as a
 * BlockInfo for the photo picker, or is inserted directly through mHelper. onProgressUpdate moves
 * the dialog and takes a fresh snapshot. onPostExecute sends the queue to the picker as JSON, may
 * start StartEditorTask, and clears the activity's dialog and task references.
 */
package com.htc.lucy.editor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.htc.lucy.R;
import com.htc.lucy.bitmap.BitmapResizer;
import com.htc.lucy.bitmap.ResizeResult;
import com.htc.lucy.transcode.VideoTranscoder;
import com.htc.lucy.util.NoteUtils;
import com.htc.doc.layoutEngine.api.Area;
import com.htc.doc.layoutEngine.api.Pair2;
import com.htc.doc.layoutEngine.api.ReflowArea;
import com.htc.lib1.cc.app.ProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class InsertImageTask extends AsyncTask<ArrayList<Uri>, Integer, Boolean> {
	final LandingActivity activity;
	/**
	 * Id of the area whose content width is read and which is looked up as the editable
	 * ReflowArea.
	 */
	String areaId = null;
	String targetDir;
	int sourceIndex;
	/**
	 * Total number of URIs passed in, also when picker mode processes fewer; transcodeVideo
	 * divides by it to get progress.
	 */
	int imageCount = 0;
	boolean usePhotoPicker = false;
	/**
	 * Together with a non-null insertedElement, makes onPostExecute start StartEditorTask on a new
	 * thread.
	 */
	boolean refreshAfter = false;
	/**
	 * Result of the latest insertImageBlock2 call; it is set only outside picker mode.
	 */
	String insertedElement = null;
	/**
	 * Set when the picker list is cut to four images, so onPostExecute shows the
	 * over_choose_photos toast.
	 */
	boolean overLimit = false;
	ReflowArea editableArea = null;
	BlockInfo pendingElement = null;
	/**
	 * Written on the UI thread in onPreExecute and after each progress update, and passed to
	 * insertImageBlock2 from the worker.
	 */
	WebViewState editorState = null;
	/**
	 * Filled only in picker mode; onPostExecute turns each entry into one JSON object.
	 */
	ArrayList<BlockInfo> pendingElements = new ArrayList<BlockInfo>();
	/**
	 * getLimitWidth uses this only when it is positive; otherwise it asks mHelper for the area's
	 * content width.
	 */
	int cachedLimit = 0;
	int limitWidth;
	public InsertImageTask(LandingActivity act, String area, String dir,
			int index, boolean flag, boolean refresh) {
		activity = act;
		areaId = area;
		targetDir = dir;
		sourceIndex = index;
		usePhotoPicker = flag;
		refreshAfter = refresh;

		// Compiled once per task and matched against the resolved source path, never against the
		// copied resource path.
		zoeShotPattern = Pattern.compile("_ZOE[0-9]+_SHOT.jpg");
		zoePhotoPattern = Pattern.compile("ZOE_[0-9]+.jpg");
		zoeVideoPattern = Pattern.compile("ZOE_[0-9]+.mp4");
	}

	@Override
	protected void onPreExecute() {
		String title = activity.getResources().getString(R.string.insert_image_DBtitle);
		String message = activity.getResources().getString(R.string.progress_wait_msg);
		// An existing dialog is only logged; the reference is then replaced by the new one.
		if (activity._progressDialog != null){
        	Log.e("PDLG", "[onPreExecute]progress dlg already exist");
        }
		activity._progressDialog = new ProgressDialog(activity.mContext);
		activity._progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		activity._progressDialog.setTitle(title);
		activity._progressDialog.setMessage(message);
		activity._progressDialog.setMax(100);
		activity._progressDialog.setProgress(0);
		// Touching outside must not dismiss the dialog, because any dismissal cancels the running
		// task.
		activity._progressDialog.setCanceledOnTouchOutside(false);
		activity._progressDialog.setOnDismissListener(new InsertDismissListener(this));
		activity._progressDialog.show();
		
		// Taken on the UI thread before doInBackground starts, so the first insertion has a view
		// state.
		editorState = WebViewState.snapshot(activity.mEditorView);
	}
	
	/**
	 * Blocks the worker thread until the transcode finishes. Exceptions are printed and swallowed,
	 * so the loop goes on to the next image.
	 */
	private void transcodeVideo(String zoePath, String thumbnailPath, String dst, int index, BitmapFactory.Options boundsOpt){
		/*
		 * Transcode the ZOE mp4 file to a desired video.
		 */
		int progress = (int)((float)index / imageCount * 100);
		String mp4Path = activity.mBase.getCurrentNote().allocateResource("mp4");
		VideoTranscoder transcoder = new VideoTranscoder(dst, mp4Path);
		//set listener
		transcoder.setListener(new VideoTranscodeListener(this,transcoder,progress,boundsOpt,zoePath,thumbnailPath));
		
		try {
			transcoder.start();
			//block the thread until encoding finish.
			transcoder.awaitFinish();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A path such as /x/ZOE_12.mp4 loses its last four characters and becomes /x/ZOE_12.jpg, which
	 * is used only if that file exists. Any other path, null included, is returned unchanged.
	 */
	private String resolveImagePath(String path){
		/*
		 * To find the jpeg which is paired with some mp4 file.
		 */
		if(null!=zoeVideoPattern){
			if(null!=path){
				Matcher shotMatch4Video = zoeVideoPattern.matcher(path);
				if(shotMatch4Video.find()){
					int end = path.length();
					String jpg = path.substring(0, end-4).concat(".jpg");
					File f = new File(jpg);
					if(f.exists()){
						path = jpg;
					}
				}
			}
		}
		return path;
	}

	/** Lets the transcode listener report progress. */
	void postProgress(Integer value) {
		publishProgress(value);
	}

	/**
	 * In portrait the template width replaces the cached or content width; only in landscape do
	 * those count. A negative result is logged and returned, and doInBackground aborts on it.
	 */
	private int getLimitWidth() {
		int limitW = cachedLimit;
		if (null != activity.mHelper) {
			if (limitW <= 0) {
				limitW = activity.mHelper.getContentWidth(areaId);
			}

			boolean isLand = activity.mHelper.isLandscape();
			if (!isLand) {
				limitW = activity.mHelper.getTemplateWidth();
			}
		} else {
			Log.w("Lucy", "getLimitW(): mHelper = null");
		}
		if (0 > limitW){
			Log.e("Lucy", "limitW < 0");
		}
		return limitW;
	}
	
	final Pattern zoeShotPattern;
	final Pattern zoePhotoPattern;
	final Pattern zoeVideoPattern;

	@Override
	protected Boolean doInBackground(ArrayList<Uri>... params) {
		limitWidth = getLimitWidth();

		editableArea = null;
		try {
			// Only an area of type "htc-editableArea" is kept, with blockAreaReflow(false) called
			// on it. On an exception editableArea stays null, so no layout refresh is posted
			// later.
			Area area = activity.mHelper.document.getAreaHelper().getArea(areaId);
			if (null != area && area.type().equals("htc-editableArea")) {
				editableArea = (ReflowArea) area;
				editableArea.blockAreaReflow(false);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		imageCount = params[0].size();
		int loopCount = imageCount;
		// Picker mode processes at most four URIs: for 6 URIs the loop runs 4 times and sets
		// overLimit.
		if (usePhotoPicker && null != activity.mPhotoPicker) {
			if (loopCount > 4) {
				loopCount = 4;
				overLimit = true;
			}
		}
		Uri uri = null;
		for (int i = 0; i < loopCount; i++) {
			// Checked before each image. After the break the code below still clears the list and
			// posts RefreshLayoutTask2.
			if (isCancelled()) {
				handleCancel();
				break;
			}
			String path = null;
			uri = params[0].get(i);
			path = NoteUtils.getPathForMimeType(activity.mContext, targetDir, uri);
			Bitmap bmp = null;
			path = resolveImagePath(path);
			// An empty path, or one under /data/data, falls back to decoding the URI into a
			// bitmap. The path becomes a timestamped .png name in the cache directory, which gives
			// the extension check below a png result.
			if(TextUtils.isEmpty(path)||path.toLowerCase().startsWith("/data/data")){
				bmp = NoteUtils.decodeImageFromUri(activity.mContext, uri);
				path = activity.getCacheDir().getAbsolutePath()+File.separator
						+System.currentTimeMillis()+".png";
			}
			
			// check max number of image elements
			int imageCount = activity.getImageElementCount() + activity.getZoeElementCount();
			if (imageCount >= 15) {
				activity.runOnUiThread(new ShowLimitDialogTask(this));
				return true;
			}
			if (null != path) {
				// Same abort as a null path: clear the list, post RefreshLayoutTask if an editable
				// area was found, and return false.
				if (0 > limitWidth){
					Log.e("Lucy", "insert image " + i +" limit width error!");
					params[0].clear();
					params[0] = null;
					if (null != editableArea) {
						activity.runOnUiThread(new RefreshLayoutTask(this));
					}
					return false;
				}

				
				BitmapFactory.Options boundsOpt  = new BitmapFactory.Options();
				// Only the size is read from the file; a decoded bitmap supplies its size
				// directly.
				boundsOpt.inJustDecodeBounds = true;
				if(null==bmp){
					BitmapFactory.decodeFile(path,boundsOpt);
				}else{
					boundsOpt.outHeight = bmp.getHeight();
					boundsOpt.outWidth =bmp.getWidth();
				}

				// An undecodable image is skipped without publishing progress.
				if (boundsOpt.outWidth == -1 || boundsOpt.outHeight == -1) {
					continue;
				}

				Pair2<Integer> scaledSize= NoteUtils.computeScaledSize(boundsOpt, limitWidth);
				
				String resultPath = null;
				Boolean usePng = false;
				
				// Resize the image when both dimensions change
				if (scaledSize.first != boundsOpt.outWidth
						&& scaledSize.second != boundsOpt.outHeight) {
					usePng = false;
					// The extension after the last dot picks the output format; a path with no dot
					// is skipped.
					int pos = path.lastIndexOf(".");
					if(pos==-1){
						Log.e("Lucy", "Cannot resolve image path! " + path);
						continue;
					}
					String ext = path.substring(pos).toLowerCase();
					// .png and .gif sources become png resources and all others jpg, written with
					// quality 90.
					if (ext.equals(".png") || ext.equals(".gif")) {
						usePng = true;
						resultPath = activity.mBase.getCurrentNote().allocateResource("png");
					} else {
						resultPath = activity.mBase.getCurrentNote().allocateResource("jpg");
					}
					

					ResizeResult result;
					if(null==bmp){
						result = BitmapResizer.resizeImage(activity.mContext, path,
							resultPath, scaledSize.first, scaledSize.second, usePng, 90);
					}else{
						// A decoded bitmap is always written as png (true) and recycled
						// afterwards.
						result = BitmapResizer.resizeBitmap(activity.mContext, bmp,
								resultPath, scaledSize.first, scaledSize.second, true, 90);
						bmp.recycle();
					}
					// A missing result or a negative result size skips this image.
					if (null == result || result.resultSize.width < 0
							|| result.resultSize.height < 0) {
						continue;
					}
				}else{//If image is not need to be resize, still need to store the bitmap to a file
					// A decoded bitmap has no file of its own yet. It is compressed to a png
					// resource, then flushed and synced to disk before use; an IO error skips the
					// image.
					if(null!=bmp){
						resultPath = activity.mBase.getCurrentNote().allocateResource("png");
						FileOutputStream fis = null;
						try{
							fis = new FileOutputStream(resultPath);
							bmp.compress(Bitmap.CompressFormat.PNG, 90, fis);
							fis.flush();
							fis.getFD().sync();
						}catch(Exception e){
							Log.e("Lucy", "insert image"+i+"IO error!");
							e.printStackTrace();
							continue;
						}finally{
							try{fis.close();}catch(Exception e){e.printStackTrace();bmp.recycle();}
						}
					}else{//If image is not need to be resize, directly put the path in the picurePath.
						// An unchanged file is copied into the note with cloneResource instead of
						// being re-encoded.
						resultPath = activity.mBase.getCurrentNote().cloneResource(path);
					}
				}
				
				Matcher shotMatch = zoeShotPattern.matcher(path);
				Matcher photoMatch = zoePhotoPattern.matcher(path);
				if (shotMatch.find()) {// A ZOE shot jpg may have a paired "_ZOEVIDEO.mp4" file
					// Replaces the "_ZOE<digits>_SHOT.jpg" suffix: a_ZOE3_SHOT.jpg becomes
					// a_ZOEVIDEO.mp4.
					String dst = shotMatch.replaceAll("_ZOEVIDEO.mp4");
					File f = new File(dst);
					// Counts this image as done: the second of four gives (1+1)/4*100 = 50.
					int progress = (int) ((i + 1) / (float) loopCount * 100);

					if (f.exists()) {
						// With a paired video, the image is neither queued nor inserted here; the
						// transcode listener is handed both the source and resource paths.
						transcodeVideo(path, resultPath, dst, i, boundsOpt);
						
						publishProgress(progress);

					} else {

						if (usePhotoPicker) {
							BlockInfo info = new BlockInfo(activity.mHelper,
									path, resultPath, scaledSize, null, false);
							pendingElements.add(info);

						} else {
							insertedElement = activity.mHelper.insertImageBlock2(path,
									resultPath, resultPath,
									scaledSize.first, scaledSize.second, null,
									true, editorState);
							
						}
						publishProgress(progress);
					}

				} else if (photoMatch.find()) {
					// Replaces every ".jpg" in the path, not only the last one.
					String dst = path.replace(".jpg", ".mp4");
					File f = new File(dst);
					int progress = (int) ((i + 1) / (float) loopCount * 100);

					if (f.exists()) {
						transcodeVideo(path,resultPath,dst,i,boundsOpt);
						publishProgress(progress);
					} else {

						if (usePhotoPicker) {
							BlockInfo info = new BlockInfo(activity.mHelper,
									path, resultPath, scaledSize, null, false);
							pendingElements.add(info);

						} else {
							insertedElement = activity.mHelper.insertImageBlock2(path,
									resultPath, resultPath,
									scaledSize.first, scaledSize.second, null,
									true, editorState);
							
						}
						publishProgress(progress);
					}

				} else {
					// Plain images, with no Zoe pattern, are queued or inserted directly.
					int progress = (int) ((i + 1) / (float) loopCount * 100);

					if (usePhotoPicker) {
						BlockInfo info = new BlockInfo(activity.mHelper, path,
								resultPath, scaledSize, null, false);
						pendingElements.add(info);

					} else {
						if (!usePhotoPicker) {
							insertedElement = activity.mHelper.insertImageBlock2(path,
									resultPath, resultPath,
									scaledSize.first, scaledSize.second, null,
									true, editorState);
														
						}
					}
					publishProgress(progress);
				}
			} else {
				// An unresolved path aborts the whole task and drops the remaining URIs.
				Log.e("Lucy", "Insert image " + i + "path error");
				params[0].clear();
				params[0] = null;
				if (null != editableArea) {
					activity.runOnUiThread(new RefreshLayoutTask(this));
				}
				return false;
			}
		}
		// Reached after the last image or after a cancel break; an editable area gets
		// RefreshLayoutTask2 here.
		params[0].clear();
		params[0] = null;
		if (null != editableArea) {
			activity.runOnUiThread(new RefreshLayoutTask2(this));
		}

		return true;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {

		if (null != activity._progressDialog) {
			activity._progressDialog.setProgress(values[0]);
		}
		
		// Runs on the UI thread, so later insertions in the worker get a view state taken after
		// the earlier ones.
		editorState = WebViewState.snapshot(activity.mEditorView);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		
		if (usePhotoPicker && null != activity.mPhotoPicker) {
			// Positions are divided by the current zoom: a position of 300 at scale 1.5 is sent as
			// 200.
			float scale = activity.mEditorView.getCurrentScale();
			JSONArray carrier = new JSONArray();
			for (BlockInfo info : pendingElements) {
				JSONObject json = activity.mHelper.buildImageJson(info.text, info.name,
						null, (int) (info.position.first / scale),
						(int) (info.position.second / scale), info.title);
		
				try {
					// Each JSON object also carries the BlockInfo's extra as "video" and its
					// enabled flag as "isZoe".
					json.put("video", info.extra);
					json.put("isZoe", info.enabled);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				carrier.put(json);
			}
			
			activity.mPhotoPicker.sendPhotoList(carrier);

			if (overLimit) {
				String text = activity.getResources().getString(R.string.over_choose_photos);
				activity.showToast(text);
			}
		}

		// Only a direct insertion sets insertedElement, so picker mode never starts the editor
		// thread.
		if (refreshAfter && null != activity.mEditorParent
				&& null != activity.mEditorView && null != insertedElement) {

			WebViewState editorState = WebViewState.snapshot(activity.mEditorView);
			if (null != editorState) {
				// The snapshot's flags field is set to the current content height before it is
				// handed to StartEditorTask.
				editorState.flags = activity.mEditorView.getContentHeight();
			}

			Thread thread = new Thread(new StartEditorTask(this,editorState));
			thread.start();

		}
		// Cleanup happens only while the dialog reference is still set. It clears the activity's
		// task reference and resumes Zoe playback.
		if(activity._progressDialog != null){
			activity._progressDialog.dismiss();
			activity._progressDialog = null;
			activity.mInsertImageTask = null;
			activity.resumePlayingZoe();
		}
	}
	/**
	 * Called from the worker thread, so the dialog is dismissed through runOnUiThread.
	 */
	final void handleCancel(){
		activity.runOnUiThread(new DismissProgressTask(this));
	}

	
}
