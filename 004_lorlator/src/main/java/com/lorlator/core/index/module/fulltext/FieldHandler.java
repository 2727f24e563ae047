/*
 * Base class for per-field indexing handlers. A subclass names its field, pulls a string from a
 * catalog entry and says whether a stored copy is wanted. The shared addToDocument methods then
 * write that value into a Lucene or Solr document. On the result side, collectValue lets each
 * handler copy its field from a bound search result onto a SearchResultItem, and addClauses is a
 * hook for query clauses that does nothing by default.
 */
package com.lorlator.core.index.module.fulltext;

import com.google.common.cache.Cache;
import com.google.common.collect.Multimap;
import com.lorlator.appl.ListBinder;
import com.lorlator.appl.catalog.CatalogEntry;
import com.lorlator.appl.cache2.AccessContext;
import com.lorlator.core.index.BaseIndexer;
import com.lorlator.core.index.query.clause.QueryClause;

import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.BooleanClause;
import org.apache.solr.common.SolrInputDocument;

public abstract class FieldHandler extends BaseIndexer<FieldName, CatalogEntry, SearchResultItem> {
    private static int[] guardArray;

    /**
     * Called for each result item with the binder holding its field values. None of the handlers
     * shown uses the cache map or the access context.
     */
    abstract void collectValue(SearchResultItem searchResultItem, ListBinder<FieldName, SearchResultItem> listBinder, Map<FieldName, Cache<String, String>> map, AccessContext accessContext);

    static {
        if (getGuard() != null) {
            setGuard(new int[1]);
        }
    }

    /**
     * Defaults to false, so only the indexed field is written. A subclass returns true to also add
     * a stored copy that can be read back from hits.
     */
    protected boolean isStored() {
        return false;
    }

    protected abstract FieldName getFieldType();

    protected abstract String extractValue(CatalogEntry input);

    @Override
    public void addToDocument(CatalogEntry input, Document luceneDoc) {
        // A null value leaves the Lucene document without this field. The Solr overload below
        // passes the value through without that check.
        String value = extractValue(input);
        if (value != null) {
            luceneDoc.add(getFieldType().createField(value));
            if (isStored()) {
                luceneDoc.add(getFieldType().createStoredField(value));
            }
        }
    }

    @Override
    public void addToDocument(CatalogEntry input, SolrInputDocument doc) {
        // Adds the extracted value under the field's name even when it is null, and makes no
        // indexed/stored split.
        doc.addField(getFieldType().getName(), extractValue(input));
    }

    public void addClauses(SearchRequest sp, Multimap<BooleanClause.Occur, QueryClause> clauses) {
    }

    /**
     * Replaces the single static array shared by every handler class.
     */
    public static void setGuard(int[] gVal) {
        guardArray = gVal;
    }

    public static int[] getGuard() {
        return guardArray;
    }
}
