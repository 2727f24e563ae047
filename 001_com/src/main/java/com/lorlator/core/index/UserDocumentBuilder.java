/*
 * Builds user documents for Solr or Lucene by letting each user IndexField, in the order values()
 * returns them, write the user onto a new document. The Solr path returns that document directly.
 * The Lucene path passes it, with the taxonomy writer, to the parent UserIndex's documentBuilder
 * and returns that result. getAnalyzer and getIdFieldName supply the analyzer and the ID field for
 * this type.
 */
package com.lorlator.core.index;

import com.lorlator.appl.user.model.User;
import com.lorlator.core.index.analysis.IndexAnalyzer;
import com.lorlator.core.index.fields2.IndexField;
import com.lorlator.view.ViewContext;

import java.io.IOException;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.facet.taxonomy.directory.DirectoryTaxonomyWriter;
import org.apache.solr.common.SolrInputDocument;

class UserDocumentBuilder extends DocumentBuilder<User> {
    final UserIndex parent;

    UserDocumentBuilder(final UserIndex parent) {
        this.parent = parent;
    }

    @Override
    public SolrInputDocument toSolrDocument(User user) {
        final SolrInputDocument solrDocument = new SolrInputDocument();
        // Read once per user, so the early stop cannot change partway through the loop.
        final ViewContext[] pages = TableUtils.getPages();
        for (IndexField field : IndexField.values()) {
            field.write(user, solrDocument);
            // without pages only the first field is written
            if (pages == null) {
                break;
            }
        }
        return solrDocument;
    }

    @Override
    public Document toDocument(final User user, final DirectoryTaxonomyWriter taxonomyWriter) throws IOException {
        final ViewContext[] pages = TableUtils.getPages();
        final Document doc = new Document();
        for (IndexField field : IndexField.values()) {
            field.write(user, doc);
            if (pages == null) {
                break;
            }
        }
        // The caller gets what documentBuilder.build returns, which need not be the same instance
        // as doc; only this builder hands the taxonomy writer on.
        return parent.documentBuilder.build(taxonomyWriter, doc);
    }

    @Override
    public Analyzer getAnalyzer() {
        // Every call builds a fresh analyzer instance.
        return new IndexAnalyzer();
    }

    @Override
    public String getIdFieldName() {
        return IndexField.ID.getName();
    }
}
