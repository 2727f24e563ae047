package com.lorlator.appl.assessment.query;

import com.lorlator.util.Pair;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads the pair of values an answer gave a matching item (table answer_pairs).
 */
public class PairQueryDao {

	private final Connection connection;

	public PairQueryDao(Connection connection) {
		this.connection = connection;
	}

	/**
	 * @return the two values the answer gave the item, or null where it gave none
	 */
	public Pair<String, String> findPair(String answerId, int itemType, int itemId) {
		try (PreparedStatement statement = connection.prepareStatement("SELECT first_value, second_value FROM answer_pairs"
				+ " WHERE answer_id = ? AND item_type = ? AND item_id = ?")) {
			statement.setString(1, answerId);
			statement.setInt(2, itemType);
			statement.setInt(3, itemId);
			try (ResultSet rs = statement.executeQuery()) {
				// Only the first row is read. Null columns give a pair holding nulls, which
				// differs from the null returned when no row matches.
				return rs.next() ? Pair.of(rs.getString(1), rs.getString(2)) : null;
			}
		} catch (SQLException e) {
			// SQL failures surface unchecked.
			throw new IllegalStateException(e);
		}
	}
}
