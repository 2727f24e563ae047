package com.lorlator.dao.appl.records;

import com.lorlator.appl.ap.assessment.PageSection;
import com.lorlator.util.EKPDate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * The pool sections of an exam.
 */
public final class SectionInserter {

	private SectionInserter() {
	}

	/** The sections of the exam expired by the given time (now when none is given). */
	public static List<PageSection> findExpired(Connection connection, String examId, Timestamp end) {
		final List<PageSection> sections = new ArrayList<PageSection>();
		try (PreparedStatement ps = connection.prepareStatement("SELECT section_key, pool_type, expires FROM test_sections"
				+ " WHERE test_id = ? AND expires <= ? ORDER BY expires, section_key")) {
			ps.setString(1, examId);
			// A null end means the current time.
			ps.setTimestamp(2, end != null ? end : EKPDate.now());
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					sections.add(new PageSection(rs.getString(1), rs.getInt(2), rs.getTimestamp(3)));
				}
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		return sections;
	}

	/**
	 * The score of a question (item and group number) graded again by the exam as it is now: the
	 * question's points where the score counted any, else none; the score as it was where the
	 * exam has no such question.
	 */
	public static float recalculate(Connection connection, String examKey, int itemNumber, int groupNumber,
			float originalScore) throws SQLException {
		// Only the item number is matched. Any positive score becomes the question's full weight.
		// For example, 0.5 with weight 3 gives 3, and 0 stays 0.
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT weight FROM test_questions WHERE test_id = ? AND question_no = ?")) {
			ps.setString(1, examKey);
			ps.setInt(2, itemNumber);
			try (ResultSet rs = ps.executeQuery()) {
				// If the exam has no question of that number, the old score stands.
				if (!rs.next()) {
					return originalScore;
				}
				return originalScore > 0.0F ? rs.getFloat(1) : 0.0F;
			}
		}
	}
}
