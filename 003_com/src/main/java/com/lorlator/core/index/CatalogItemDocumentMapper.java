/*
 * Maps a CatalogItem2 to both a Solr input document and a Lucene Document by passing it to each
 * FieldName value in declaration order. The factory's prepare runs on the item before any field is
 * added. IndexState.current() decides whether every field or only the first is written.
 */
package com.lorlator.core.index;

import com.lorlator.appl.catalog.CatalogItem2;
import com.lorlator.core.index.module.reference.FieldName;

import java.io.IOException;

import org.apache.lucene.document.Document;
import org.apache.lucene.facet.taxonomy.directory.DirectoryTaxonomyWriter;
import org.apache.solr.common.SolrInputDocument;

/**
 * The Solr/Lucene search indexing of {@link CatalogItem2}
 */
class CatalogItemDocumentMapper extends DocumentMapper<CatalogItem2> {

    /**
     * Only its prepare method is used, once per conversion.
     */
    final CatalogIndexFactory factory;

    CatalogItemDocumentMapper(CatalogIndexFactory factory) {
        this.factory = factory;
    }

    @Override
    public org.apache.solr.common.SolrInputDocument toSolrDocument(CatalogItem2 item) {
        SolrInputDocument solrDoc = new SolrInputDocument();
        // prepare runs before the loop, so each field's addTo sees the item as the factory left
        // it.
        this.factory.prepare(item);
        String state = IndexState.current();
        for (FieldName field : FieldName.values()) {
            field.addTo(item, solrDoc);
            // without an index state only the first field is written
            if (state == null) {
                break;
            }
        }
        return solrDoc;
    }

    @Override
    public Document toDocument(CatalogItem2 item, DirectoryTaxonomyWriter taxoWriter) throws IOException {
        // taxoWriter is not read here; the Document is returned without any facet build step,
        // unlike the user mapper.
        String state = IndexState.current();
        Document doc = new Document();
        this.factory.prepare(item);
        for (FieldName field : FieldName.values()) {
            field.addTo(item, doc);
            // The break applies the same state rule as toSolrDocument, so the two outputs always
            // carry the same FieldName values.
            if (state == null) {
                break;
            }
        }
        return doc;
    }

    @Override
    public String getIdField() {
        return FieldName.ID.getFieldName();
    }

    @Override
    public String getLearningIdField() {
        return FieldName.LEARNING_ID.getFieldName();
    }

}
