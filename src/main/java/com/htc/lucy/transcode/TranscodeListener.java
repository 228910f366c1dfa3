package com.htc.lucy.transcode;

/**
 * onComplete arrives at most once per transcoder, for success or failure alike.
 */
public interface TranscodeListener{
	/**
	 * Notify encoding progress.
	 * @param inputPath The input file path
	 * @param progress value in range [0] to [1]
	 */
	void onProgress(String inputPath, float progress);
	/**
	 * Invoked when encoding finishes or fails.
	 * @param isOk true if encoding success, otherwise false.
	 * @param outputPath The output file path
	 */
	void onComplete(boolean isOk, String outputPath);
}
