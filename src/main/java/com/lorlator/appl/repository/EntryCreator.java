package com.lorlator.appl.repository;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.UUID;

/**
 * Creates folders in the file repository (table repository_entry).
 */
public final class EntryCreator {

	private EntryCreator() {
	}

	/** Creates a folder of the owner with the name, below the parent folder of the id (none at the top); returns its id. */
	public static String create(Connection connection, String location, String ownerId, String name, String parentId,
			String description) {
		// The id is made here rather than by the database, so it is known before the insert and
		// returned.
		String entryId = UUID.randomUUID().toString();
		try (PreparedStatement ps = connection.prepareStatement("INSERT INTO repository_entry"
				+ " (entry_id, name, location, entry_kind, owner_id, archived, last_modified, parent_id, description)"
				+ " VALUES (?, ?, ?, ?, ?, 0, ?, ?, ?)")) {
			ps.setString(1, entryId);
			ps.setString(2, name);
			ps.setString(3, location);
			// Entries created here are always folders.
			ps.setString(4, EntryKind.folder.getLabel());
			ps.setString(5, ownerId);
			// last_modified is the current time of this JVM's clock.
			ps.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
			ps.setString(7, parentId);
			ps.setString(8, description);
			ps.executeUpdate();
		} catch (SQLException e) {
			// Wrapped unchecked, keeping the driver's message.
			throw new IllegalStateException(e.getMessage(), e);
		}
		return entryId;
	}
}
