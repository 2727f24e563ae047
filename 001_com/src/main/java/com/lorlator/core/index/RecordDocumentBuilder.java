/*
 * Builds record documents for Solr or Lucene by letting each record IndexField, in the order
 * values() returns them, write the record onto a new document. Unlike the catalog builder, no
 * preparation step runs first, and the Lucene path ignores the taxonomy writer. getIdFieldName
 * names the field that carries the record ID.
 */
package com.lorlator.core.index;

import com.lorlator.appl.record.Record;
import com.lorlator.core.index.record.IndexField;
import com.lorlator.view.ViewContext;

import java.io.IOException;

import org.apache.lucene.document.Document;
import org.apache.lucene.facet.taxonomy.directory.DirectoryTaxonomyWriter;
import org.apache.solr.common.SolrInputDocument;

class RecordDocumentBuilder extends DocumentBuilder<Record> {
    final RecordIndex parent;

    RecordDocumentBuilder(final RecordIndex parent) {
        this.parent = parent;
    }

    @Override
    public SolrInputDocument toSolrDocument(Record item) {
        // Read once per record, so every field of that record follows the same rule on whether to
        // stop early.
        final ViewContext[] pages = TableUtils.getPages();
        final SolrInputDocument solrDocument = new SolrInputDocument();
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
    public Document toDocument(final Record item, final DirectoryTaxonomyWriter taxonomyWriter) throws IOException {
        final ViewContext[] pages = TableUtils.getPages();
        final Document doc = new Document();
        for (IndexField field : IndexField.values()) {
            // The field loop runs the same way as the Solr path, so both index back ends get the
            // same subset of fields.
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
}
