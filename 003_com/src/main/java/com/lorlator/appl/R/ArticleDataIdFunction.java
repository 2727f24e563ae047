/*
 * Guava Function mapping an ArticleData to its id string; a null input throws
 * NullPointerException.
 */
package com.lorlator.appl.R;

import com.google.common.base.Function;
import com.lorlator.appl.article.ArticleData;

final class ArticleDataIdFunction implements Function<ArticleData, String>
{
@Override
public final String apply(ArticleData articleData)
	{
	return articleData.getId();
	}
}
