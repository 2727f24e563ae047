/*
 * Indexes and stores an entry's display learning id under DISPLAY_LEARNING_ID, and on the result
 * side copies that value into the item's keywords.
 */
package com.lorlator.core.index.module.fulltext;

import com.google.common.cache.Cache;
import com.lorlator.appl.ListBinder;
import com.lorlator.appl.catalog.CatalogEntry;
import com.lorlator.appl.cache2.AccessContext;

import java.util.Map;

public class LearningIdField extends FieldHandler {
    @Override
    protected FieldName getFieldType() {
        return FieldName.DISPLAY_LEARNING_ID;
    }

    @Override
    protected String extractValue(CatalogEntry input) {
        return input.getDisplayLearningId();
    }

    @Override
    protected boolean isStored() {
        return true;
    }

    @Override
    void collectValue(SearchResultItem result, ListBinder<FieldName, SearchResultItem> resultBinder, Map<FieldName, Cache<String, String>> cMap, AccessContext accessCtx) {
        // The learning id goes into the keywords property, not a dedicated id property.
        result.setKeywords(resultBinder.getValue(getFieldType()));
    }
}
