/*
 * Reads news articles from the news_article table over the caller's connection. findArticle fills
 * one Article and its ArticleData from the row with the given id. listUpdatedSince builds bare
 * ArticleData objects for rows whose update time falls in a window. Both turn any SQLException
 * into an IllegalStateException, so callers get no checked exception. Neither method commits or
 * closes the connection; that stays with the caller.
 */
package com.lorlator.appl.article;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the news articles, each with its data.
 */
public class ArticleManager {

	/** The article of the given id; null where there is none. */
	public Article findArticle(Connection connection, String articleId) {
		// The order of the selected columns fixes the getter indices below, so adding or moving a
		// column means renumbering them.
		try (PreparedStatement statement = connection.prepareStatement("SELECT title, teaser, body, article_type, news_cat_id, from_user_id,"
				+ " expire_date, test_id, poll, primary_locale FROM news_article WHERE article_id = ?")) {
			statement.setString(1, articleId);
			try (ResultSet rows = statement.executeQuery()) {
				if (!rows.next()) {
					return null;
				}
				Article article = new Article();
				article.setArticleId(articleId);
				// The data object is the one Article creates for itself, so it is filled in place;
				// the id goes on both the article and its data.
				ArticleData data = article.getArticleData();
				data.setArticleId(articleId);
				data.setTitle(rows.getString(1));
				data.setTeaser(rows.getString(2));
				data.setText(rows.getString(3));
				data.setArticleType(rows.getString(4));
				// JDBC gives 0 here for a NULL category, and getBoolean gives false for a NULL
				// poll.
				data.setNewsCatId(rows.getInt(5));
				data.setFromUserId(rows.getString(6));
				data.setExpireDate(rows.getTimestamp(7));
				data.setTestId(rows.getString(8));
				data.setPoll(rows.getBoolean(9));
				data.setPrimaryBundleLocale(rows.getString(10));
				return article;
			}
		} catch (SQLException e) {
			throw new IllegalStateException("The article " + articleId + " can't be read: " + e.getMessage(), e);
		}
	}

	/** The articles changed after the given time (null: all) and up to now. */
	public static List<ArticleData> listUpdatedSince(Connection connection, Timestamp lastVersion) {
		// With no last version, the epoch is the lower bound, so any row with a later update time
		// matches.
		Timestamp min = lastVersion == null ? new Timestamp(0) : lastVersion;
		List<ArticleData> result = new ArrayList<ArticleData>();
		try (PreparedStatement statement = connection.prepareStatement("SELECT article_id, title, teaser, body, expire_date FROM news_article"
				+ " WHERE updated_date > ? AND updated_date <= ?")) {
			// The lower bound is exclusive and the upper bound inclusive: a row updated exactly at
			// lastVersion is skipped, and one updated at the current instant is included.
			statement.setTimestamp(1, min);
			statement.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			try (ResultSet rows = statement.executeQuery()) {
				while (rows.next()) {
					// Only the id, title, teaser, text and expiry are filled; the other fields
					// keep ArticleData's defaults.
					ArticleData data = new ArticleData();
					data.setArticleId(rows.getString(1));
					data.setTitle(rows.getString(2));
					data.setTeaser(rows.getString(3));
					data.setText(rows.getString(4));
					data.setExpireDate(rows.getTimestamp(5));
					result.add(data);
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException("The changed articles can't be read: " + e.getMessage(), e);
		}
		return result;
	}
}
