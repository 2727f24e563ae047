package com.lorlator.archive;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The gzip stream of a compressing input stream: it flushes after every write, so that the
 * compressed bytes of each chunk read reach the buffer the input stream serves them from.
 */
public final class GzipChunkOutputStream
        extends GZIPOutputStream
{
    final InputStream owner;

    public GzipChunkOutputStream( final InputStream owner, final OutputStream out, final int size )
            throws IOException
    {
        // Sync flush is on, so flush() pushes out what the deflater holds. Without it, flushed
        // chunks would stay buffered until close.
        super( out, size, true );
        this.owner = owner;
    }

    @Override
    public synchronized void write( final byte[] buf, final int off, final int len )
            throws IOException
    {
        super.write( buf, off, len );
        // Flushing after each write makes every chunk's compressed bytes readable at once.
        flush();
    }
}
