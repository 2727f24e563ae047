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
        Optional<Long> size = Optional.of(item.getSize());
        return size;
    }

    @Override
    public InputStream openStream() throws IOException {
        InputStream in = item.getInputStream();
        return in;
    }

    final FileItem item;

}
