package com.lorlator.appl.assessment.query;

import com.lorlator.appl.layout.grid.ColumnValue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the values an answer gave a grid item, one a column of the grid (table answer_grid_values).
 */
public class RoleQueryDao {

	private final Connection connection;

	public RoleQueryDao(Connection connection) {
		this.connection = connection;
	}

	/**
	 * @return the values the answer gave the item, by the key of their column; empty where it gave none
	 */
	public List<ColumnValue> findValues(String answerId, int itemType, int itemId) {
		final List<ColumnValue> values = new ArrayList<ColumnValue>();
		try (PreparedStatement statement = connection.prepareStatement("SELECT column_key, row_index, column_index,"
				+ " answer_value, detail FROM answer_grid_values WHERE answer_id = ? AND item_type = ? AND item_id = ?"
				+ " ORDER BY row_index, column_index")) {
			statement.setString(1, answerId);
			statement.setInt(2, itemType);
			statement.setInt(3, itemId);
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					// Null row or column indexes read as 0. Text columns may be null.
					values.add(new ColumnValue(rs.getString(1), rs.getInt(2), rs.getInt(3), rs.getString(4), rs.getString(5)));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		// Empty, never null, when the answer gave the item no values.
		return values;
	}
}
