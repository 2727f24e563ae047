/*
 * Turns an opened ArchiveSource into a loaded result of type T.
 */
package com.lorlator.util.zip;

import com.lorlator.util.source.ArchiveSource;

import java.io.IOException;

public interface ArchiveLoader<T>
{
    public T load(ArchiveSource reader) throws IOException;
}
