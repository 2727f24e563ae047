/*
 * Reads rows of the resources table over a connection the caller keeps: findByName maps one row
 * into a Resource2 and passes SQLException on, while loadNames gathers every non-null name and
 * wraps failures in IllegalStateException.
 */
package com.lorlator.dao.appl.resourcemanager;

import com.lorlator.appl.af.resource.Resource2;
import com.lorlator.appl.af.resource.ResourceType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads resources from the resources table.
 */
public class RecordDao {

	private static final String FIND_BY_NAME = "SELECT code, name, label, description, type, parent_id, parent_name, position, "
			+ "path, url, width, height, content FROM resources WHERE name = ?";

	private final Connection con;

	public RecordDao(Connection con) {
		this.con = con;
	}

	/** The resource of the given name; null where there is none. */
	public Resource2 findByName(String name) throws SQLException {
		try (PreparedStatement ps = con.prepareStatement(FIND_BY_NAME)) {
			ps.setString(1, name);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				// A NULL type becomes OTHER_RESOURCE_TYPE; any other text must be a ResourceType
				// constant name, or valueOf throws IllegalArgumentException.
				String type = rs.getString("type");
				// Only the first row is used when names repeat; getInt gives 0 for a NULL
				// position, width or height.
				return new Resource2(rs.getString("code"), rs.getString("name"), rs.getString("label"),
						rs.getString("description"), type == null ? ResourceType.OTHER_RESOURCE_TYPE : ResourceType.valueOf(type),
						rs.getString("parent_id"), rs.getString("parent_name"), rs.getInt("position"), null,
						rs.getString("path"), rs.getString("url"), rs.getInt("width"), rs.getInt("height"),
						rs.getString("content"));
			}
		}
	}

	/** The names of all the resources. */
	public static java.util.Set<String> loadNames(Connection con) {
		// A HashSet keeps no order and collapses repeated names.
		java.util.Set<String> names = new java.util.HashSet<String>();
		try (PreparedStatement ps = con.prepareStatement("SELECT name FROM resources WHERE name IS NOT NULL");
				ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				names.add(rs.getString(1));
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return names;
	}
}
