/*
 * Indexes the item's display learning id under DISPLAY_LEARNING_ID, with an extra term-level
 * field, and on read puts the classified value into the hit's content type. This field's sort name
 * is what both search backends sort by when no query text is entered.
 */
package com.lorlator.core.index.module.hit;

import com.google.common.cache.Cache;
import com.lorlator.appl.AttributeApplier;
import com.lorlator.appl.catalog.CatalogItem;
import com.lorlator.core.ContextManager;

import java.util.Map;

public class LearningIdField extends AbstractField {

    @Override
    void applyTo(CatalogSearchHit searchHit, AttributeApplier<DynamicAttributeMapper, CatalogSearchHit> classifier, Map<DynamicAttributeMapper, Cache<String, String>> classificationMap, ContextManager appContext) {
        searchHit.setContentType(classifier.getValue(getField()));
    }

    @Override
    protected DynamicAttributeMapper getField() {
        return DynamicAttributeMapper.DISPLAY_LEARNING_ID;
    }

    @Override
    protected String extractValue(CatalogItem item) {
        return item.getDisplayLearningId();
    }

    @Override
    protected boolean isTermIndexed() {
        return true;
    }
}
