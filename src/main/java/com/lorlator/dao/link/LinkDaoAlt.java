/*
 * Stores an appraisal section's answers as one row for each entry of the response map, keyed by
 * question id and holding the response id. An update deletes the rows of the same appraisal and
 * page key, then inserts the entry's answers again.
 */
package com.lorlator.dao.link;

import com.lorlator.appl.appraisal.LinkEntry;
import com.lorlator.core.RequestContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

/**
 * Stores the saved answers of an appraisal section: one row a question, holding the id of the
 * response chosen.
 */
public class LinkDaoAlt {

	private static final String INSERT =
			"INSERT INTO appraisal_section_answers (appraisal_id, page_key, question_id, response_id) VALUES (?, ?, ?, ?)";
	private static final String DELETE =
			"DELETE FROM appraisal_section_answers WHERE appraisal_id = ? AND page_key = ?";

	private final Connection connection;
	private final RequestContext requestContext;

	public LinkDaoAlt(Connection connection, RequestContext requestContext) {
		this.connection = connection;
		this.requestContext = requestContext;
	}

	/**
	 * One prepared statement is reused, adding a batched row for each question; an empty response
	 * map sends an empty batch.
	 */
	public void insert(LinkEntry entry) {
		try (PreparedStatement statement = connection.prepareStatement(INSERT)) {
			for (Map.Entry<String, String> answer : entry.getResponseMap().entrySet()) {
				statement.setString(1, LinkEntry.idOf(entry));
				statement.setString(2, LinkEntry.keyOf(entry));
				statement.setString(3, answer.getKey());
				statement.setString(4, answer.getValue());
				statement.addBatch();
			}
			// All rows go to the database in a single batch, and any SQLException is rethrown
			// unchecked.
			statement.executeBatch();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/** Replaces the saved answers of the entry's appraisal and section with the entry's. */
	public void update(LinkEntry entry) {
		try (PreparedStatement statement = connection.prepareStatement(DELETE)) {
			statement.setString(1, LinkEntry.idOf(entry));
			statement.setString(2, LinkEntry.keyOf(entry));
			statement.executeUpdate();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		// Insert runs only after the delete has finished, so once both succeed the stored rows are
		// exactly the entry's current answers, with no earlier rows left beside them.
		insert(entry);
	}
}
