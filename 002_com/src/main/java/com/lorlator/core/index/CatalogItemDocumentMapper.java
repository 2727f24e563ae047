/*
 * Converts a catalog item into either a Solr input document or a Lucene document by letting every
 * CatalogField constant add its own value, in declaration order. Both conversions follow the same
 * steps: create an empty document, have the owning CatalogIndex prepare the item, then run the
 * field loop. The identifier and learning-identifier field names come from the matching
 * CatalogField constants.
 */
package com.lorlator.core.index;

import com.lorlator.appl.catalog.CatalogItem;
import com.lorlator.core.index.module.hit.CatalogField;

import java.io.IOException;

import org.apache.lucene.facet.taxonomy.directory.DirectoryTaxonomyWriter;
import org.apache.solr.common.SolrInputDocument;

class CatalogItemDocumentMapper extends DocumentMapper<CatalogItem> {
    
    final CatalogIndex owner;
    
    CatalogItemDocumentMapper(CatalogIndex owner) {
        this.owner = owner;
    }
    
    @Override public SolrInputDocument toSolrInputDocument(CatalogItem parentDoc) {
        SolrInputDocument document = new SolrInputDocument();
        // prepareItem runs before any field reads the item, so whatever it sets on the item is
        // seen by every field's addTo.
        owner.prepareItem(parentDoc);
        for (CatalogField field : CatalogField.values())
            field.addTo(parentDoc, document);
        
        return document;
    }

    @Override public org.apache.lucene.document.Document toDocument(CatalogItem entity, DirectoryTaxonomyWriter taxonomyWriter)
            throws IOException {
        org.apache.lucene.document.Document document = new org.apache.lucene.document.Document();
        // Same preparation as the Solr path, so the Lucene and Solr documents are built from an
        // item in the same state.
        owner.prepareItem(entity);
        for (CatalogField field : CatalogField.values())
            field.addTo(entity, document);
        return document;
    }

    @Override
    public String getIdFieldName() {
        return CatalogField.ID.getFieldName();
    }

    @Override
    public String getLearningIdFieldName() {
        return CatalogField.LEARNING_ID.getFieldName();
    }
}
