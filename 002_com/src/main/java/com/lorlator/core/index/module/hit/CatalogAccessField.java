/*
 * Indexes whether a catalog item allows catalog access, stored under ALLOW_CATALOG_ACCESS as the
 * string that BooleanStrings.format gives for the boolean; the field is not term-indexed, and its
 * applyTo leaves search hits untouched.
 */
package com.lorlator.core.index.module.hit;

import com.google.common.cache.Cache;
import com.lorlator.appl.AttributeApplier;
import com.lorlator.appl.catalog.CatalogItem;
import com.lorlator.core.ContextManager;
import com.lorlator.util.BooleanStrings;

import java.util.Map;

public class CatalogAccessField extends AbstractField {
    @Override
    void applyTo(CatalogSearchHit searchHit, AttributeApplier<DynamicAttributeMapper, CatalogSearchHit> classifier, Map<DynamicAttributeMapper, Cache<String, String>> classificationMap, ContextManager appContext) {
    }

    @Override
    protected DynamicAttributeMapper getField() {
        return DynamicAttributeMapper.ALLOW_CATALOG_ACCESS;
    }

    @Override
    protected String extractValue(CatalogItem item) {
        return BooleanStrings.format(item.allowsCatalogAccess());
    }

}
