/*
 * Writes a news item's title into a Solr input document under the shared text field and under the
 * Solr name mapped from its index key.
 */
package com.lorlator.core.index.news;

import com.lorlator.appl.article.ArticleField;
import com.lorlator.dao.content.NewsContent;

import org.apache.commons.lang3.StringUtils;
import org.apache.solr.common.SolrInputDocument;

class SolrTitleFieldWriter implements NewsFieldVisitor {
    final SolrInputDocument document;
    final SectionEnrollment indexer;

    SolrTitleFieldWriter(SectionEnrollment field, SolrInputDocument output) {
        indexer = field;
        document = output;
    }

    @Override
    public void addField(ArticleField source, NewsContent value) {
        String title = value.getTitle();
        // Null, empty or whitespace-only titles add nothing, so untitled items contribute neither
        // field.
        if (StringUtils.isNotBlank(title)) {
            document.addField(indexer.getFactory().getTextFieldName(), title);
            document.addField(indexer.getFactory().getSolrName(value.getIndexKey()), title);
        }
    }
}
