/*
 * FileSource that turns an input stream into a File through ArchiveBuilder.build.
 * UploadedFileHandler uses it for request bodies and message payloads.
 */
package com.lorlator.core;

import com.lorlator.io.ArchiveBuilder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

class StreamFileSource implements FileSource {
    final InputStream stream;
    final UploadedFileHandler owner;

    StreamFileSource(UploadedFileHandler owner, InputStream stream)
    {
        this.owner = owner;
        this.stream = stream;
    }
    @Override
    public final File createFile() throws IOException
    {
        // How far the stream is read, and whether it is closed, is left to ArchiveBuilder.
        return ArchiveBuilder.build(stream);
    }
}
