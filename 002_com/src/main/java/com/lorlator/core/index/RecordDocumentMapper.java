/*
 * Converts an ArticleRecord into a Solr input document or a Lucene document by having each
 * ForumField constant add its value, in declaration order. Unlike the catalog mapper, no
 * preparation step runs before the fields are written. The owning NewsIndex is kept, but neither
 * conversion consults it. The record's identifier is found under the field name of ForumField.ID.
 */
package com.lorlator.core.index;

import com.lorlator.appl.article.ArticleRecord;
import com.lorlator.core.index.forum.ForumField;

import java.io.IOException;

import org.apache.lucene.facet.taxonomy.directory.DirectoryTaxonomyWriter;
import org.apache.solr.common.SolrInputDocument;

class RecordDocumentMapper extends DocumentMapper<ArticleRecord> {
    
    final NewsIndex owner;
    
    RecordDocumentMapper(NewsIndex owner) {
        this.owner = owner;
    }
    
    @Override public SolrInputDocument toSolrInputDocument(ArticleRecord parentDoc) {
        SolrInputDocument document = new SolrInputDocument();
        for (ForumField field : ForumField.values())
            field.addTo(parentDoc, document);
        return document;
    }

    @Override public org.apache.lucene.document.Document toDocument(ArticleRecord entity, DirectoryTaxonomyWriter taxonomyWriter)
            throws IOException {
        org.apache.lucene.document.Document document = new org.apache.lucene.document.Document();
        // Iterates the same constants in the same order as the Solr path, so both documents carry
        // matching fields.
        for (ForumField field : ForumField.values())
            field.addTo(entity, document);
        return document;
    }

    @Override public String getIdFieldName() {
        return ForumField.ID.getFieldName();
    }
}
