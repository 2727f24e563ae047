/*
 * Adapts an uploaded FileItem to a Guava ByteSource.
 */
package com.lorlator.io;

import com.google.common.base.Optional;
import com.google.common.io.ByteSource;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.fileupload.FileItem;

final class FileItemSource extends ByteSource {

    FileItemSource(FileItem fileItem) {
        item = fileItem;
    }

    @Override
    public Optional<Long> sizeIfKnown() {
        return Optional.of(item.getSize());
    }

    @Override
    public InputStream openStream() throws IOException {
        return item.getInputStream();
    }

    final FileItem item;

}
