package com.lorlator.appl.attributes;

import com.lorlator.error.AppException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The lookup of pages by id: the rows loops over attribute rows stop on, and the pages found
 * missing a name.
 */
public class PageLookup {

	/** The flags of the row loops: none, so every row is read. */
	public static String[] getFlags() {
		// Returns null, not an empty array, so callers must accept null.
		return null;
	}

	/** The marker that stops a row loop after its first row: none, so every row is read. */
	public static String[] stopMarker() {
		return null;
	}

	/** Records the page of the given id as missing its name (once). */
	public static void handleMissing(final Connection connection, final String id) {
		// IGNORE makes recording a page twice a no-op where the table's keys reject the duplicate.
		try (PreparedStatement ps = connection.prepareStatement("INSERT IGNORE INTO missing_page_names (page_id) VALUES (?)")) {
			ps.setString(1, id);
			ps.executeUpdate();
		} catch (SQLException e) {
			// The exception carries the page id and the SQL error's message.
			throw new AppException("The missing name of page " + id + " can't be recorded: " + e.getMessage());
		}
	}
}
