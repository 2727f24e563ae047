/*
 * Reads and upserts the one answer-display flag stored for each assessment. load builds a new
 * Answers from the row, or returns null when the assessment has no row. save writes the flag along
 * with who changed it and when, and updates the row in place when one already exists.
 */
package com.lorlator.dao.appl.assessment.exam;

import com.lorlator.appl.ar.assessment.Answers;
import com.lorlator.appl.esignature.SignatureContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Stores how the answers of an assessment are shown (table assessment_answer_settings).
 */
public class AnswersDao {

	private final Connection connection;

	public AnswersDao(Connection connection) {
		this.connection = connection;
	}

	/** The answer settings of the assessment; null where it has none. */
	public Answers load(String assessmentId) {
		try (PreparedStatement ps = connection.prepareStatement("SELECT show_entries FROM assessment_answer_settings WHERE test_id = ?")) {
			ps.setString(1, assessmentId);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				// Only the exam key and the entries flag are filled; the stored updater and time
				// are not read back. A NULL show_entries reads as false.
				Answers answers = new Answers();
				answers.setExamKey(assessmentId);
				answers.setEntries(rs.getBoolean(1));
				return answers;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * signature is used without a null check, so it must not be null; its date is written as
	 * given.
	 */
	public void save(Answers answers, SignatureContext signature) {
		try (PreparedStatement ps = connection.prepareStatement("INSERT INTO assessment_answer_settings (test_id, show_entries, updated_by, updated_at)"
				+ " VALUES (?, ?, ?, ?) ON DUPLICATE KEY UPDATE show_entries = VALUES(show_entries), updated_by = VALUES(updated_by),"
				+ " updated_at = VALUES(updated_at)")) {
			ps.setString(1, answers.getExamKey());
			ps.setBoolean(2, answers.getEntries());
			ps.setString(3, signature.getLastUpdatedByUid());
			ps.setTimestamp(4, signature.getLastUpdatedDate());
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
