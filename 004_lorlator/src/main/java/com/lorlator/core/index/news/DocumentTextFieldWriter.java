/*
 * Adds a news item's teaser to a Lucene document as search, suggest, keyed stored and keyed text
 * fields, using the factory of the owning news text field.
 */
package com.lorlator.core.index.news;

import com.lorlator.appl.article.ArticleField;
import com.lorlator.dao.content.NewsContent;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;

class DocumentTextFieldWriter implements NewsFieldVisitor {
    final Document document;
    final NewsTextField indexer;

    DocumentTextFieldWriter(NewsTextField field, Document output) {
        indexer = field;
        document = output;
    }

    @Override
    public void addField(ArticleField source, NewsContent value) {
        String teaser = value.getTeaser();
        // A null, empty or whitespace-only teaser adds no fields at all; the source article field
        // is not consulted.
        if (StringUtils.isNotBlank(teaser)) {
            document.add(indexer.getFactory().createSearchField(new String[]{teaser}));
            document.add(indexer.getFactory().createSuggestField(teaser));
            document.add(indexer.getFactory().createField(value.getIndexKey(), new String[]{teaser}));
            document.add(indexer.getFactory().createTextField(value.getIndexKey(), teaser));
        }
    }
}
