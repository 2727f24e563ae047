package com.lorlator.dao.appl.exam;

import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.course.EnrollmentStatus;
import com.lorlator.appl.exam.ExamEnrollment;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The enrollments of an exam's learners with their submissions.
 */
public final class ExamEnrollmentDao {

	/**
	 * The join matches attempts by user, so a user with several finished attempts appears once per
	 * attempt. A null section selects all sessions.
	 */
	private static final String LIST = "SELECT t.transcript_id, a.attempt_id, t.user_id, u.login_name, u.first_name,"
			+ " u.last_name, t.status, t.notes, t.grade FROM transcripts t JOIN users u ON u.user_id = t.user_id"
			+ " JOIN assessment_attempts a ON a.user_id = t.user_id AND a.assessment_id = ?"
			+ " WHERE (? IS NULL OR t.session_id = ?) AND a.finished IS NOT NULL ORDER BY u.last_name, u.first_name";

	private ExamEnrollmentDao() {
	}

	/**
	 * The enrollments with a finished submission of the exam, of the section where one is given; the
	 * status is the enrollment state of the transcript's course status. The enrollment mode the page
	 * passes does not narrow the list.
	 */
	public static List<ExamEnrollment> list(Connection connection, String examKey, String sectionKey, String mode) {
		final List<ExamEnrollment> enrollments = new ArrayList<ExamEnrollment>();
		try (PreparedStatement ps = connection.prepareStatement(LIST)) {
			ps.setString(1, examKey);
			// The section is bound twice because the query tests it in both the IS NULL and
			// equality checks.
			ps.setString(2, sectionKey);
			ps.setString(3, sectionKey);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					enrollments.add(new ExamEnrollment(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4),
							rs.getString(5), rs.getString(6), toEnrollmentStatus(CourseStatus.fromCode(rs.getInt(7))),
							rs.getString(8), rs.getString(9)));
				}
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		return enrollments;
	}

	private static EnrollmentStatus toEnrollmentStatus(CourseStatus status) {
		for (EnrollmentStatus state : EnrollmentStatus.values()) {
			// Statuses are matched by constant name. A course status with no same-named enrollment
			// status becomes IN_PROCESS.
			if (state.name().equals(status.name())) {
				return state;
			}
		}
		return EnrollmentStatus.IN_PROCESS;
	}
}
