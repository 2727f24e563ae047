package com.lorlator.dao.appl.catalog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads the attributes of catalog items (table course_attributes) over the connection it is given.
 */
public class CatalogDao3 {

	private final Connection connection;

	public CatalogDao3(Connection connection) {
		this.connection = connection;
	}

	/**
	 * The value of the attribute of the catalog item; where the item sets none and inherited is
	 * asked for, the value its parents set (the nearest first). Null where none sets it.
	 */
	public String getAttribute(String attributeName, String itemId, boolean inherited) {
		// Both statements are prepared once and rebound at each step up the parents.
		try (PreparedStatement value = connection.prepareStatement("SELECT attribute_value FROM course_attributes WHERE course_id = ? AND attribute_key = ?");
				PreparedStatement parent = connection.prepareStatement("SELECT parent_id FROM courses WHERE course_id = ?")) {
			String id = itemId;
			while (id != null) {
				value.setString(1, id);
				value.setString(2, attributeName);
				try (ResultSet rs = value.executeQuery()) {
					// A NULL value counts as unset, so the walk goes on to the parent.
					if (rs.next() && rs.getString(1) != null) {
						return rs.getString(1);
					}
				}
				// Without inheritance only the item itself is looked at.
				if (!inherited) {
					return null;
				}
				parent.setString(1, id);
				try (ResultSet rs = parent.executeQuery()) {
					// A missing course or a NULL parent_id ends the walk with null.
					id = rs.next() ? rs.getString(1) : null;
				}
			}
			return null;
		} catch (SQLException e) {
			throw new IllegalStateException("The attribute " + attributeName + " of " + itemId + " can't be read", e);
		}
	}
}
