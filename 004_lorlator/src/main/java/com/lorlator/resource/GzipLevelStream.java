/*
 * A GZIPOutputStream whose deflater level is set from the owning CompressedInputStream's options
 * when it is constructed.
 */
package com.lorlator.resource;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

class GzipLevelStream extends GZIPOutputStream {
    final CompressedInputStream owner;

    GzipLevelStream(final CompressedInputStream owner, final OutputStream out, final int size) throws IOException {
        super(out, size);
        this.owner = owner;
        def.setLevel(this.owner.options.level);
    }
}
