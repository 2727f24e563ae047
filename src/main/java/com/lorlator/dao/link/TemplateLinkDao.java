package com.lorlator.dao.link;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

/**
 * Keeps the keys of the permissions that reach a template (table permission_links): those of the
 * templates themselves (entries) and those of the objects they serve (links); see PermissionKey.
 */
public class TemplateLinkDao {

	private final Connection connection;

	public TemplateLinkDao(Connection connection) {
		this.connection = connection;
	}

	/**
	 * Entries and links go into the same column, so a stored key does not show which kind it was.
	 */
	public void insertEntries(List<String> keys) {
		insert(keys);
	}

	public void insertLinks(List<String> keys) {
		insert(keys);
	}

	/** Removes the given keys. */
	public void delete(List<String> keys) {
		// A key that is not stored deletes nothing and raises no error.
		try (PreparedStatement ps = connection.prepareStatement("DELETE FROM permission_links WHERE link_key = ?")) {
			for (String key : keys) {
				ps.setString(1, key);
				ps.addBatch();
			}
			ps.executeBatch();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	private void insert(List<String> keys) {
		// INSERT IGNORE skips keys already stored, so inserting a key twice is no error.
		try (PreparedStatement ps = connection.prepareStatement("INSERT IGNORE INTO permission_links (link_key) VALUES (?)")) {
			for (String key : keys) {
				ps.setString(1, key);
				ps.addBatch();
			}
			ps.executeBatch();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
