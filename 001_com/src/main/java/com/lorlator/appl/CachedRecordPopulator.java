/*
 * Fills a UserRecord from a Lucene or Solr document by handing each index field this populator, a
 * map of per-field string caches and a lookup source. Set the cache map and the source through the
 * chainable with methods before calling applyAll, since both stay null until then.
 */
package com.lorlator.appl;

import com.google.common.cache.Cache;
import com.lorlator.appl.lookup.LookupSource;
import com.lorlator.appl.user.profile.UserRecord;
import com.lorlator.core.index.fields2.IndexField;

import java.util.Collection;
import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrDocument;

/**
 *  Record populator that passes per-field caches and a lookup source
 *  to each index field it applies.
 */
public class CachedRecordPopulator extends RecordPopulator<IndexField, UserRecord> {

    private LookupSource source;
    private Map<IndexField, Cache<String, String>> caches;

    public CachedRecordPopulator(Document document) {
        super(document);
    }

    public CachedRecordPopulator(SolrDocument solrDocument) {
        super(solrDocument);
    }

    public CachedRecordPopulator withSource(LookupSource source) {
        this.source = source;
        return this;
    }

    public CachedRecordPopulator withCaches(Map<IndexField, Cache<String, String>> caches) {
        this.caches = caches;
        return this;
    }

    @Override
    public UserRecord applyAll(UserRecord t, Collection<IndexField> indexFields) {

        for (IndexField indexField : indexFields) {
            // Each field gets the whole cache map, not only its own entry, and all fields write
            // into the same record, which is then returned.
            indexField.populate(t, this, caches, source);
        }

        return t;
    }
}
