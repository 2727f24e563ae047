/*
 * Converts a TranscriptRecord into a Solr input document or a Lucene document by iterating
 * TranscriptField.values() and letting each constant add its value, in the same order for both
 * targets. The owning TranscriptIndex is stored but not consulted during conversion. The mapper
 * supplies an NgramAnalyzer, built with the no-argument constructor, as its analyzer. It names
 * TRANSCRIPT_ID's field as the identifier field.
 */
package com.lorlator.core.index;

import com.lorlator.core.index.fields.TranscriptField;
import com.lorlator.core.index.fields.TranscriptRecord;
import com.lorlator.core.index.ngram.NgramAnalyzer;

import java.io.IOException;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.facet.taxonomy.directory.DirectoryTaxonomyWriter;
import org.apache.solr.common.SolrInputDocument;

class TranscriptDocumentMapper extends DocumentMapper<TranscriptRecord> {
    
    final TranscriptIndex owner;
    
    TranscriptDocumentMapper(TranscriptIndex owner) {
        this.owner = owner;
    }
    
    @Override public SolrInputDocument toSolrInputDocument(TranscriptRecord entity) {
        SolrInputDocument document = new SolrInputDocument();
        for (TranscriptField f : TranscriptField.values())
            f.addTo(entity, document);
        return document;
    }

    @Override public org.apache.lucene.document.Document toDocument(TranscriptRecord entity, DirectoryTaxonomyWriter taxonomyWriter)
            throws IOException {
        org.apache.lucene.document.Document document = new org.apache.lucene.document.Document();
        for (TranscriptField f : TranscriptField.values())
            f.addTo(entity, document);
        return document;
    }

    @Override public Analyzer createAnalyzer() {
        // Each call returns a new analyzer instance. It uses the no-argument constructor, unlike
        // the NgramAnalyzer(true) that SearchQueryBuilder parses queries with.
        return new NgramAnalyzer();
    }

    @Override
    public String getIdFieldName() {
        return TranscriptField.TRANSCRIPT_ID.getFieldName();
    }
}
