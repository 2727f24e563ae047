/*
 * Moves news bundles between NewsContent objects and news_bundles with JDBC over the connection
 * given at construction. findByObjects loads every bundle of a set of articles in one query,
 * sorted by article and then language. save removes the bundle's row before inserting it anew, so
 * it serves both for new and for changed bundles. Each SQLException becomes an
 * IllegalStateException that keeps it as the cause.
 */
package com.lorlator.dao.binding;

import com.lorlator.dao.content.NewsContent;
import com.lorlator.db.QueryParam;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The language bundles of news articles (table news_bundles): per article and language its title,
 * teaser, text, picture and download address, and whether it is the bundle shown where the reader's
 * language has none.
 */
public class NewsBindingDao implements ObjectBundleDao<NewsContent> {

	private final Connection connection;

	public NewsBindingDao(Connection connection) {
		this.connection = connection;
	}

	@Override
	public List<NewsContent> findByObjects(Collection<String> articleIds) {
		// Returning early avoids an IN clause with no placeholders, which is invalid SQL.
		if (articleIds.isEmpty()) {
			return Collections.emptyList();
		}
		List<NewsContent> bundles = new ArrayList<>();
		// For two ids this gives "?, ?", and the loop binds the ids to indexes 1 and 2 in
		// iteration order.
		String marks = String.join(", ", Collections.nCopies(articleIds.size(), "?"));
		try (PreparedStatement ps = connection.prepareStatement("SELECT bundle_id, article_id, language, fallback, title, teaser, body, picture,"
				+ " download_url FROM news_bundles WHERE article_id IN (" + marks + ") ORDER BY article_id, language")) {
			int index = 1;
			for (String id : articleIds) {
				ps.setString(index++, id);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// The constructor arguments follow the selected column order, bundle_id first
					// and download_url last. Reordering either side shifts every value.
					bundles.add(new NewsContent(rs.getString(1), rs.getString(2), rs.getString(3), rs.getBoolean(4), rs.getString(5),
							rs.getString(6), rs.getString(7), rs.getString(8), rs.getString(9)));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException("The language bundles of the articles can't be read", e);
		}
		return bundles;
	}

	@Override
	public void save(NewsContent bundle, boolean fallback) {
		// Deleting by bundle id first lets the insert below also act as an update of an existing
		// bundle.
		delete(bundle);
		try (PreparedStatement ps = connection.prepareStatement("INSERT INTO news_bundles (bundle_id, article_id, language, fallback, title, teaser,"
				+ " body, picture, download_url) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
			// The name is bound as the bundle id, the key as the article id and the description as
			// the language. The fallback column takes the argument, not a value from the bundle.
			ps.setString(1, bundle.getName());
			ps.setString(2, bundle.getKey());
			ps.setString(3, bundle.getDescription());
			ps.setBoolean(4, fallback);
			ps.setString(5, bundle.getTitle());
			ps.setString(6, bundle.getTeaser());
			ps.setString(7, bundle.getText());
			ps.setString(8, bundle.getPicture());
			ps.setString(9, bundle.getDownloadUrl());
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException("The language bundle " + bundle.getName() + " can't be saved", e);
		}
	}

	@Override
	public void delete(NewsContent bundle) {
		try (PreparedStatement ps = connection.prepareStatement("DELETE FROM news_bundles WHERE bundle_id = ?")) {
			ps.setString(1, bundle.getName());
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException("The language bundle " + bundle.getName() + " can't be deleted", e);
		}
	}

	/** Marks the bundles of the article published; the condition's parameters are those of the article's own rows. */
	public void publish(String articleId, QueryParam... condition) {
		// Sets published on every bundle of the article, whatever its language.
		try (PreparedStatement ps = connection.prepareStatement("UPDATE news_bundles SET published = TRUE WHERE article_id = ?")) {
			ps.setString(1, articleId);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException("The language bundles of article " + articleId + " can't be published", e);
		}
	}
}
