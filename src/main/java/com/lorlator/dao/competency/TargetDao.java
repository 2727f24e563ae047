package com.lorlator.dao.competency;

import com.lorlator.selection.Choice;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the competencies (table competencies).
 */
public class TargetDao {

	private static final String DEFAULT_LEVEL_SQL = "SELECT default_level FROM competencies WHERE competency_id = ?";

	private final Connection connection;

	public TargetDao(Connection connection) {
		this.connection = connection;
	}

	/**
	 * The proficiency taken by default for each of the competencies, as a choice whose key it is
	 * (none, where the competency gives none).
	 */
	public Map<String, Choice> findChoices(String[] competencyIds) {
		Map<String, Choice> choices = new HashMap<>();
		// A single statement serves every id; it is re-bound and run once per competency.
		try (PreparedStatement ps = connection.prepareStatement(DEFAULT_LEVEL_SQL)) {
			for (String id : competencyIds) {
				ps.setString(1, id);
				String level = null;
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						level = rs.getString(1);
					}
				}
				// An id with no row gets the same null-level choice as a competency whose default
				// level is null. Every given id gets an entry, and a repeated id keeps only one.
				choices.put(id, new Choice(level, level, 0));
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return choices;
	}
}
