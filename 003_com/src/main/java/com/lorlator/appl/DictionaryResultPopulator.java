/*
 * Binds the generic object populator to DIndexField fields, News bundles and NewsItem results,
 * reading from either a Lucene or a Solr document.
 */
package com.lorlator.appl;

import com.lorlator.core.index.news.DIndexField;
import com.lorlator.core.index.news.NewsItem;
import com.lorlator.dao.binding.News;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrDocument;

public class DictionaryResultPopulator extends ObjectResultPopulator<DIndexField,News,NewsItem> {

    public DictionaryResultPopulator(Document document) {
      super(document);
    }

    public DictionaryResultPopulator(SolrDocument document) {
      super(document);
    }

}
