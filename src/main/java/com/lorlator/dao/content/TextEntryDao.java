package com.lorlator.dao.content;

import com.lorlator.core.IdGenerator;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;

/**
 * The text entries of objects (table text_entries): a text stored under a key, which the object's records
 * (options, fields) refer to.
 */
public class TextEntryDao {

	private final Connection connection;

	public TextEntryDao(Connection connection) {
		this.connection = connection;
	}

	/** Stores the text under a new key of the generator; returns the key. */
	public String insertEntry(IdGenerator ids, ObjectType type, String value) {
		// The key is taken before the insert, so a failed insert still uses up a key.
		String key = ids.nextId();
		try (PreparedStatement ps = connection.prepareStatement("INSERT INTO text_entries (text_key, object_type, value) VALUES (?, ?, ?)")) {
			ps.setString(1, key);
			ps.setString(2, type.name());
			ps.setString(3, value);
			ps.executeUpdate();
		} catch (SQLException e) {
			// SQL errors are rethrown unchecked, so callers get no checked exception to handle.
			throw new IllegalStateException(e);
		}
		return key;
	}

	/** Stores the text under the key. */
	public void updateEntry(String key, String value) {
		try (PreparedStatement ps = connection.prepareStatement("UPDATE text_entries SET value = ? WHERE text_key = ?")) {
			ps.setString(1, value);
			ps.setString(2, key);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Removes the entries of the keys kept for objects of the type. */
	public void deleteEntries(Collection<String> keys, ObjectType type) {
		// The type is part of the condition, so a key stored for another type of object stays.
		try (PreparedStatement ps = connection.prepareStatement("DELETE FROM text_entries WHERE text_key = ? AND object_type = ?")) {
			for (String key : keys) {
				ps.setString(1, key);
				ps.setString(2, type.name());
				ps.addBatch();
			}
			// All keys go to the database as one batch rather than one statement each.
			ps.executeBatch();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
