/*
 * Contract for a named resource that exposes a file, a stream and a length.
 */
package com.lorlator.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface Resource2 {

    String getName();

    File getFile();

    InputStream openStream() throws IOException;

    long getLength();

}
