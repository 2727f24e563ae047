/*
 * Reads every assessment group key from assessment_groups through a connection the caller supplies
 * and keeps open; findAll is its one query.
 */
package com.lorlator.dao.catalog.group;

import com.lorlator.appl.catalog.group.CatalogGroup;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the groups of assessments (table assessment_groups).
 */
public class CatalogGroupDao {

	private final Connection connection;

	public CatalogGroupDao(Connection connection) {
		this.connection = connection;
	}

	/** All the groups, by key. */
	public List<CatalogGroup> findAll() {
		final List<CatalogGroup> groups = new ArrayList<CatalogGroup>();
		// Groups come sorted by key, and an empty table gives an empty list. A database error
		// surfaces as an unchecked IllegalStateException. Only the statement and the result set
		// are closed here.
		try (PreparedStatement ps = connection.prepareStatement("SELECT group_key FROM assessment_groups ORDER BY group_key");
				ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				groups.add(new CatalogGroup(rs.getString(1)));
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return groups;
	}
}
