package com.lorlator.dao.item;

import com.lorlator.appl.model.CatalogItem;
import com.lorlator.appl.user.name.PersonName;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads who wrote a question and when (tables questions and users).
 */
public final class CatalogItemDao {

	private CatalogItemDao() {
	}

	/** The author record of the question, or null where the question or its author is unknown. */
	public static CatalogItem find(Connection connection, String questionId) {
		// The inner join drops questions whose author has no users row. An unknown question and an
		// unknown author both give null.
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT u.user_id, u.first_name, u.middle_name, u.last_name, q.created_on FROM questions q"
						+ " JOIN users u ON u.user_id = q.author_id WHERE q.question_id = ?")) {
			ps.setString(1, questionId);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				// Columns 2 to 4 are first, middle and last name, in the order of the select list.
				PersonName name = new PersonName(rs.getString(2), rs.getString(3), rs.getString(4));
				return new CatalogItem(rs.getString(1), name.getDisplayName(), rs.getTimestamp(5));
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
