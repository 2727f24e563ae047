/*
 * Fills a record by letting each indexer in turn populate it, passing this populator, which wraps
 * the Lucene or Solr document it was built with. The same record is returned.
 */
package com.lorlator.appl;

import com.lorlator.core.index.Indexer;

import java.util.Collection;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrDocument;

public class RecordPopulator<F extends Indexer<F, R>, R extends IndexResult> extends AbstractRecordPopulator<F, R> {

    protected RecordPopulator(Document document) {
        super(document);
    }

    protected RecordPopulator(SolrDocument solrDocument) {
        super(solrDocument);
    }

    public R applyAll(R r, Collection<F> indexFields) {
        for (F indexField : indexFields) {
            indexField.populate(r, this);
        }
        return r;
    }
}
