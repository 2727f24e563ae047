/*
 * Immutable holder for the creation timestamp, last-updated timestamp and picture that
 * ResultMetadataMapper attaches to each search result.
 */
package com.lorlator.appl.catalog.summary;

import java.sql.Timestamp;

public final class ResultMetadata {
    public final Timestamp createDate;
    public final Timestamp lastUpdatedDate;
    public final String picture;

    public ResultMetadata(Timestamp createDate, Timestamp lastUpdatedDate, String picture) {
        this.createDate = createDate;
        this.lastUpdatedDate = lastUpdatedDate;
        this.picture = picture;
    }
}
