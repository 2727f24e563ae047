package com.lorlator.dao.appl.access;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads whether repository entries (table repository_entry) may be written.
 */
public final class Loader {

	private Loader() {
	}

	/** Whether the entry of that id exists and is not archived. */
	public static boolean isWritable(final Connection connection, final String entryId) {
		try (PreparedStatement ps = connection.prepareStatement("SELECT archived FROM repository_entry WHERE entry_id = ?")) {
			ps.setString(1, entryId);
			try (ResultSet rs = ps.executeQuery()) {
				// An id with no row reads as not writable, like an archived one; a NULL archived
				// reads as false through getBoolean, so as writable.
				return rs.next() && !rs.getBoolean(1);
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
