package com.lorlator.dao.appl.layout.grid.column;

import com.lorlator.appl.layout.grid.ColumnDefinition;
import com.lorlator.appl.layout.grid.GridLayout;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the labelled columns of a grid template (table grid_template_columns) as a grid of one row.
 */
public class ColumnLabelDao {

	private final Connection connection;

	public ColumnLabelDao(Connection connection) {
		this.connection = connection;
	}

	/**
	 * @return the grid of the template: a slot a column, in the columns' order; no slots for an unknown template
	 */
	public GridLayout load(String template) {
		final List<ColumnDefinition> slots = new ArrayList<ColumnDefinition>();
		try (PreparedStatement statement = connection.prepareStatement(
				"SELECT column_key, label FROM grid_template_columns WHERE template = ? ORDER BY position")) {
			statement.setString(1, template);
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					// slots.size() before the add is the running index, so the columns get 0, 1, 2
					// and so on.
					slots.add(new ColumnDefinition(rs.getString(1), rs.getString(2), 0, 1, slots.size(), 1, 1, 1));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		// The slot count is passed in several places, and the template string serves as two
		// arguments. An unknown template gives 0 throughout.
		return new GridLayout(template, slots.size(), template, null, null, null, slots.size(), null, 1, slots.size(), slots);
	}
}
