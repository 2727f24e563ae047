/*
 * Base class for per-field indexers. A subclass names its field and extracts that field's string
 * value from a catalog item, and the base class writes the value into a Lucene document or a Solr
 * input document. Lucene gets a stored field, plus a tokenized copy when the subclass reports
 * tokenization; Solr gets the raw value. A static legacy-mode flag is shared across the process,
 * switched on when the class loads, and read by the search classes.
 */
package com.lorlator.core.index.module.reference;

import com.google.common.cache.Cache;
import com.google.common.collect.Multimap;
import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.cache.ResultContext;
import com.lorlator.appl.catalog.CatalogItem2;
import com.lorlator.core.index.IndexFieldBase;
import com.lorlator.core.index.query.clause.QueryClause;

import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.BooleanClause;
import org.apache.solr.common.SolrInputDocument;

public abstract class FieldIndexer extends IndexFieldBase<FieldName, CatalogItem2, SearchHit> {

    static {

        // Runs once when the class loads, so the flag is already on when a search class first
        // calls isLegacyMode, unless something sets it off afterwards.
        if (!isLegacyMode()) {
            FieldIndexer.setLegacyMode(true);
        }
    }

    abstract void collect(final SearchHit hit, final ResultPopulator<FieldName, SearchHit> populator,
            final Map<FieldName, Cache<String, String>> cacheMap, final ResultContext searchCache);

    protected abstract FieldName getField();

    protected abstract String extractValue(final CatalogItem2 catalogItem);

    @Override
    public void addToDocument(final CatalogItem2 document, final Document luceneDocument) {
        final String value = extractValue(document);
        // A null value adds no field at all, so the item is left out of this Lucene field rather
        // than indexed with an empty value.
        if (value != null) {
            luceneDocument.add(this.getField().createField(new String[] { value }));
            if (this.isTokenized()) {
                luceneDocument.add(this.getField().createTokenizedField(value));
            }
        }
    }

    @Override
    public void addToSolrDocument(final CatalogItem2 document, final SolrInputDocument solrInputDocument) {
        // Unlike the Lucene path, this passes the extracted value to Solr even when it is null.
        solrInputDocument.addField(this.getField().getName(), extractValue(document));
    }

    /** Writes the item's value of this field into the document. */
    public void indexToDocument(final CatalogItem2 item, final Document luceneDocument) {
        addToDocument(item, luceneDocument);
    }

    /**
     * Subclasses override this to return true when addToDocument should also add a tokenized copy
     * of the value.
     */
    protected boolean isTokenized() {
        return false;
    }

    /**
     * Override to contribute query clauses to search request
     */
    public void addQueryClauses(final ReferenceSearchRequest request,
            final Multimap<BooleanClause.Occur, QueryClause> clauses) {

    }

    private static boolean legacyMode;

    public static void setLegacyMode(final boolean set) {

        legacyMode = set;

    }

    public static boolean isLegacyMode() {

        return legacyMode;
    }

    public static boolean isModern() {

        return !isLegacyMode();
    }
}
