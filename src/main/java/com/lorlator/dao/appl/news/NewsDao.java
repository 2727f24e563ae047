package com.lorlator.dao.appl.news;

import com.lorlator.appl.R.ArticleView;
import com.lorlator.appl.article.ArticleType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads the news articles shown on the Home pages, newest first, and counts the sessions that read
 * an article.
 */
public class NewsDao {

	/**
	 * Expiry is judged by the database clock. updated_date DESC puts the newest first, and
	 * article_id breaks ties.
	 */
	private static final String SELECT_ARTICLES = "SELECT article_id, title, teaser, from_user_id, primary_locale "
		+ "FROM news_article WHERE article_type = ? AND (expire_date IS NULL OR expire_date > CURRENT_TIMESTAMP) "
		+ "ORDER BY updated_date DESC, article_id";
	/**
	 * A repeat insert that hits a key is skipped without error, leaving the count unchanged.
	 */
	private static final String INSERT_HIT = "INSERT IGNORE INTO news_article_hits (article_id, session_id) VALUES (?, ?)";
	private static final String COUNT_HITS = "SELECT COUNT(*) FROM news_article_hits WHERE article_id = ?";

	private final Connection connection;

	public NewsDao(Connection connection) {
		this.connection = connection;
	}

	/** The articles of the given kind that have not expired, newest first. */
	public List<ArticleView> findArticles(ArticleType type) {
		List<ArticleView> articles = new ArrayList<>();
		try (PreparedStatement statement = connection.prepareStatement(SELECT_ARTICLES)) {
			statement.setString(1, type.getCode());
			try (ResultSet rows = statement.executeQuery()) {
				while (rows.next()) {
					articles.add(new ArticleView(rows.getString(1), rows.getString(2), rows.getString(3),
							Collections.emptyList(), rows.getString(4), null, rows.getString(5)));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException("The news articles can't be read: " + e.getMessage(), e);
		}
		return articles;
	}

	/** Counts the reading of the article by the session (once a session) and answers how many sessions read it. */
	public Integer countHits(String articleId, String title, String sessionId) {
		try (PreparedStatement insert = connection.prepareStatement(INSERT_HIT);
				PreparedStatement count = connection.prepareStatement(COUNT_HITS)) {
			insert.setString(1, articleId);
			insert.setString(2, sessionId);
			// The insert runs before the count, so the answer includes this session.
			insert.executeUpdate();
			count.setString(1, articleId);
			try (ResultSet rows = count.executeQuery()) {
				// COUNT(*) always yields exactly one row.
				rows.next();
				return Integer.valueOf(rows.getInt(1));
			}
		} catch (SQLException e) {
			throw new IllegalStateException("The hits of article " + title + " can't be counted: " + e.getMessage(), e);
		}
	}

	/** The news that came before the top article, newest first. */
	public List<ArticleView> getLastNews(ArticleView topArticle) {
		List<ArticleView> news = findArticles(ArticleType.NEWS);
		// Every article sharing the top article's code is dropped. If there is none, the list is
		// returned whole.
		news.removeIf(article -> article.getCode().equals(topArticle.getCode()));
		return news;
	}
}
