package com.htc.lib1.filestream;

import android.content.Context;
import android.net.Uri;

import com.htc.lib1.filestream.FileStreamUris;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Opens a file through the content resolver instead of the file system, so access rules are
 * whatever the provider behind the URI applies.
 */
public class PathStreamOpener {

    private final static String TAG = PathStreamOpener.class.getSimpleName();

    /**
     * Opens a stream on the given path through a content provider, passing the path
     * as the "path" query parameter of the provider URI.
     *
     * @param isAbsolutePath True for absolute path input.
     */
    public static InputStream openStream(Context context, String path, boolean isAbsolutePath)
            throws FileNotFoundException {
        final Uri.Builder uriBuilder;
        if (isAbsolutePath) {
            uriBuilder = FileStreamUris.FILE_ABSOLUTE_URI.buildUpon();
        } else {
            uriBuilder = FileStreamUris.FILE_RELATIVE_URI.buildUpon();
        }
        // The query builder encodes the path, so slashes, spaces and other reserved characters
        // reach the provider intact.
        final Uri uri = uriBuilder.appendQueryParameter("path", path).build();
        // A path the provider cannot open surfaces as FileNotFoundException to the caller.
        return context.getContentResolver().openInputStream(uri);
    }
}
