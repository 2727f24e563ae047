/*
 * Adapts a Repository to ArticleLookup: each article load goes straight to repository.getArticle
 * with the caller's connection and code, and returns whatever it gives.
 */
package com.lorlator.appl.cache2;

import com.lorlator.appl.article.Article;
import com.lorlator.appl.article.ArticleLookup;

import java.sql.Connection;

class ArticleLoader implements ArticleLookup {
	final Repository repository;
	
	ArticleLoader(Repository repository) {
		this.repository = repository;
	}

	@Override
	public final Article loadArticle(Connection db, String code) {
		return repository.getArticle(db, code);
	}

}
