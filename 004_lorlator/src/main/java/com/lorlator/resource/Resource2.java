package com.lorlator.resource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * <p>
 * Entity for referencing remote and local-based resources in an uniformed
 * manner.
 * </p>
 */
public interface Resource2
{
    String getName();

    /**
     * <p>
     * Opens an {@link InputStream} of the resource content. The stream must be closed
     * after used by clients.
     * </p>
     * 
     * @return an stream with the resource content.
     * @throws IOException
     */
    InputStream openStream() throws IOException;

    /**
     * @return a {@link File} which represents the resource.
     */
    File getFile();

    /**
     * <p>
     * Acquires the size of the resource contents.
     * </p>
     * 
     * @return byte count, typically.
     */
    long getSize();
}
