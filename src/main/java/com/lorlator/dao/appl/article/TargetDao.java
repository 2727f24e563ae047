/*
 * Reads the targets of one article in a single query, sorted by scope code and then by target.
 * Each stored scope code is turned into its ArticleScope by a linear search over the enum's
 * values.
 */
package com.lorlator.dao.appl.article;

import com.lorlator.appl.article.ArticleScope;
import com.lorlator.appl.article.ArticleSummary;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the targets of a news article: each its scope (ArticleScope code), the target it names,
 * and when it was entered and expires.
 */
public final class TargetDao {

	private TargetDao() {
	}

	/**
	 * Returns an empty list for an article with no targets; the dates are null where the columns
	 * are.
	 */
	public static List<ArticleSummary> findTargets(Connection connection, String articleId) {
		List<ArticleSummary> targets = new ArrayList<>();
		try (PreparedStatement statement = connection.prepareStatement("SELECT target_id, scope, target, date_entered, expire_date"
				+ " FROM news_article_targets WHERE article_id = ? ORDER BY scope, target")) {
			statement.setString(1, articleId);
			try (ResultSet rows = statement.executeQuery()) {
				while (rows.next()) {
					targets.add(new ArticleSummary(rows.getString(1), scope(rows.getInt(2)), rows.getString(3), rows.getTimestamp(4), rows.getTimestamp(5)));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException("The targets of article " + articleId + " can't be read: " + e.getMessage(), e);
		}
		return targets;
	}

	/**
	 * An unmatched code throws IllegalArgumentException, which findTargets does not catch, so it
	 * ends the whole read. A NULL scope column reads as 0 through getInt and matches only a scope
	 * whose code is 0.
	 */
	private static ArticleScope scope(int code) {
		for (ArticleScope scope : ArticleScope.values()) {
			if (scope.code() == code) {
				return scope;
			}
		}
		throw new IllegalArgumentException("No article scope " + code);
	}
}
