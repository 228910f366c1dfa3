/*
 * Four font-metric keys: font size, font width, line height, and NUM.
 */
package com.htc.lucy.editor;

public enum FontMetric {
    FONTSIZE, FONTWIDTH, LINEHEIGHT, NUM
}
