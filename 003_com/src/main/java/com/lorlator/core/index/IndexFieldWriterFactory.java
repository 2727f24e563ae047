/*
 * Gives the FieldWriter for a target document, Lucene or Solr; each call wraps the given document
 * in a new writer.
 */
package com.lorlator.core.index;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class IndexFieldWriterFactory {

    public static FieldWriter forDocument(Document doc) {
        return new LuceneFieldWriter(doc);
    }

    public static FieldWriter forSolrDocument(SolrInputDocument doc) {
        return new SolrFieldWriter(doc);
    }
}
