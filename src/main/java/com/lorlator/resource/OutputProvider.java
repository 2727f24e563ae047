package com.lorlator.resource;

import com.google.common.io.ByteSink;

import java.io.IOException;

/**
 * Where the entries of an extracted archive are written: the sink for an entry of the given name.
 */
interface OutputProvider {

    /**
     * The name is the entry's name as given in the archive.
     */
    ByteSink create(String name) throws IOException;
}
