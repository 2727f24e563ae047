package com.lorlator.resource;

import com.google.common.io.ByteSource;

/**
 * What a compressed stream reads and how hard it compresses: the source of the bytes and the
 * deflate level (0-9).
 */
final class CompressionOptions {

    final ByteSource source;
    /**
     * 0 means no compression and 9 the strongest. The range is not checked here.
     */
    final int level;

    CompressionOptions(final ByteSource source, final int level) {
        this.source = source;
        this.level = level;
    }
}
