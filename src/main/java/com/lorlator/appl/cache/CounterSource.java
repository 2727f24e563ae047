package com.lorlator.appl.cache;

/**
 * Owner of the counter caches' type tokens (IntegerMapToken).
 */
public class CounterSource {

	/** The article of the given id, read from the database. */
	public com.lorlator.appl.R.Article getArticle(java.sql.Connection connection, String articleId) {
		// This class keeps nothing, so each call goes through to Article.
		return com.lorlator.appl.R.Article.loadNoCache(null, connection, articleId);
	}
}
