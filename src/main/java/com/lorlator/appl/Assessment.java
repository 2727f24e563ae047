/*
 * Builds an assessment's title and type from its row in the tests table, found by test id; the
 * shared provider hands each lookup straight to that query on the caller's connection.
 */
package com.lorlator.appl;

import com.lorlator.appl.assessment.AssessmentType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * An assessment (exam) as the review pages show it: its title and its type.
 */
public class Assessment {

	/** Reads assessments from the tests table. */
	public static final AssessmentProvider DEFAULT_PERMISSIONS = new AssessmentProvider() {
		@Override
		public Assessment getAssessment(Connection connection, String key) {
			return load(connection, key);
		}
	};

	private final String key;
	private final String title;
	private final AssessmentType assessmentType;

	public Assessment(String key, String title, AssessmentType assessmentType) {
		this.key = key;
		this.title = title;
		this.assessmentType = assessmentType;
	}

	/**
	 * Reads only the first matching row: the title, plus the stored integer type mapped through
	 * AssessmentType.fromValue. No row gives null, and a database error is rethrown unchecked; the
	 * connection itself is left open for the caller.
	 */
	static Assessment load(Connection connection, String key) {
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT title, assessment_type FROM tests WHERE test_id = ?")) {
			ps.setString(1, key);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? new Assessment(key, rs.getString(1), AssessmentType.fromValue(rs.getInt(2))) : null;
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public String getKey() {
		return key;
	}

	public String getTitle() {
		return title;
	}

	public AssessmentType getAssessmentType() {
		return assessmentType;
	}
}
