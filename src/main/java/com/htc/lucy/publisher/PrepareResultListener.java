/*
 * Single callback that receives the outcome of a publisher's start or preprocess step.
 */
package com.htc.lucy.publisher;

public interface PrepareResultListener {
    void onResult(PreprocessResult result);
}
