/*
 * Guava function that maps each catalog entry to its name field; a null entry throws
 * NullPointerException.
 */
package com.lorlator.tx.test.manage;

import com.google.common.base.Function;
import com.lorlator.appl.attributes.CatalogEntry;

final class NameExtractor implements Function<CatalogEntry, String>
{
    @Override
    public String apply(CatalogEntry entry)
    {
        return entry.name;
    }
}
