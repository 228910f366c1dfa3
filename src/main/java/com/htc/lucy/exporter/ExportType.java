/*
 * Kinds of exported item; ExportItem parcels them by constant name.
 */
package com.htc.lucy.exporter;

public enum ExportType {
    HTML, IMAGE, VIDEO, ARCHIVE, RESOURCE, SCREENSHOT, THUMBNAIL, OTHER
}
