/*
 * Resolves subject ids to names in one query whose IN list has one placeholder per id. Null or
 * empty input returns an immutable empty map without touching the database. Ids that are not in
 * the table are simply absent from the result.
 */
package com.lorlator.dao.appl.catalog.lookup;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Looks up the names of catalog subjects (table subjects).
 */
public class CatalogLookup {

	private final Connection connection;

	public CatalogLookup(Connection connection) {
		this.connection = connection;
	}

	/**
	 * The names of the given subjects, by subject id; an unknown subject has no entry.
	 */
	public Map<String, String> loadSubjectNames(Collection<String> subjectIds) {
		if (subjectIds == null || subjectIds.isEmpty()) {
			return Collections.emptyMap();
		}
		// Copying to a list gives each id a fixed index, and id i is bound to parameter i + 1 to
		// match the placeholders. For example, three ids build "?,?,?" and bind parameters 1 to 3.
		List<String> ids = new ArrayList<String>(subjectIds);
		Map<String, String> names = new HashMap<String, String>();
		try (PreparedStatement ps = connection.prepareStatement("SELECT subject_id, name FROM subjects WHERE subject_id IN ("
				+ String.join(",", Collections.nCopies(ids.size(), "?")) + ")")) {
			for (int i = 0; i < ids.size(); i++) {
				ps.setString(i + 1, ids.get(i));
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					names.put(rs.getString(1), rs.getString(2));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException("Reading the subject names failed", e);
		}
		return names;
	}
}
