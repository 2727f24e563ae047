/*
 * Builds the bind values for inserting a new catalog entry. The key comes first, followed by the
 * catalog and owner ids, descriptive fields, status, timestamps, validity and the ESignature2
 * change-tracking values. It only reads the entry and never changes it.
 */
package com.lorlator.dao.appl.catalog;

import com.google.common.base.Function;
import com.lorlator.appl.catalog.entry.CatalogEntry;
import com.lorlator.appl.catalog.entry.EntryStatus;
import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.hierarchy.Clock;
import com.lorlator.db.QueryParam;
import com.lorlator.db.params.IntParam;
import com.lorlator.db.params.NullableIntParam;
import com.lorlator.db.params.StringParam;
import com.lorlator.db.params.TimestampParam;
import com.lorlator.util.Values;

class CatalogRowCells implements Function<CatalogEntry,QueryParam[]> {

    final CatalogDao catalog;
    final ESignature2 updateInfo;

    CatalogRowCells( CatalogDao catalog, ESignature2 updateInfo ) {
        this.catalog = catalog;
        this.updateInfo = updateInfo;
    }

    @Override
    public final QueryParam[] apply( CatalogEntry currentEntry )  {
        // A single Clock reading is shared, so when the status is COMPLETED the completion
        // timestamp equals the tenth element, which always carries this time.
        final java.sql.Timestamp rightNow = Clock.now();
        // Booleans are bound as text through Values.booleanToText. Sort order uses IntParam here,
        // while the update builder allows null. The type code is read unguarded, so the entry must
        // have a type.
        return  new QueryParam[]{

                new StringParam( currentEntry.getKey() ),
                new StringParam( currentEntry.getCatalogId() ),
                new StringParam( currentEntry.getOwnerId() ),
                new StringParam( Values.booleanToText( currentEntry.isEnabled() ) ),
                new StringParam( currentEntry.getDescription() ),
                new TimestampParam( currentEntry.getAssignedDate() ),
                new StringParam( currentEntry.getSource() ),
                new StringParam( currentEntry.getStatus().getCode() ),
                new TimestampParam( currentEntry.getStatus() == EntryStatus.COMPLETED ? rightNow : null ),
                new TimestampParam( rightNow ),
                new StringParam( currentEntry.getComments() ),
                new StringParam( currentEntry.getReason() ),
                new NullableIntParam( currentEntry.getValidity().getLength() ),
                new StringParam( Values.booleanToText( currentEntry.isRequired() ) ),
                new TimestampParam(updateInfo.getLastUpdatedDate()),
                new StringParam( updateInfo.getUpdaterLegalName()),
                new StringParam( updateInfo.getUpdateMeaning()),
                new StringParam( updateInfo.getLastUpdatedByUid()),
                new IntParam( currentEntry.getSortOrder() ),
                new StringParam( currentEntry.getLinkedItem() != null ? currentEntry.getLinkedItem().getId() : null ),
                new StringParam( currentEntry.getType().getCode() ),
                new StringParam( currentEntry.getExternalId() )

        };
    }
}
