/*
 * Turns each result-set row into a CatalogEntry using CatalogDao's shared row mapper, then groups
 * the entries by owner id in a multimap supplied by the caller, which holds the output.
 */
package com.lorlator.dao.appl.catalog;

import com.google.common.collect.LinkedListMultimap;
import com.lorlator.appl.catalog.entry.CatalogEntry;
import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;

class CatalogRowCollector implements RowProcessor {

    final CatalogDao catalog;
    final LinkedListMultimap rowsByKey;

    CatalogRowCollector(CatalogDao catalog, LinkedListMultimap rowsByKey ) {
        this.catalog = catalog;
        this.rowsByKey = rowsByKey;
    }

    @Override
    public void processRow(final ResultSet row) throws SQLException {
        final CatalogEntry entry = CatalogDao.getEntryRowMapper().mapRow(row);
        // A LinkedListMultimap keeps insertion order and duplicates, so each owner's list follows
        // the order of the rows.
        rowsByKey.put(entry.getOwnerId(),entry);
    }
}
