package com.lorlator.appl.user;

import com.lorlator.appl.R.ArticleView;
import com.lorlator.appl.article.ArticleType;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.news.NewsDao;
import com.lorlator.transaction.TransactionContext;

import java.sql.Connection;
import java.util.List;

/**
 * What a user's Home page shows: the promotions as its hotspots and the newest news as its top article.
 */
public final class HomeContent {

	HomeContent() {
	}

	/** The promotion articles that have not expired, newest first. */
	public List<ArticleView> getHotspots(TransactionContext context) {
		// The transaction context is used only for its connection.
		return new NewsDao(context.getConnection()).findArticles(ArticleType.PROMOTION);
	}

	/** The newest news article that has not expired, null where there is none. */
	public ArticleView getTopArticle(ContextManager context, String userId, Connection connection) {
		List<ArticleView> news = new NewsDao(connection).findArticles(ArticleType.NEWS);
		// The first element is taken as the newest; an empty list gives null.
		return news.isEmpty() ? null : news.get(0);
	}
}
