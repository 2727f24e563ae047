package com.lorlator.dao.appl.catalog.lookup;

import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** Looks up catalog entries with the courses they link (catalog_link). */
public class CatalogDao {
	private final Connection connection;

	public CatalogDao(ContextManager context, Connection connection) {
		this.connection = connection;
	}

	/** The catalog entry with its courses, or null when it links none. */
	public CatalogEntry find(String catalogId) {
		final List<String> courseIds = new ArrayList<String>();
		// link_order keeps the courses in the entry's own order.
		try (PreparedStatement ps = connection.prepareStatement("SELECT course_id FROM catalog_link WHERE catalog_id = ? ORDER BY link_order")) {
			ps.setString(1, catalogId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					courseIds.add(rs.getString(1));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException("Catalog entry " + catalogId + " can't be read", e);
		}
		// Only catalog_link is read, so an unknown catalog id and an entry linking no courses both
		// give null.
		return courseIds.isEmpty() ? null : new CatalogEntry(catalogId, courseIds);
	}
}
