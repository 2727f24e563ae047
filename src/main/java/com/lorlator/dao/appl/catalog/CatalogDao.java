package com.lorlator.dao.appl.catalog;

import com.lorlator.appl.catalog.entry.CatalogEntry;
import com.lorlator.db.RowMapper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Data access to the entries of catalogs (table catalog_entries).
 */
public class CatalogDao {

	/** Maps a row of catalog_entries selected as entry_key, catalog_id, owner_id, completion_date, expiry_date. */
	private static final RowMapper<CatalogEntry> ENTRY_ROW_MAPPER = rs -> new CatalogEntry(rs.getString("entry_key"),
			rs.getString("catalog_id"), rs.getString("owner_id"), rs.getTimestamp("completion_date"),
			rs.getTimestamp("expiry_date"));

	private final Connection connection;

	public CatalogDao(Connection connection) {
		this.connection = connection;
	}

	/** The mapper of catalog_entries rows to entries. */
	public static RowMapper<CatalogEntry> getEntryRowMapper() {
		return ENTRY_ROW_MAPPER;
	}

	/** The key of the catalog entry of the item; the item's code where it has none. */
	public String lookupCatalogCode(String itemCode) {
		// Of several entries of an owner the lowest key wins; with none the item's code itself
		// comes back.
		try (PreparedStatement ps = connection.prepareStatement("SELECT entry_key FROM catalog_entries WHERE owner_id = ? ORDER BY entry_key")) {
			ps.setString(1, itemCode);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : itemCode;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The catalog items of the given courses (table courses), by course id. */
	public java.util.Map<String, com.lorlator.appl.catalog.CatalogItem> loadItems(java.util.List<String> courseIds) {
		java.util.Map<String, com.lorlator.appl.catalog.CatalogItem> items = new java.util.HashMap<>();
		// An empty IN () isn't valid SQL, so no query is run for no ids.
		if (courseIds.isEmpty()) {
			return items;
		}
		// One placeholder per id, bound in list order from index 1; e.g. two ids give IN (?, ?).
		String sql = "SELECT course_id, code, title, description FROM courses WHERE course_id IN ("
				+ String.join(", ", java.util.Collections.nCopies(courseIds.size(), "?")) + ")";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			for (int i = 0; i < courseIds.size(); i++) {
				ps.setString(i + 1, courseIds.get(i));
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// Ids with no course are left out of the map.
					items.put(rs.getString(1), new com.lorlator.appl.catalog.CatalogItem(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4)));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return items;
	}

	/** How many users are enrolled in the session of the course (their transcripts of it). */
	public int countEnrollments(com.lorlator.core.ContextManager context, String sessionId, String courseId) {
		// COUNT(*) always gives one row; the 0 only guards an empty result.
		try (PreparedStatement ps = connection.prepareStatement("SELECT COUNT(*) FROM transcripts WHERE session_id = ? AND course_id = ?")) {
			ps.setString(1, sessionId);
			ps.setString(2, courseId);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getInt(1) : 0;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The translations of the catalog's column headers, by header (table catalog_translations). */
	public java.util.Map<String, String> loadTranslations() {
		java.util.Map<String, String> translations = new java.util.HashMap<String, String>();
		// Every row of the table; a header repeated keeps the last translation read.
		try (PreparedStatement ps = connection.prepareStatement("SELECT header, translation FROM catalog_translations");
				ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				translations.put(rs.getString(1), rs.getString(2));
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return translations;
	}

	/** The catalog dates of the courses of those keys (table catalog_course_dates), by key; keys without one are left out. */
	public java.util.Map<String, java.sql.Timestamp> indexCourses(java.util.List<String> keys) {
		java.util.Map<String, java.sql.Timestamp> dates = new java.util.HashMap<String, java.sql.Timestamp>();
		// An empty list gives an empty map without a query, since IN () isn't valid SQL.
		if (keys.isEmpty()) {
			return dates;
		}
		// NULL dates are filtered in SQL, so the map holds no null values and a key dated NULL is
		// left out like a missing one.
		String sql = "SELECT course_key, course_date FROM catalog_course_dates WHERE course_date IS NOT NULL AND course_key IN ("
				+ String.join(", ", java.util.Collections.nCopies(keys.size(), "?")) + ")";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			for (int i = 0; i < keys.size(); i++) {
				ps.setString(i + 1, keys.get(i));
			}
			try (java.sql.ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					dates.put(rs.getString(1), rs.getTimestamp(2));
				}
			}
		} catch (java.sql.SQLException e) {
			throw new IllegalStateException(e);
		}
		return dates;
	}

	/** The catalog whose code (its name) is given (table catalogs); null when there is none. */
	public com.lorlator.appl.catalog.CatalogEntry2 findByCode(String code) {
		// The catalog's name is its code; only the first row is used.
		try (PreparedStatement ps = connection.prepareStatement("SELECT catalog_id, name, title, description FROM catalogs WHERE name = ?")) {
			ps.setString(1, code);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? new com.lorlator.appl.catalog.CatalogEntry2(rs.getString(1), rs.getString(2), rs.getString(3),
						rs.getString(4), 0, 0) : null;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
