/*
 * Static lookups of repository_entry rows over a caller's connection; both public methods build a
 * one-parameter query from COLUMNS and let query map each row into a RepositoryEntry.
 */
package com.lorlator.dao.appl.repository;

import com.lorlator.appl.repository.EntryKind;
import com.lorlator.appl.repository.RepositoryEntry;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Finds repository entries (table repository_entry) by name and by owner.
 */
public final class Loader {

	/**
	 * The order here fixes the indexes read in query: entry_id is 1 and last_modified is 9, so a
	 * column that is added or moved must be matched there.
	 */
	private static final String COLUMNS =
			"entry_id, name, location, entry_kind, owner_id, content_path, archived, source_name, last_modified";

	private Loader() {
	}

	/** The entries of the given name. */
	public static Collection<RepositoryEntry> findByName(Connection connection, String name) {
		return query(connection, "SELECT " + COLUMNS + " FROM repository_entry WHERE name = ?", name);
	}

	/** The entry the owner changed last; null when the owner has none. */
	public static RepositoryEntry findLatestByOwner(Connection connection, String ownerId) {
		// entry_id DESC breaks ties between equal last_modified times, so the same row wins each
		// time.
		List<RepositoryEntry> entries = query(connection, "SELECT " + COLUMNS
				+ " FROM repository_entry WHERE owner_id = ? ORDER BY last_modified DESC, entry_id DESC LIMIT 1", ownerId);
		return entries.isEmpty() ? null : entries.get(0);
	}

	private static List<RepositoryEntry> query(Connection connection, String sql, String value) {
		List<RepositoryEntry> entries = new ArrayList<RepositoryEntry>();
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			// Only the first placeholder is bound, so each SQL string passed in must have exactly
			// one.
			ps.setString(1, value);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					entries.add(new RepositoryEntry(rs.getString(1), rs.getString(2), rs.getString(3),
							EntryKind.fromLabel(rs.getString(4)), rs.getString(5), rs.getString(6), rs.getBoolean(7),
							rs.getString(8), rs.getTimestamp(9)));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		return entries;
	}
}
