/*
 * Maps an ArticleData2 to a Solr or Lucene document by passing it to each DIndexField value in
 * declaration order. IndexState.current() decides whether all fields or only the first are
 * written. The id field comes from DIndexField.ID.
 */
package com.lorlator.core.index;

import com.lorlator.appl.R.ArticleData2;
import com.lorlator.core.index.news.DIndexField;

import java.io.IOException;

import org.apache.lucene.document.Document;
import org.apache.lucene.facet.taxonomy.directory.DirectoryTaxonomyWriter;
import org.apache.solr.common.SolrInputDocument;

/**
 * Default mapping of an Article to a Solr/Lucene document.
 */
class ResourceDocumentMapper extends DocumentMapper<ArticleData2> {

    /**
     * The NewsIndex is kept in owner; neither conversion reads it.
     */
    ResourceDocumentMapper(NewsIndex factory) {
        this.owner = factory;
    }

    @Override
    public String getIdField() {
        return DIndexField.ID.getFieldName();
    }

    @Override
    public org.apache.solr.common.SolrInputDocument toSolrDocument(ArticleData2 resource) {
        String state = IndexState.current();
        SolrInputDocument doc = new SolrInputDocument();
        for (DIndexField field : DIndexField.values()) {
            field.addTo(resource, doc);
            // without an index state only the first field is written
            if (state == null) {
                break;
            }
        }
        return doc;
    }

    @Override
    public Document toDocument(ArticleData2 resource, DirectoryTaxonomyWriter taxoWriter) throws IOException {
        Document doc = new Document();
        String state = IndexState.current();
        for (DIndexField field : DIndexField.values()) {
            field.addTo(resource, doc);
            // This applies the same state rule as the Solr path, so both outputs carry the same
            // fields.
            if (state == null) {
                break;
            }
        }
        return doc;
    }

    final NewsIndex owner;

}
