package com.lorlator.api.enrollment.units;

import com.lorlator.appl.user.User;
import com.lorlator.dao.appl.catalog.CatalogQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Tells for a user which kind of unit a course is (refresh, optional or required, as the catalog files it) and
 * which units the user is enrolled in.
 */
public class UnitEligibilityChecker {

	/**
	 * The inner join leaves out enrollments whose course row is missing. Rows come in transcript
	 * id order.
	 */
	private static final String ENROLLMENTS_SQL = "SELECT t.transcript_id, c.course_id, c.code FROM transcripts t"
		+ " JOIN courses c ON c.course_id = t.course_id WHERE t.user_id = ? ORDER BY t.transcript_id";

	private final User user;

	public UnitEligibilityChecker(User user) {
		this.user = user;
	}

	public boolean isRefreshUnit(CatalogQuery catalog, String courseId) {
		// Types are compared ignoring case. A null or unknown type matches none of the three
		// checks, so a course can be none of them.
		return "REFRESH".equalsIgnoreCase(catalog.findUnitType(courseId));
	}

	public boolean isOptionalUnit(CatalogQuery catalog, String courseId) {
		return "OPTIONAL".equalsIgnoreCase(catalog.findUnitType(courseId));
	}

	public boolean isRequiredUnit(CatalogQuery catalog, String courseId) {
		return "REQUIRED".equalsIgnoreCase(catalog.findUnitType(courseId));
	}

	/** The user's enrollments, each with the course it is for. */
	public List<EnrollmentRecord> getEnrollments(Connection connection, String userId) {
		List<EnrollmentRecord> records = new ArrayList<>();
		try (PreparedStatement ps = connection.prepareStatement(ENROLLMENTS_SQL)) {
			ps.setString(1, userId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					records.add(new EnrollmentRecord(rs.getString(1), new EnrollmentRecord.Activity(rs.getString(2), rs.getString(3))));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return records;
	}
}
