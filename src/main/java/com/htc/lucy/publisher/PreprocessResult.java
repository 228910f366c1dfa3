/*
 * Preprocess outcome, defaulting to OK with no error.
 */
package com.htc.lucy.publisher;

public class PreprocessResult {
	public PreprocessStatus status = PreprocessStatus.OK;
	public Exception error = null;
}
