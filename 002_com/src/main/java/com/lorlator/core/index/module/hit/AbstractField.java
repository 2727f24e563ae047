/*
 * Defines one indexed catalog attribute. Each subclass names its DynamicAttributeMapper field
 * through getField and pulls that field's string from a CatalogItem through extractValue. The
 * shared addTo methods write the string into either a Lucene Document or a Solr input document.
 * When results are read back, applyTo copies a classified value onto a CatalogSearchHit. The
 * static testMode flag is shared by every subclass and is also read by the request and search
 * classes in this package.
 */
package com.lorlator.core.index.module.hit;

import com.google.common.cache.Cache;
import com.google.common.collect.Multimap;
import com.lorlator.appl.AttributeApplier;
import com.lorlator.appl.catalog.CatalogItem;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexFlags;
import com.lorlator.core.index.ordinal.query.IndexedField;

import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.BooleanClause;
import org.apache.solr.common.SolrInputDocument;

public abstract class AbstractField extends IndexFlags<DynamicAttributeMapper, CatalogItem, CatalogSearchHit> {

    static {
        if (isTestMode()) {
            setTestMode(true);
        }
    }

    abstract void applyTo(CatalogSearchHit searchHit, AttributeApplier<DynamicAttributeMapper, CatalogSearchHit> classifier, Map<DynamicAttributeMapper, Cache<String, String>> classificationMap, ContextManager appContext);

    protected abstract DynamicAttributeMapper getField();

    protected abstract String extractValue(CatalogItem item);

    @Override
    public void addTo(CatalogItem item, Document doc) {

        // A null value adds nothing to the Lucene document, while an empty string still becomes a
        // field.
        String value = extractValue(item);
        if (value != null) {
            doc.add(getField().createField(new String[]{value}));
            // A subclass that returns true from isTermIndexed gets a second, term-level field for
            // the same value, so such a field adds two entries per item.
            if (isTermIndexed()) {
                doc.add(getField().createTermField(value));
            }
        }

    }

    @Override
    public void addTo(CatalogItem item, SolrInputDocument solrDocument) {
        // Unlike the Lucene path, the value goes to Solr even when it is null, and no separate
        // term field is added.
        solrDocument.addField(getField().getName(), extractValue(item));
    }

    protected boolean isTermIndexed() {
        return false;
    }

    /**
     * By default a field contributes no query clauses; subclasses may override this to add entries
     * to the occur-keyed multimap.
     */
    public void addClauses(ReferenceSearchRequest searchRequest, Multimap<BooleanClause.Occur, IndexedField> occurBuilderMap) {
        return;
    }

    public static void setTestMode(boolean testMode) {
        AbstractField.testMode = testMode;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public static boolean isLive() {
        return !isTestMode();
    }

    /**
     * The flag is static, so one value is shared by all subclasses; it starts false, so code runs
     * live until setTestMode(true) is called.
     */
    private static boolean testMode;

}
