/*
 * Loads an Article by key from the application context's article cache, passing the transaction's
 * connection to the lookup.
 */
package com.lorlator.loader;

import com.lorlator.appl.article.Article;
import com.lorlator.transaction.TransactionContext;

public class ArticleLoader extends Loader<Article, String> {

	@Override
	public Article load(TransactionContext txObjectRequest, String key) {
		return txObjectRequest.getContextManager().getAppContext().getArticleCache().find(txObjectRequest.getConnection(), key);
	}

}
