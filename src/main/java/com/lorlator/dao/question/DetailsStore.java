/*
 * Loads the details of a list of questions in one query. It builds an IN list with one placeholder
 * per id and turns each result row into a pair of question id and contact info through
 * KeyedRecordRowMapper.
 */
package com.lorlator.dao.question;

import com.lorlator.appl.attributes.ContactInfo;
import com.lorlator.util.Pair;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The details kept for questions (table question_details): four lines of text a question.
 */
public class DetailsStore {

	private final Connection connection;

	public DetailsStore(final Connection connection) {
		this.connection = connection;
	}

	/** The details of the questions given, each paired with its question id. */
	public List<Pair<String, ContactInfo>> load(final List<String> questionIds) {
		// Returns early because an empty IN list would not be valid SQL.
		if (questionIds.isEmpty()) {
			return new ArrayList<>();
		}
		// For three ids the clause reads IN (?, ?, ?); the ids themselves are bound below, never
		// joined into the text.
		final String sql = "SELECT name, school, email, feedback, question_id FROM question_details WHERE question_id IN ("
				+ String.join(", ", Collections.nCopies(questionIds.size(), "?")) + ")";
		final List<Pair<String, ContactInfo>> details = new ArrayList<>();
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			for (int i = 0; i < questionIds.size(); i++) {
				ps.setString(i + 1, questionIds.get(i));
			}
			try (ResultSet rs = ps.executeQuery()) {
				final KeyedRecordRowMapper mapper = new KeyedRecordRowMapper();
				// Rows come in the database's order, not the order of questionIds, and ids with no
				// stored details are simply absent.
				while (rs.next()) {
					details.add(mapper.mapRow(rs));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return details;
	}
}
