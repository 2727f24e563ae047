/*
 * Builds transcript documents for Solr or Lucene by letting each TranscriptField, in the order
 * values() returns them, write the transcript record onto a new document. Both paths read the
 * pages once and stop after the first field when there are none. getAnalyzer supplies the analyzer
 * for this document type, and getIdFieldName names the field holding the transcript ID.
 */
package com.lorlator.core.index;

import com.lorlator.core.index.analysis.IndexAnalyzer;
import com.lorlator.core.index.search.TranscriptField;
import com.lorlator.core.index.search.TranscriptRecord;
import com.lorlator.view.ViewContext;

import java.io.IOException;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.facet.taxonomy.directory.DirectoryTaxonomyWriter;
import org.apache.solr.common.SolrInputDocument;

class TranscriptDocumentBuilder extends DocumentBuilder<TranscriptRecord> {
    final IndexManager parent;

    TranscriptDocumentBuilder(final IndexManager parent) {
        this.parent = parent;
    }

    @Override
    public SolrInputDocument toSolrDocument(TranscriptRecord item) {

        // Fetched before the loop, so the early stop is decided once per record rather than per
        // field.
        final ViewContext[] pages = TableUtils.getPages();
        final SolrInputDocument solrDocument = new SolrInputDocument();
        for (TranscriptField field : TranscriptField.values()) {
            field.write(item, solrDocument);
            // without pages only the first field is written
            if (pages == null) {
                break;
            }
        }
        return solrDocument;
    }

    @Override
    public Document toDocument(final TranscriptRecord item, final DirectoryTaxonomyWriter taxonomyWriter) throws IOException {
        final Document doc = new Document();
        final ViewContext[] pages = TableUtils.getPages();
        for (TranscriptField field : TranscriptField.values()) {
            // Fields are written straight onto the Lucene document; the taxonomy writer takes no
            // part.
            field.write(item, doc);
            if (pages == null) {
                break;
            }
        }
        return doc;
    }

    @Override
    public Analyzer getAnalyzer() {
        // A new analyzer is built on every call, so callers that need one instance should keep the
        // result.
        return new IndexAnalyzer();
    }

    @Override
    public String getIdFieldName() {
        // The ID field is TRANSCRIPT_ID rather than a generic ID.
        return TranscriptField.TRANSCRIPT_ID.getName();
    }
}
