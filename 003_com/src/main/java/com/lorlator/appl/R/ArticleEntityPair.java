/*
 * Holds a News entity together with an Article in final fields, storing both exactly as passed
 * without checks.
 */
package com.lorlator.appl.R;

import com.lorlator.dao.binding.News;

public class ArticleEntityPair
{
private final News entity;
private final Article article;

public ArticleEntityPair(News entity, Article article)
	{
	this.entity = entity;
	this.article = article;
	}

public News getEntity()
	{
	return entity;
	}

public Article getArticle()
	{
	return article;
	}
}
