package com.lorlator.util.zip;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.zip.ZipEntry;

/**
 * Adapts an archive's raw Enumeration of entries to an Iterator so callers can use iteration
 * idioms; removal is not supported.
 */
class ZipEntryIterator implements Iterator<ZipEntry> 
{    
    final ZipArchive  owner;
    final Enumeration entries;
    
    ZipEntryIterator(ZipArchive owner, Enumeration enumeration)
    {
         this.owner   = owner;
         this.entries = enumeration;
    }

    @Override
    public final boolean hasNext()
    {
        return entries.hasMoreElements();
    }

    @Override
    public final ZipEntry next()
    {
        // The raw Enumeration is cast per element, so a non-ZipEntry element throws
        // ClassCastException; past the end, nextElement throws NoSuchElementException.
        return (ZipEntry) entries.nextElement();
    }

    /**
     * Always throws {@link UnsupportedOperationException}.
     * <p> This is because {@link java.util.Iterator#remove()}
     * isn't supported by the {@link java.util.Enumeration} interface.
     */
    @Override
    public final void remove()
    {
        throw new UnsupportedOperationException();
    }

}
