/*
 * Maps a User to Solr and Lucene documents through the fields2 IndexField values, with
 * IndexState.current() deciding between all fields and only the first. The Lucene path then passes
 * the document through the owning UserIndex's facetsConfig, so facet fields are built with the
 * taxonomy writer.
 */
package com.lorlator.core.index;

import com.lorlator.appl.user.search.User;
import com.lorlator.core.index.a.TextAnalyzer;
import com.lorlator.core.index.fields2.IndexField;

import java.io.IOException;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.facet.taxonomy.directory.DirectoryTaxonomyWriter;
import org.apache.solr.common.SolrInputDocument;

/**
 * The Solr/Lucene search indexing of {@link User}
 */
class UserDocumentMapper extends DocumentMapper<User> {

    final UserIndex factory;

    UserDocumentMapper(UserIndex factory) {
        this.factory = factory;
    }

    @Override
    public String getIdField() {
        return IndexField.ID.getFieldName();
    }

    @Override
    public org.apache.solr.common.SolrInputDocument toSolrDocument(User t) {
        String state = IndexState.current();
        SolrInputDocument doc = new SolrInputDocument();
        for (IndexField field : IndexField.values()) {
            field.addTo(t, doc);
            // without an index state only the first field is written
            if (state == null) {
                break;
            }
        }
        return doc;
    }

    @Override
    public Document toDocument(User resource, DirectoryTaxonomyWriter taxoWriter) throws IOException {
        String state = IndexState.current();
        Document doc = new Document();
        for (IndexField field : IndexField.values()) {
            field.addTo(resource, doc);
            if (state == null) {
                break;
            }
        }
        // FacetsConfig.build returns a new Document with the facet fields translated, so the
        // caller gets that result rather than doc itself.
        return this.factory.facetsConfig.build(taxoWriter, doc);
    }

    @Override
    public Analyzer getAnalyzer() {
        // Each call creates a new TextAnalyzer rather than reusing one.
        return new TextAnalyzer();
    }

}
