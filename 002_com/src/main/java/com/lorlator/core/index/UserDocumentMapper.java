/*
 * Converts a User into a Solr input document or a Lucene document by having every FieldType
 * constant add its value. The Lucene path does one more step than the other mappers: after the
 * fields are added, the owning UserIndex's facetsConfig rebuilds the document against the taxonomy
 * writer. The mapper also supplies an NgramAnalyzer and the FieldType.ID field name.
 */
package com.lorlator.core.index;

import com.lorlator.appl.user.search.User;
import com.lorlator.core.index.ngram.NgramAnalyzer;
import com.lorlator.core.index.user.FieldType;

import java.io.IOException;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.facet.taxonomy.directory.DirectoryTaxonomyWriter;
import org.apache.solr.common.SolrInputDocument;

class UserDocumentMapper extends DocumentMapper<User> {
    
    final UserIndex owner;
    
    UserDocumentMapper(UserIndex owner) {
        this.owner = owner;
    }
    
    @Override public SolrInputDocument toSolrInputDocument(User parentDoc) {
        SolrInputDocument document = new SolrInputDocument();
        for (FieldType field : FieldType.values())
            field.addTo(parentDoc, document);
        return document;
    }

    @Override public org.apache.lucene.document.Document toDocument(User entity, DirectoryTaxonomyWriter taxonomyWriter)
            throws IOException {
        org.apache.lucene.document.Document document = new org.apache.lucene.document.Document();
        for (FieldType field : FieldType.values())
            field.addTo(entity, document);
        // FacetsConfig.build returns a new Document with facet labels turned into taxonomy entries
        // through taxonomyWriter. The plain document built above therefore is not what gets
        // indexed, and this call is where the IOException can come from.
        return owner.facetsConfig.build(taxonomyWriter, document);
    }

    @Override public Analyzer createAnalyzer() {
        return new NgramAnalyzer();
    }

    @Override public String getIdFieldName() {
        return FieldType.ID.getFieldName();
    }
}
