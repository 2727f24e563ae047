/*
 * Indexes a catalog entry's catalog-access flag as text under ALLOW_CATALOG_ACCESS, without a
 * stored copy, and adds nothing when search results are assembled.
 */
package com.lorlator.core.index.module.fulltext;

import com.google.common.cache.Cache;
import com.lorlator.appl.ListBinder;
import com.lorlator.appl.catalog.CatalogEntry;
import com.lorlator.appl.cache2.AccessContext;
import com.lorlator.util.BooleanText;

import java.util.Map;

public class CatalogAccessField extends FieldHandler {
    @Override
    protected FieldName getFieldType() {
        return FieldName.ALLOW_CATALOG_ACCESS;
    }

    @Override
    protected String extractValue(CatalogEntry input) {
        return BooleanText.toText(input.allowsCatalogAccess());
    }

    /**
     * Left empty, so no value for this field is copied from the result binder onto the result
     * item.
     */
    @Override
    void collectValue(SearchResultItem result, ListBinder<FieldName, SearchResultItem> resultBinder, Map<FieldName, Cache<String, String>> cMap, AccessContext accessCtx) {
    }
}
