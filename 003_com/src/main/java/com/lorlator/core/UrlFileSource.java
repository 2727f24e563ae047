/*
 * FileSource that downloads the URL to a local File through UrlFiles.download when
 * UploadedFileHandler asks for it.
 */
package com.lorlator.core;

import com.lorlator.net.UrlFiles;

import java.io.File;
import java.io.IOException;
import java.net.URL;

class UrlFileSource implements FileSource {
    final URL url;
    final UploadedFileHandler owner;

    UrlFileSource(UploadedFileHandler owner, URL url)
    {
        this.owner = owner;
        this.url = url;
    }
    @Override
    public final File createFile() throws IOException
    {
        // The download happens lazily, on each call, not when the source is constructed.
        return UrlFiles.download(url);
    }
}
