/*
 * Reports the transcoding of one video back to its InsertImageTask. Progress becomes that video's
 * share of the overall percentage, shifted by progressOffset. On success with a target path, the
 * block is sized to limitWidth and then either queued for the photo picker or inserted at once;
 * any other outcome is only logged.
 */
package com.htc.lucy.editor;

import android.graphics.BitmapFactory;
import android.util.Log;

import com.htc.doc.layoutEngine.api.Pair2;
import com.htc.lucy.transcode.TranscodeListener;
import com.htc.lucy.transcode.VideoTranscoder;
import com.htc.lucy.util.NoteUtils;

class VideoTranscodeListener
	implements TranscodeListener 
{
	
	final InsertImageTask noteTask;
	/**
	 * The transcoder itself; onProgress cancels it once the insert task is cancelled.
	 */
	final VideoTranscoder listener;
	final int progressOffset;
	final BitmapFactory.Options decodeOptions;
	final String videoPath;
	final String outputPath;
	
	VideoTranscodeListener(InsertImageTask activity,
			VideoTranscoder listener, int progressOffset,
			BitmapFactory.Options decodeOptions, String videoPath,
			String outputPath) 
	{
		this.noteTask = activity;
		this.listener = listener;
		this.progressOffset = progressOffset;
		this.decodeOptions = decodeOptions;
		this.videoPath = videoPath;
		this.outputPath = outputPath;
	}

	/* (non-Javadoc)
	 * @see com.htc.lucy.transcode.TranscodeListener#onProgress(java.lang.String, float)
	 */
	@Override
	public void onProgress(String source, float progress) 
	{
		if ( noteTask.isCancelled() )
		{
			listener.cancel();
		}
		else
		{
			// Scale this file's progress into its share of the whole insert
			int fileProgress = (int) (Math.min(progress, 1.0F) * (int) (1.0F / noteTask.imageCount * 100.0F));
			// Example: with imageCount 4, each share is 25, so progress 0.5 with offset 50 posts
			// 12 + 50 = 62. With imageCount 3 the share truncates to 33. Progress above 1.0 is
			// capped first.
			noteTask.postProgress(fileProgress + progressOffset);
		}
	}

	/* (non-Javadoc)
	 * @see com.htc.lucy.transcode.TranscodeListener#onComplete(boolean, java.lang.String)
	 */
	@Override
	public void onComplete(boolean success, String targetPath) 
	{
		if(noteTask.isCancelled())
		{
			// Runs even when the transcode succeeded, so nothing is inserted for a cancelled task.
			noteTask.handleCancel();
		} 
		else 
		{
			if(success && targetPath != null && !targetPath.isEmpty()) 
			{
                
                // Width and height from decodeOptions scaled to limitWidth; they are read as
                // Integer values when the block is inserted.
                Pair2 limitSize = NoteUtils.computeScaledSize(decodeOptions, noteTask.limitWidth);
                
                
                    // With the photo picker the block is only queued in pendingElements.
                    // Otherwise it is inserted now and kept as insertedElement.
                    if(noteTask.usePhotoPicker) {
                    	BlockInfo info = new BlockInfo(noteTask.activity.mHelper, videoPath, outputPath, limitSize, targetPath, true);
                        noteTask.pendingElements.add(info);
                    } else {
                    	// The block plays the transcoded clip (origin) and shows the still (thumb).
                    	noteTask.insertedElement = noteTask.activity.mHelper.insertZoeBlock(videoPath, targetPath, outputPath,
                    			(Integer) limitSize.first, (Integer) limitSize.second, true, noteTask.editorState);
                    }
                
            } else {
                Log.e("Lucy", "OnVideoTranscodeListener failed to transcode video, nothing inserted");
            }
		}
		

	}



}
