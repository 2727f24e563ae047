package com.lorlator.appl.article;

import com.lorlator.appl.language.LocalizedEntity;
import com.lorlator.dao.content.NewsContent;

/**
 * A news article as the news index writes it: one news content per language.
 */
public class ArticleField extends LocalizedEntity<NewsContent> {
}
