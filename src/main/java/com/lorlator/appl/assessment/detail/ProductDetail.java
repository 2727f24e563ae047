/*
 * Loads the answers stored for one response and holds each one as an immutable record of section
 * number, item position and answer value. The static load runs a single query and builds one
 * object per row through the constructor.
 */
package com.lorlator.appl.assessment.detail;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * One answer of an assessment response: the section (score number) and item position it answers, and
 * the value given (table assessment_response_answers).
 */
public class ProductDetail {

	private final int scoreNumber;

	private final int position;

	private final String value;

	public ProductDetail(int scoreNumber, int position, String value) {
		this.scoreNumber = scoreNumber;
		this.position = position;
		this.value = value;
	}

	/** The answers of the response. */
	public static List<ProductDetail> load(Connection connection, String responseId) {
		final List<ProductDetail> details = new ArrayList<ProductDetail>();
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT section_no, item_no, answer_value FROM assessment_response_answers WHERE response_id = ? ORDER BY section_no, item_no")) {
			ps.setString(1, responseId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// Rows arrive sorted by section and then item, so answers of the same section
					// sit together in item order. A response with no rows gives an empty list.
					details.add(new ProductDetail(rs.getInt(1), rs.getInt(2), rs.getString(3)));
				}
			}
		} catch (SQLException e) {
			// A SQL failure becomes an unchecked exception that keeps the cause, so callers need
			// not declare SQLException.
			throw new IllegalStateException(e);
		}
		return details;
	}

	public int getScoreNumber() {
		return scoreNumber;
	}

	public int getPosition() {
		return position;
	}

	public String getValue() {
		return value;
	}
}
