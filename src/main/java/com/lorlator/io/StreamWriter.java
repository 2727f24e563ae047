package com.lorlator.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes some content to a stream, such as one entry of an archive.
 */
public interface StreamWriter {

    void writeTo(OutputStream out) throws IOException;
}
