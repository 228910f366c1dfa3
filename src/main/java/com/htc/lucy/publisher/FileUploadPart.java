/*
 * Multipart file body that streams from an open InputStream but reports its content length as the
 * backing File's current size, and keeps a reference to the PublishTask that built it.
 */
package com.htc.lucy.publisher;

import java.io.File;
import java.io.InputStream;

import org.apache.http.entity.mime.content.InputStreamBody;

class FileUploadPart extends InputStreamBody {

    final PublishTask owner;
    final File file;

    FileUploadPart(PublishTask owner, InputStream in, String mimeType, String filename, File file) {
        super(in, mimeType, filename);
        this.owner = owner;
        this.file = file;
    }

    @Override
    public long getContentLength() {
        return file.length();
    }

}
