/*
 * Builds export text from a pen view, with flags for including the title, RTF content and blank
 * checking.
 */
package com.htc.lucy.editor;

import com.htc.lucy.pen.PenDrawView;

public interface TextProvider {
    public String buildExportText(PenDrawView pen, boolean includeTitle, boolean rtfContent, boolean checkBlank);
}
