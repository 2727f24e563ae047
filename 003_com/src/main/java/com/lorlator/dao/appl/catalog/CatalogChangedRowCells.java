/*
 * Builds the bind values for updating an existing catalog entry. It looks up the entry's earlier
 * state in the supplied map by key, and may clear the entry's expired flag before reading its
 * fields, so it changes the CatalogEntry passed in. Change-tracking values come from the
 * ESignature2 given at construction. Unlike CatalogRowCells, the key is the last element, after
 * all the values being set.
 */
package com.lorlator.dao.appl.catalog;

import com.google.common.base.Function;
import com.lorlator.appl.catalog.entry.CatalogEntry;
import com.lorlator.appl.catalog.entry.EntryStatus;
import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.hierarchy.Clock;
import com.lorlator.db.QueryParam;
import com.lorlator.db.params.NullableIntParam;
import com.lorlator.db.params.StringParam;
import com.lorlator.db.params.TimestampParam;
import com.lorlator.util.Values;

import java.util.Map;

class CatalogChangedRowCells implements Function<CatalogEntry,QueryParam[]> {

    final CatalogDao catalog;
    final Map previousEntries;
    final ESignature2 updateInfo;

    CatalogChangedRowCells(CatalogDao catalog, Map previousEntries,
                ESignature2 updateInfo ) {
        this.catalog = catalog;
        this.previousEntries = previousEntries;
        this.updateInfo = updateInfo;
    }

    @Override
    public final QueryParam[] apply(CatalogEntry currentEntry)  {
        // The raw map is keyed by entry key. When the key is absent, previousEntry is null and the
        // expiry recheck below is skipped entirely.
        final CatalogEntry previousEntry = (CatalogEntry)previousEntries.get( currentEntry.getKey() );
        java.sql.Timestamp entryCompletionDate = currentEntry.getCompletionDate( );
        if ( previousEntry != null && currentEntry.getValidity().isLimited() && entryCompletionDate != null ) {
            // completion date or validity changed: recheck against the new end date
            if ( !entryCompletionDate.equals( previousEntry.getCompletionDate() ) ||
                !previousEntry.getValidity().equals( currentEntry.getValidity() ) ) {
                // The end date is derived from the new completion date. If it is still in the
                // future, the entry is marked not expired; otherwise the flag is left as it was
                // rather than set true.
                if (currentEntry.getValidity().getEndDate(entryCompletionDate).after(Clock.now()))
                    currentEntry.setExpired(false );
            }
        }
        // This is a separate Clock reading from the one used in the expiry check above. It is
        // stamped as the completion time only when the status is COMPLETED, and is null otherwise.
        final java.sql.Timestamp rightNow = Clock.now();
        // Element positions matter: the key goes last here but first in CatalogRowCells. Validity
        // length and sort order go through NullableIntParam, and a missing linked item binds a
        // null id.
        return new QueryParam[] {

                new StringParam( Values.booleanToText( currentEntry.isEnabled() ) ),
                new StringParam( currentEntry.getDescription() ),
                new TimestampParam( currentEntry.getAssignedDate() ),
                new NullableIntParam( currentEntry.getValidity().getLength() ),
                new StringParam( Values.booleanToText( currentEntry.isRequired() ) ),
                new StringParam( currentEntry.getComments() ),
                new StringParam( currentEntry.getReason() ),
                new TimestampParam(updateInfo.getLastUpdatedDate()),
                new StringParam( updateInfo.getUpdaterLegalName()),
                new StringParam( updateInfo.getUpdateMeaning()),
                new StringParam( updateInfo.getLastUpdatedByUid()),
                new NullableIntParam( currentEntry.getSortOrder() ),
                new StringParam( currentEntry.getLinkedItem() != null ? currentEntry.getLinkedItem().getId() : null ),
                new StringParam( currentEntry.getStatus().getCode() ),
                new TimestampParam( currentEntry.getStatus() == EntryStatus.COMPLETED ? rightNow : null ),
                new StringParam( currentEntry.getExternalId() ),
                new StringParam( currentEntry.getKey() )
        };
    }
}
