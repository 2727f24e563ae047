/*
 * ByteSource whose streams carry the gzip-compressed form of the wrapped source at the given
 * level.
 */
package com.lorlator.io;

import com.google.common.io.ByteSource;

import java.io.IOException;
import java.io.InputStream;

final class LeveledSource extends ByteSource {

    LeveledSource(ByteSource source, int level) {
        this.source = source;
        this.level = level;
    }


    @Override
    public InputStream openStream() throws IOException {
        return new CompressedInputStream(this);
    }


    final ByteSource source;
    final int level;

}
