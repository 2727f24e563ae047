package com.lorlator.appl.manager;

import com.google.common.base.Function;
import com.lorlator.appl.CatalogEntry;

/**
 * Guava function mapping a catalog entry to its getId value; a null entry throws
 * NullPointerException.
 */
final class ItemIdFunction implements Function<CatalogEntry, String>
{
    @Override
    public String apply(final CatalogEntry entry)
    {
        return entry.getId();
    }
}
