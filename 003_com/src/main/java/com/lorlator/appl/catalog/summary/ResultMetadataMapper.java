/*
 * Guava function that pairs each search result with a ResultMetadata built from that result's own
 * dates and picture. CatalogSearch.searchWithMetadata applies it lazily through Lists.transform.
 */
package com.lorlator.appl.catalog.summary;

import com.google.common.base.Function;
import com.lorlator.core.index.module.LearningObjectSearchResult;
import com.lorlator.util.Hashes;
import com.lorlator.util.Pair;

class ResultMetadataMapper implements Function<LearningObjectSearchResult, Pair<LearningObjectSearchResult, ResultMetadata>> {

    final CatalogSearch catalog;

    ResultMetadataMapper(CatalogSearch catalog) {
        this.catalog = catalog;
    }

    @Override
    public final Pair<LearningObjectSearchResult, ResultMetadata> apply(final LearningObjectSearchResult object) {
        // The last-updated value comes from Hashes.firstNonNull, with the update date first and
        // the create date as the alternative.
        return Pair.of(object, new ResultMetadata(
                object.getCreateDate(),
                Hashes.firstNonNull(object.getLastUpdatedDate(), object.getCreateDate()),
                object.getPicture()
        ));
    }

}
