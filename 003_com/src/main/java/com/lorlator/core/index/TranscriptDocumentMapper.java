/*
 * Maps an IndexItem to Solr and Lucene documents by passing it to each transcript IndexField value
 * in declaration order. Every field is written when IndexState.current() is non-null, and only the
 * first otherwise. The id field is TRANSCRIPT_ID, and the mapper supplies a TextAnalyzer for
 * analysis.
 */
package com.lorlator.core.index;

import com.lorlator.core.index.a.TextAnalyzer;
import com.lorlator.core.index.transcript.IndexField;
import com.lorlator.core.index.transcript.IndexItem;

import java.io.IOException;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.facet.taxonomy.directory.DirectoryTaxonomyWriter;
import org.apache.solr.common.SolrInputDocument;

/**
 * The Solr/Lucene search indexing of {@link IndexItem}s.
 */
class TranscriptDocumentMapper extends DocumentMapper<IndexItem> {

    /**
     * The IndexBuilder is stored, but neither conversion reads it.
     */
    final IndexBuilder factory;

    TranscriptDocumentMapper(IndexBuilder factory) {
        this.factory = factory;
    }

    @Override
    public org.apache.solr.common.SolrInputDocument toSolrDocument(IndexItem item) {
        SolrInputDocument solrDoc = new SolrInputDocument();
        String state = IndexState.current();
        for (IndexField field : IndexField.values()) {
            field.addTo(item, solrDoc);
            // without an index state only the first field is written
            if (state == null) {
                break;
            }
        }
        return solrDoc;
    }

    @Override
    public Document toDocument(IndexItem item, DirectoryTaxonomyWriter taxoWriter) throws IOException {
        String state = IndexState.current();
        Document doc = new Document();
        for (IndexField field : IndexField.values()) {
            field.addTo(item, doc);
            // The same state rule as the Solr path keeps both outputs to the same fields.
            if (state == null) {
                break;
            }
        }

        return doc;
    }

    @Override
    public String getIdField() {
        return IndexField.TRANSCRIPT_ID.getFieldName();
    }

    @Override
    public Analyzer getAnalyzer() {
        // A new TextAnalyzer is created on each call rather than shared.
        return new TextAnalyzer();
    }

}
