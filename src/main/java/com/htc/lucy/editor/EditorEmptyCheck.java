/*
 * Source filter that accepts a url only while the helper has no recorder; the url itself is never
 * examined.
 */
package com.htc.lucy.editor;

import com.htc.doc.layoutEngine.audio.SourceFilter;

class EditorEmptyCheck implements SourceFilter {

    final EditorHelper helper;

    EditorEmptyCheck(EditorHelper owner) {
        helper = owner;
    }

    @Override
    public boolean accepts(String url) {
        return helper.audioRecorder == null;
    }
}
