/*
 * Writes a news item's teaser into a Solr input document twice, under the shared text field and
 * under the Solr name mapped from its index key.
 */
package com.lorlator.core.index.news;

import com.lorlator.appl.article.ArticleField;
import com.lorlator.dao.content.NewsContent;

import org.apache.commons.lang3.StringUtils;
import org.apache.solr.common.SolrInputDocument;

class SolrTextFieldWriter implements NewsFieldVisitor {
    final SolrInputDocument document;
    final NewsTextField indexer;

    SolrTextFieldWriter(NewsTextField field, SolrInputDocument output) {
        indexer = field;
        document = output;
    }

    @Override
    public void addField(ArticleField source, NewsContent value) {
        String teaser = value.getTeaser();
        // Null, empty or whitespace-only teasers are skipped, leaving both fields absent.
        if (StringUtils.isNotBlank(teaser)) {
            document.addField(indexer.getFactory().getTextFieldName(), teaser);
            document.addField(indexer.getFactory().getSolrName(value.getIndexKey()), teaser);
        }
    }
}
