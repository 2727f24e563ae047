package com.lorlator.dao.appl;

import com.lorlator.hierarchy.CollectionConverter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Finds the stored learning objects whose search documents are written again.
 */
public class LearningObjectLookup {

	private final Connection connection;

	public LearningObjectLookup(final Connection connection) {
		this.connection = connection;
	}

	/** The id of the learning object, where it is stored; none where it is not. */
	public CollectionConverter<String> lookup(final String learningObjectId) {
		final CollectionConverter<String> ids = new CollectionConverter<String>();
		// Matches on the id itself, so the result is empty or holds that one id as the database
		// stores it.
		try (PreparedStatement ps = connection.prepareStatement("SELECT course_id FROM courses WHERE course_id = ?")) {
			ps.setString(1, learningObjectId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					ids.add(rs.getString(1));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return ids;
	}
}
