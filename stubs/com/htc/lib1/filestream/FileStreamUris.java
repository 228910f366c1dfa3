// Stand-in for HTC's library class com.htc.lib1.filestream.FileStreamUris (content uris of the file-stream provider).
package com.htc.lib1.filestream;

import android.net.Uri;

public class FileStreamUris {
    public static final Uri FILE_ABSOLUTE_URI = Uri.parse("content://com.htc.lib1.filestream/absolute");
    public static final Uri FILE_RELATIVE_URI = Uri.parse("content://com.htc.lib1.filestream/relative");
}
