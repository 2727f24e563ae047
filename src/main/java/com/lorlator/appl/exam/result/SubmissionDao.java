package com.lorlator.appl.exam.result;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The result of a submission (attempt): its score, the score there is, and a grade set by hand.
 */
public class SubmissionDao {

	private final double score;
	private final double maxScore;
	private final String gradeOverride;

	public SubmissionDao(double score, double maxScore, String gradeOverride) {
		this.score = score;
		this.maxScore = maxScore;
		this.gradeOverride = gradeOverride;
	}

	public static SubmissionDao load(Connection connection, String submissionKey) throws SQLException {
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT score, max_score, grade_override FROM assessment_attempts WHERE attempt_id = ?")) {
			ps.setString(1, submissionKey);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? new SubmissionDao(rs.getDouble(1), rs.getDouble(2), rs.getString(3))
						: new SubmissionDao(0.0, 0.0, null);
			}
		}
	}

	public double getScore() {
		return score;
	}

	public double getMaxScore() {
		return maxScore;
	}

	public String getGradeOverride() {
		return gradeOverride;
	}
}
