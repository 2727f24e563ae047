package com.lorlator.appl.cache;

import com.lorlator.appl.R.Article;
import com.lorlator.appl.cache2.AccessContext;

/**
 * The application's caches as the language managers reach them: the cached news articles.
 */
public interface CacheRegistry extends AccessContext {

	/** The cached article of the given id; null where it is not cached. */
	Article getArticle(String articleId);

	/** Stores the article in the cache, replacing the one cached under its id. */
	void updateArticle(Article article);
}
