/*
 * GZIPOutputStream whose compression level comes from the owning stream's LeveledSource.
 */
package com.lorlator.io;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

class LevelGzipStream extends GZIPOutputStream {

    LevelGzipStream(CompressedInputStream owner, OutputStream out, int size) throws IOException {
        super(out, size);
        this.owner = owner;
        // Reads owner.config, so the owner must set config before building this stream, as
        // CompressedInputStream does.
        def.setLevel(owner.config.level);
    }

    final CompressedInputStream owner;

}
