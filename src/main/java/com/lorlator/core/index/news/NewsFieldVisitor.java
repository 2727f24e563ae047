package com.lorlator.core.index.news;

import com.lorlator.appl.article.ArticleField;
import com.lorlator.dao.content.NewsContent;

/**
 * Writes one language version of a news article into an index document.
 */
public interface NewsFieldVisitor {

    /**
     * Adds the content of the given article field to the document being written.
     */
    void addField(ArticleField source, NewsContent value);
}
