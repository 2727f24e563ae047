/*
 * Selects listings whose entry has been completed and whose expiry falls at or before the given
 * cutoff timestamp.
 */
package com.lorlator.dao.appl.catalog;

import com.google.common.base.Predicate;
import com.lorlator.appl.catalog.entry.CatalogListing;

class CutoffPredicate implements Predicate<CatalogListing> {

    final CatalogDao catalog;
    final java.sql.Timestamp cutoff;

    CutoffPredicate(CatalogDao catalog, java.sql.Timestamp cutoffDate ) {
        this.catalog = catalog;
        this.cutoff = cutoffDate;
    }

    @Override
    public boolean apply(CatalogListing listing) {
        // An expiry equal to the cutoff counts as reached, because compareTo returns 0. Entries
        // with no completion date are rejected before their expiry is read.
        return listing.getEntry().getCompletionDate() != null && listing.getEntry().getExpiryDate().compareTo( cutoff ) <= 0;
    }
};
