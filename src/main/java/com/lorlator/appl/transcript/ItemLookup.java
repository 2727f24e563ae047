package com.lorlator.appl.transcript;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Looks up the items of structured content already registered (table transcript_items): a
 * content item is registered when its package is launched or imported.
 */
public class ItemLookup {

	private final Connection connection;

	public ItemLookup(Connection connection) {
		this.connection = connection;
	}

	/** Whether an item of the id is registered. */
	public boolean contains(String itemId) {
		// LIMIT 1 stops at the first row, since only whether a row exists matters.
		try (PreparedStatement ps = connection.prepareStatement("SELECT 1 FROM transcript_items WHERE item_id = ? LIMIT 1")) {
			ps.setString(1, itemId);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		} catch (SQLException e) {
			// The connection belongs to the caller and is not closed here; failures become
			// unchecked.
			throw new IllegalStateException("The item " + itemId + " can't be looked up: " + e.getMessage(), e);
		}
	}
}
