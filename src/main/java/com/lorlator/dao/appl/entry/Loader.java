/*
 * Loads one repository entry by id with a single parameterized query. It turns the matching row
 * into a RepositoryEntry, or answers null when no row matches.
 */
package com.lorlator.dao.appl.entry;

import com.lorlator.appl.repository.EntryKind;
import com.lorlator.appl.repository.RepositoryEntry;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Loads repository entries (table repository_entry).
 */
public final class Loader {

	private Loader() {
	}

	/** The entry of the given id; null when there is none. */
	public static RepositoryEntry load(Connection connection, String entryId) {
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT entry_id, name, location, entry_kind, owner_id, content_path, archived, source_name, last_modified"
						+ " FROM repository_entry WHERE entry_id = ?")) {
			ps.setString(1, entryId);
			try (ResultSet rs = ps.executeQuery()) {
				// Only the first row is read, so the result never depends on more than one row.
				if (!rs.next()) {
					return null;
				}
				// Columns are read by position, so this order must follow the SELECT list. The
				// fourth column's label becomes an EntryKind through EntryKind.fromLabel.
				return new RepositoryEntry(rs.getString(1), rs.getString(2), rs.getString(3),
						EntryKind.fromLabel(rs.getString(4)), rs.getString(5), rs.getString(6), rs.getBoolean(7),
						rs.getString(8), rs.getTimestamp(9));
			}
		} catch (SQLException e) {
			// A SQLException is rethrown unchecked, keeping its message and cause.
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
