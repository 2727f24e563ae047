package com.lorlator.archive;

import com.google.common.io.ByteSource;

/**
 * The bytes a compressing stream reads: the source it gzips as it is read.
 */
public final class StreamSource
{
    public final ByteSource byteSource;

    /**
     * Keeps the source as given; null is not checked here.
     */
    public StreamSource( final ByteSource byteSource )
    {
        this.byteSource = byteSource;
    }
}
