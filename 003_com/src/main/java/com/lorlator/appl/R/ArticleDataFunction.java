/*
 * Guava Function mapping an Article to its ArticleData; a null article throws
 * NullPointerException.
 */
package com.lorlator.appl.R;

import com.google.common.base.Function;
import com.lorlator.appl.article.ArticleData;

final class ArticleDataFunction implements Function<Article, ArticleData>
{
@Override
public final ArticleData apply(Article article)
	{
	return article.getArticleData();
	}
}
