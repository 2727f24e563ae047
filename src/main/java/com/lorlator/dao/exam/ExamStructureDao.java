package com.lorlator.dao.exam;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the structure data of an exam's questions: the lookup attributes of a question (table question_attributes).
 */
public class ExamStructureDao {

	private static final String ATTRIBUTES_SQL = "SELECT attribute_key, attribute_value FROM question_attributes WHERE question_code = ?";

	private final Connection connection;

	public ExamStructureDao(Connection connection) {
		this.connection = connection;
	}

	/** The attribute values of the question with the given code, by attribute key. */
	public Map<String, String> findAttributes(String questionCode) {
		// An empty map when the question has no attributes.
		Map<String, String> attributes = new HashMap<>();
		try (PreparedStatement ps = connection.prepareStatement(ATTRIBUTES_SQL)) {
			ps.setString(1, questionCode);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// A key found twice keeps the value of the later row.
					attributes.put(rs.getString(1), rs.getString(2));
				}
			}
		} catch (SQLException e) {
			// SQL errors are rethrown unchecked.
			throw new IllegalStateException(e);
		}
		return attributes;
	}
}
