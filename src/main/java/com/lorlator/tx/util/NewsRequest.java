/*
 * Reads a news selector request through the transaction context. It returns the asked view,
 * falling back to the list, and the article ids already chosen. It also returns every news article
 * from the database. Each call reads the request or the connection anew, and nothing is kept
 * between calls.
 */
package com.lorlator.tx.util;

import com.lorlator.appl.article.ArticleData;
import com.lorlator.transaction.TransactionContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A request of the news selector: the view it asks for ("view", the list by default) and the
 * articles already chosen ("id", repeated).
 */
final class NewsRequest {

	private final TransactionContext context;

	NewsRequest(final TransactionContext context) {
		this.context = context;
	}

	String getViewType() {
		final String view = context.getRequest().getParameter("view");
		// A missing or empty "view" parameter both fall back to the list view's name; any other
		// value is returned as given.
		return view == null || view.isEmpty() ? NewsViewType.LIST.name() : view;
	}

	Collection<String> getSelectedIds() {
		final String[] ids = context.getRequest().getParameterValues("id");
		// Without any "id" parameter the caller gets an empty list, never null.
		return ids == null ? Collections.<String>emptyList() : Arrays.asList(ids);
	}

	/** The news articles, by title. */
	List<ArticleData> getArticles() throws SQLException {
		final List<ArticleData> articles = new ArrayList<>();
		final Connection connection = context.getConnection();
		// Sorting on article_id after title keeps equal titles in a fixed order; only the
		// statement and result set are closed here, not the context's connection.
		try (PreparedStatement statement = connection.prepareStatement(
				"SELECT article_id, title FROM news_article ORDER BY title, article_id");
				ResultSet rs = statement.executeQuery()) {
			while (rs.next()) {
				final ArticleData article = new ArticleData();
				article.setArticleId(rs.getString(1));
				article.setTitle(rs.getString(2));
				articles.add(article);
			}
		}
		return articles;
	}
}
