/*
 * Receives each zip entry with its stream, then reports the collected ArchiveResult.
 */
package com.lorlator.util.zip;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;

public interface ZipEntryHandler
{
    public void handleEntry(ZipEntry entry, InputStream in) throws IOException;

    public ArchiveResult getResult();
}
