package com.lorlator.appl.assessment.detail;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The text written as the answer to one item of a response's section (table assessment_response_answers).
 */
public class DetailLookup {

	private final String text;

	public DetailLookup(String text) {
		this.text = text;
	}

	/** The text answer of the item in the section of the response, or null where there is none. */
	public static DetailLookup find(Connection connection, String responseId, int scoreNumber, int position) {
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT answer_text FROM assessment_response_answers WHERE response_id = ? AND section_no = ? AND item_no = ?")) {
			ps.setString(1, responseId);
			// scoreNumber fills section_no, and position fills item_no.
			ps.setInt(2, scoreNumber);
			ps.setInt(3, position);
			try (ResultSet rs = ps.executeQuery()) {
				// Only the first matching row is read. A null answer_text counts as no answer, so
				// callers get null, never a DetailLookup with null text.
				return rs.next() && rs.getString(1) != null ? new DetailLookup(rs.getString(1)) : null;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getText() {
		return text;
	}
}
