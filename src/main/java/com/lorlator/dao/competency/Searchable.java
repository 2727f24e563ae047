package com.lorlator.dao.competency;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The competencies as objects a search or a permission names (table competencies): their names are
 * their ids.
 */
public class Searchable {

	private final Connection connection;

	public Searchable(Connection connection) {
		this.connection = connection;
	}

	/** The names (ids) of all the competencies, in order. */
	public List<String> loadNames() {
		List<String> names = new ArrayList<String>();
		// Reads the whole table at once, with ids in ascending order; the list is empty when there
		// are none. A SQL failure surfaces as an unchecked IllegalStateException.
		try (PreparedStatement ps = connection.prepareStatement("SELECT competency_id FROM competencies ORDER BY competency_id");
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
