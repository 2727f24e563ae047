package com.lorlator.appl.language;

import com.google.common.base.Optional;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.user.User;
import com.lorlator.core.AssessmentContext;
import com.lorlator.dao.binders.LocalizedTitle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The language bundles of assessments (tables test_language, test_language_pages): an assessment's title and
 * heading in each of its languages and the titles and descriptions of its pages.
 */
public class LocalizedTitles {

	/**
	 * Ordered by language id, so the fallback in getDefault is the bundle with the lowest language
	 * id.
	 */
	private static final String BUNDLES_SQL = "SELECT language_id, title, heading FROM test_language WHERE test_id = ? ORDER BY language_id";

	private static final String PAGES_SQL = "SELECT page_no, title, description FROM test_language_pages WHERE test_id = ? AND language_id = ?"
		+ " ORDER BY page_no";

	private final Connection connection;
	private final User user;

	public LocalizedTitles(Connection connection, AssessmentContext context, User user) {
		this.connection = connection;
		this.user = user;
	}

	/** The key a bundle is found by: the assessment and the language. */
	public String keyFor(String assessmentId, String language) {
		// find splits at the last '/', so an assessment id may contain '/' but a language may not.
		// Example: "a/b" and "en" give "a/b/en", which reads back as "a/b" and "en".
		return assessmentId + "/" + language;
	}

	/** The bundle of that key ({@link #keyFor}), if the assessment has one in that language. */
	public Optional<LocalizedTitle> find(String key) {
		// The key must contain '/'. Without one, slash is -1 and substring(0, -1) throws
		// StringIndexOutOfBoundsException.
		int slash = key.lastIndexOf('/');
		String language = key.substring(slash + 1);
		// All bundles of the assessment are loaded with their pages, and one is picked from them.
		for (LocalizedTitle title : getAll(key.substring(0, slash))) {
			// The match is exact and case-sensitive: "en-US" matches neither a stored "en_US" nor
			// a stored "en".
			if (title.getLanguage().equals(language)) {
				return Optional.of(title);
			}
		}
		return Optional.absent();
	}

	/** The bundle in the user's preferred language, else the first one; null where the assessment has none. */
	public LocalizedTitle getDefault(String assessmentId) {
		List<LocalizedTitle> titles = getAll(assessmentId);
		if (user != null && user.getPreferredLocale() != null) {
			// toLanguageTag uses hyphens ("en-US"). A bundle stored as "en_US" is therefore not
			// found here, and the first bundle is used instead.
			Optional<LocalizedTitle> preferred = find(keyFor(assessmentId, user.getPreferredLocale().toLanguageTag()));
			if (preferred.isPresent()) {
				return preferred.get();
			}
		}
		// Null when the assessment has no bundles at all.
		return titles.isEmpty() ? null : titles.get(0);
	}

	/** All bundles of the assessment, by language. */
	public List<LocalizedTitle> getAll(String assessmentId) {
		List<LocalizedTitle> titles = new ArrayList<>();
		try (PreparedStatement ps = connection.prepareStatement(BUNDLES_SQL)) {
			ps.setString(1, assessmentId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// The heading column is kept as the title's summary.
					LocalizedTitle title = new LocalizedTitle(assessmentId, rs.getString(1), null);
					title.setTitle(rs.getString(2));
					title.setSummary(rs.getString(3));
					titles.add(title);
				}
			}
			// Pages are read only after the bundle result set is closed, so no more than one
			// result set is open on the connection at a time.
			for (LocalizedTitle title : titles) {
				loadPages(assessmentId, title);
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return titles;
	}

	/**
	 * Gives the copy of an assessment the bundles of the original; with replace set, bundles the copy has already
	 * are overwritten.
	 */
	public void copy(String fromId, String toId, SignatureContext signature, boolean replace, String userId) {
		// REPLACE overwrites rows the copy already has under the same key. INSERT IGNORE keeps
		// those rows and skips the matching rows of the original.
		String verb = replace ? "REPLACE" : "INSERT IGNORE";
		try (PreparedStatement bundles = connection.prepareStatement(verb + " INTO test_language (test_id, language_id, title, heading)"
				+ " SELECT ?, language_id, title, heading FROM test_language WHERE test_id = ?");
				PreparedStatement pages = connection.prepareStatement(verb + " INTO test_language_pages (test_id, language_id, page_no, title,"
				+ " description) SELECT ?, language_id, page_no, title, description FROM test_language_pages WHERE test_id = ?")) {
			bundles.setString(1, toId);
			bundles.setString(2, fromId);
			// Bundles are copied before pages. If the pages copy fails, the bundles are already
			// written, and undoing them is left to the connection's transaction.
			bundles.executeUpdate();
			pages.setString(1, toId);
			pages.setString(2, fromId);
			pages.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	private void loadPages(String assessmentId, LocalizedTitle title) throws SQLException {
		try (PreparedStatement ps = connection.prepareStatement(PAGES_SQL)) {
			ps.setString(1, assessmentId);
			ps.setString(2, title.getLanguage());
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// The page number becomes the item key as text, so page 3 gives "3". getInt
					// gives 0 for a NULL page_no.
					title.setItemTitle(rs.getString(2), String.valueOf(rs.getInt(1)));
					title.setItemValue(rs.getString(3), String.valueOf(rs.getInt(1)));
				}
			}
		}
	}
}
