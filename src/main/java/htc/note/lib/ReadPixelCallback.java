/*
 * Package-private callback that signals that a pixel read has finished.
 */
package htc.note.lib;

interface ReadPixelCallback {
    public void pixelRead();
}
