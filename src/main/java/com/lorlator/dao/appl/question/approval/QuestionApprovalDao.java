package com.lorlator.dao.appl.question.approval;

import com.lorlator.appl.esignature.ESignatureContext;
import com.lorlator.core.RequestContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The approval of questions: whether a question is approved, and the reviews written on it, each
 * with the signature it was made under.
 */
public class QuestionApprovalDao {

	private final Connection connection;
	private final RequestContext requestContext;

	public QuestionApprovalDao(final Connection connection, final RequestContext requestContext) {
		this.connection = connection;
		this.requestContext = requestContext;
	}

	/** Records the remarks of the given reviewer on the question. */
	public void recordReview(final String questionId, final String reviewerId, final String remarks, final ESignatureContext signature)
			throws SQLException {
		// A review is stored as a note with entry type "REVIEW", signed with the signature's user
		// and date.
		insertNote(connection, questionId, "REVIEW", reviewerId, remarks, signature);
	}

	/** Marks the question approved or rejected. */
	public void setApproved(final String questionId, final boolean approved, final ESignatureContext signature) throws SQLException {
		// The statement relies on a key over the question, so a later call overwrites approved,
		// updated_by and updated_on rather than adding a row.
		try (PreparedStatement statement = connection.prepareStatement(
				"INSERT INTO question_approvals (question_id, approved, updated_by, updated_on) VALUES (?, ?, ?, ?)"
						+ " ON DUPLICATE KEY UPDATE approved = VALUES(approved), updated_by = VALUES(updated_by), updated_on = VALUES(updated_on)")) {
			statement.setString(1, questionId);
			statement.setBoolean(2, approved);
			// If the signature names no user, the request's user is recorded instead.
			statement.setString(3, signature.getLastUpdatedByUid() != null ? signature.getLastUpdatedByUid() : requestContext.getUser().getId());
			statement.setTimestamp(4, signature.getLastUpdatedDate());
			statement.executeUpdate();
		}
	}

	/** Adds a note or review of the given type to the question. */
	public static void insertNote(final Connection connection, final String questionId, final String type, final String userId,
			final String text, final ESignatureContext signature) throws SQLException {
		try (PreparedStatement statement = connection.prepareStatement("INSERT INTO question_approval_notes"
				+ " (question_id, entry_type, user_id, note, signed_by, signed_on) VALUES (?, ?, ?, ?, ?, ?)")) {
			statement.setString(1, questionId);
			statement.setString(2, type);
			statement.setString(3, userId);
			statement.setString(4, text);
			// There is no fallback here: if the signature has no user, signed_by stays NULL.
			statement.setString(5, signature.getLastUpdatedByUid());
			// A missing date is written as a typed NULL.
			if (signature.getLastUpdatedDate() == null) {
				statement.setNull(6, Types.TIMESTAMP);
			} else {
				statement.setTimestamp(6, signature.getLastUpdatedDate());
			}
			statement.executeUpdate();
		}
	}
}
