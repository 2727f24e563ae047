/*
 * Adds a news item's flag value to a Solr input document under the factory's flag field name, but
 * only when the content reports itself enabled; disabled content adds nothing.
 */
package com.lorlator.core.index.news;

import com.lorlator.appl.article.ArticleField;
import com.lorlator.dao.content.NewsContent;

import org.apache.solr.common.SolrInputDocument;

class SolrFlagFieldWriter implements NewsFieldVisitor {
    final SolrInputDocument document;
    final NewsFlagField indexer;

    SolrFlagFieldWriter(NewsFlagField field, SolrInputDocument output) {
        indexer = field;
        document = output;
    }

    @Override
    public void addField(ArticleField source, NewsContent value) {
        if (value.isEnabled()) {
            document.addField(indexer.getFactory().getFlagFieldName(), value.getFlagValue());
        }
    }
}
