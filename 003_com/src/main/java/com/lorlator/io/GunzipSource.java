/*
 * ByteSource that decompresses a gzip-compressed source on each open.
 */
package com.lorlator.io;

import com.google.common.io.ByteSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

final class GunzipSource extends ByteSource {

    GunzipSource(ByteSource zipped) {
        source = zipped;
    }


    @Override
    public InputStream openStream() throws IOException {
        return new GZIPInputStream(source.openStream());
    }


    final ByteSource source;

}
