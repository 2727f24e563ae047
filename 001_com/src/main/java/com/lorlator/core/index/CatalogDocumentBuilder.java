/*
 * Builds catalog-item documents for both Solr and Lucene indexing by asking each IndexField, in
 * the order values() returns them, to write the item onto a fresh document. Both paths first let
 * the parent CatalogIndex prepare the item. Both also read the pages once before the loop, so the
 * stop condition stays fixed for the whole item. The two getters name the fields that carry the ID
 * and the learning ID.
 */
package com.lorlator.core.index;

import com.lorlator.appl.catalog.IndexableItem;
import com.lorlator.core.index.module.field.IndexField;
import com.lorlator.view.ViewContext;

import java.io.IOException;

import org.apache.lucene.document.Document;
import org.apache.lucene.facet.taxonomy.directory.DirectoryTaxonomyWriter;
import org.apache.solr.common.SolrInputDocument;

class CatalogDocumentBuilder extends DocumentBuilder<IndexableItem> {
    final CatalogIndex parent;

    CatalogDocumentBuilder(final CatalogIndex parent) {
        this.parent = parent;
    }

    @Override
    public SolrInputDocument toSolrDocument(IndexableItem item) {
        final SolrInputDocument solrDocument = new SolrInputDocument();
        parent.prepare(item);
        final ViewContext[] pages = TableUtils.getPages();
        for (IndexField field : IndexField.values()) {
            field.write(item, solrDocument);
            // without pages only the first field is written
            if (pages == null) {
                break;
            }
        }
        return solrDocument;
    }

    @Override
    public Document toDocument(final IndexableItem item, final DirectoryTaxonomyWriter taxonomyWriter) throws IOException {
        final Document doc = new Document();
        final ViewContext[] pages = TableUtils.getPages();
        // The taxonomy writer is not passed on, so the returned document is exactly what the
        // fields wrote.
        parent.prepare(item);
        for (IndexField field : IndexField.values()) {
            field.write(item, doc);
            if (pages == null) {
                break;
            }
        }
        return doc;
    }

    @Override
    public String getIdFieldName() {
        return IndexField.ID.getName();
    }

    @Override
    public String getLearningIdFieldName() {
        return IndexField.LEARNING_ID.getName();
    }
}
