/*
 * Adds a news item's title to a Lucene document as search, suggest, keyed stored and keyed text
 * fields, using the factory of the owning SectionEnrollment.
 */
package com.lorlator.core.index.news;

import com.lorlator.appl.article.ArticleField;
import com.lorlator.dao.content.NewsContent;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;

class DocumentTitleFieldWriter implements NewsFieldVisitor {
    final Document document;
    final SectionEnrollment indexer;

    DocumentTitleFieldWriter(SectionEnrollment field, Document output) {
        indexer = field;
        document = output;
    }

    @Override
    public void addField(ArticleField source, NewsContent value) {
        String title = value.getTitle();
        // Blank titles are skipped entirely, so a news document without a title gets none of the
        // four fields.
        if (StringUtils.isNotBlank(title)) {
            document.add(indexer.getFactory().createSearchField(new String[]{title}));
            document.add(indexer.getFactory().createSuggestField(title));
            document.add(indexer.getFactory().createField(value.getIndexKey(), new String[]{title}));
            document.add(indexer.getFactory().createTextField(value.getIndexKey(), title));
        }
    }
}
