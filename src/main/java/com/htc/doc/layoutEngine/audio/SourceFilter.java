package com.htc.doc.layoutEngine.audio;

/**
 * Decides which element ids may start playback; returning true lets requestPlay proceed.
 */
public interface SourceFilter {
    boolean accepts(String root);
}
