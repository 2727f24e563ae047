package com.lorlator.dao.appl.catalog;

import com.lorlator.appl.catalog.LocalizedValue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the titles of catalog entries in their languages: table catalog_title.
 */
public class TitleDao {

	private final Connection connection;

	public TitleDao(final Connection connection) {
		this.connection = connection;
	}

	/**
	 * The titles of the catalog entry with that code, by locale, the first (by locale) as the
	 * default; null where it has none.
	 */
	public LocalizedValue findTitles(final String catalogCode) {
		// Insertion order keeps the locale order of the query, and that order decides which title
		// is the default.
		final Map<String, String> titles = new LinkedHashMap<String, String>();
		try (PreparedStatement ps = connection.prepareStatement("SELECT locale, title FROM catalog_title WHERE catalog_id = ? ORDER BY locale")) {
			ps.setString(1, catalogCode);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					titles.put(rs.getString(1), rs.getString(2));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		// The default is the title of the first locale in the database's ordering; for example,
		// with rows for de and en it is the de title. No rows gives null rather than an empty
		// value.
		return titles.isEmpty() ? null : new LocalizedValue(catalogCode, titles.values().iterator().next(), titles);
	}
}
