/*
 * Reads course and session facts with plain JDBC on the transaction context's connection and
 * shapes them into the REST DTOs. getSessionDto builds the session view from the shared
 * readSessions query, adding the class meetings and the overlapping enrolled sessions only when
 * the caller asks. enrollInSession moves an entry to a session and then rebuilds it through
 * getTrainingRecordInfo. SQL failures become IllegalStateException messages that name the course,
 * session or entry involved.
 */
package com.lorlator.api.rest.course.service;

import com.lorlator.api.rest.course.dto.CourseCoreInfo;
import com.lorlator.api.rest.course.dto.SessionDto;
import com.lorlator.api.rest.course.dto.TrainingRecordInfo;
import com.lorlator.api.rest.course.dto.SessionDto.ClassTime;
import com.lorlator.api.rest.course.dto.SessionDto.EnrollmentAvailability;
import com.lorlator.api.rest.coursesession.dto.CourseSession;
import com.lorlator.appl.Course;
import com.lorlator.appl.CourseFilter;
import com.lorlator.appl.assignment.AssignmentRef;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.transaction.TransactionContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * What the course REST endpoints answer about courses and their sessions.
 */
public final class CoursesService {

	/**
	 * The column order fixes the argument order of the CourseSession constructor in readSessions;
	 * s is the session and c its course.
	 */
	private static final String SESSION_COLUMNS = "s.session_id, s.course_id, s.code, s.name, c.title, s.start_date, s.location, s.time_zone, s.language_id";

	private CoursesService() {
	}

	/** The course as a training record lists it: its id, title, image (courses.logo) and learning type. */
	public static CourseCoreInfo getCourseCoreInfo(TransactionContext context, Course course) {
		try (PreparedStatement statement = context.getConnection().prepareStatement("SELECT logo, learning_type FROM courses WHERE course_id = ?")) {
			statement.setString(1, course.getId());
			try (ResultSet rs = statement.executeQuery()) {
				String logo = null;
				String learningType = null;
				// A course without a row keeps a null image and learning type instead of failing.
				if (rs.next()) {
					logo = rs.getString(1);
					learningType = rs.getString(2);
				}
				return new CourseCoreInfo(course.getId(), course.getTitle(), logo, learningType);
			}
		} catch (SQLException e) {
			throw new IllegalStateException("The course " + course.getId() + " can't be read: " + e.getMessage(), e);
		}
	}

	/**
	 * The session of the course with the parts asked for: always its details; its class meetings for
	 * CLASS_SCHEDULE; for ENROLLMENT_AVAILABILITY the sessions the current learner is enrolled in whose
	 * dates overlap it.
	 */
	public static SessionDto getSessionDto(TransactionContext context, String sessionId, CourseFilter session, Course course, List<CourseAction2> actions) {
		Connection connection = context.getConnection();
		try {
			// The session is matched on both course and id, so the id of another course's session
			// finds no details.
			List<CourseSession> details = readSessions(connection, " WHERE s.course_id = ? AND s.session_id = ?", course.getId(), sessionId);
			// Parts not asked for stay null, and SessionDto leaves them out of the JSON.
			List<ClassTime> classSchedule = actions.contains(CourseAction2.CLASS_SCHEDULE) ? readClasses(connection, course.getId(), sessionId) : null;
			EnrollmentAvailability availability = null;
			if (actions.contains(CourseAction2.ENROLLMENT_AVAILABILITY)) {
				// o is the requested session, and the join on t keeps only sessions the current
				// learner has a transcript for. The requested session itself is excluded. A
				// session overlaps when it starts no later than o ends and ends no earlier than o
				// starts, with a missing end date counting as the start date. For example, if o
				// runs from the 10th to the 12th, a session on the 12th alone overlaps. Parameters
				// bind in order: course, session, user.
				availability = new EnrollmentAvailability(readSessions(connection,
						" JOIN course_sessions o ON o.course_id = ? AND o.session_id = ?"
						+ " JOIN transcripts t ON t.course_id = s.course_id AND t.session_id = s.session_id AND t.user_id = ?"
						+ " WHERE NOT (s.course_id = o.course_id AND s.session_id = o.session_id)"
						+ " AND s.start_date <= COALESCE(o.end_date, o.start_date) AND COALESCE(s.end_date, s.start_date) >= o.start_date",
						course.getId(), sessionId, context.assignmentId().orNull()));
			}
			// When no session matches, details is null rather than an error.
			return new SessionDto(details.isEmpty() ? null : details.get(0), classSchedule, availability);
		} catch (SQLException e) {
			throw new IllegalStateException("The session " + sessionId + " can't be read: " + e.getMessage(), e);
		}
	}

	/**
	 * condition follows the join and must hold one placeholder for each element of params, bound
	 * in order; rows come by start date, then code.
	 */
	private static List<CourseSession> readSessions(Connection connection, String condition, String... params) throws SQLException {
		List<CourseSession> sessions = new ArrayList<>();
		try (PreparedStatement statement = connection.prepareStatement("SELECT " + SESSION_COLUMNS
				+ " FROM course_sessions s JOIN courses c ON c.course_id = s.course_id" + condition + " ORDER BY s.start_date, s.code")) {
			// JDBC parameter indexes start at 1.
			for (int i = 0; i < params.length; i++) {
				statement.setString(i + 1, params[i]);
			}
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					sessions.add(new CourseSession(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5),
							rs.getTimestamp(6), rs.getString(7), rs.getString(8), rs.getString(9)));
				}
			}
		}
		return sessions;
	}

	private static List<ClassTime> readClasses(Connection connection, String courseId, String sessionId) throws SQLException {
		List<ClassTime> classes = new ArrayList<>();
		// A session's class meetings, earliest first; a session without meetings gives an empty
		// list.
		try (PreparedStatement statement = connection.prepareStatement(
				"SELECT start_date, end_date, location FROM course_session_classes WHERE course_id = ? AND session_id = ? ORDER BY start_date")) {
			statement.setString(1, courseId);
			statement.setString(2, sessionId);
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					classes.add(new ClassTime(rs.getTimestamp(1), rs.getTimestamp(2), rs.getString(3)));
				}
			}
		}
		return classes;
	}

	/**
	 * The learner's transcript entry of the course as a training record: its ids and status, its
	 * dates, and the due date of its assignment where it has one.
	 */
	public static TrainingRecordInfo getTrainingRecordInfo(TransactionContext context, com.lorlator.appl.transcript.TranscriptEntry3 entry, Course course,
			AssignmentRef assignment, com.lorlator.util.Pair<Boolean, com.lorlator.appl.policy.RegradeParams> status, com.lorlator.appl.user.User user, boolean changeSession) {
		CourseStatus courseStatus = entry.getCourseType();
		// enrolledOrPending is true for not started, in process, or any status whose value is
		// "pending". enrollmentDate and startDate both take the entry's start time. Without an
		// assignment, the due date is null and strictDeadline is false.
		return TrainingRecordInfo.builder()
				.recordId(entry.getTranscriptId())
				.courseId(course.getId())
				.sessionId(entry.getRecord().getOfferingCode())
				.status(courseStatus)
				.enrolledOrPending(courseStatus == CourseStatus.NOT_STARTED || courseStatus == CourseStatus.IN_PROCESS || "pending".equals(courseStatus.getValue()))
				.enrollmentDate(entry.getStartTime())
				.dueDate(assignment == null ? null : assignment.getDueDate())
				.strictDeadline(assignment != null && assignment.isStrictDeadline())
				.startDate(entry.getStartTime())
				.endDate(entry.getEndTime())
				.build();
	}

	/**
	 * Moves the learner's entry (enrollmentId) into the session of the course, waiting for an
	 * approval where approval is set; the entry as a training record then.
	 */
	public static TrainingRecordInfo enrollInSession(TransactionContext context, Course course, String sessionId,
			com.lorlator.api.rest.course.dto.EnrollRequestBody body, boolean approval, String enrollmentId) {
		Connection connection = context.getConnection();
		// The current assignment id serves as the learner's user id, both to move the entry and to
		// look up its assignment.
		String userId = context.assignmentId().orNull();
		try {
			// With approval the entry waits as pending approval; otherwise it becomes enrolled and
			// not started.
			com.lorlator.transcript.course.EnrollmentProcessor.moveToSession(connection, enrollmentId, userId, sessionId,
					approval ? CourseStatus.PENDING_APPROVAL : CourseStatus.NOT_STARTED);
		} catch (SQLException e) {
			throw new IllegalStateException("The entry " + enrollmentId + " can't be moved: " + e.getMessage(), e);
		}
		// The entry and its assignment are read again after the move, so the answer shows the new
		// session and status; changeSession is reported as false.
		return getTrainingRecordInfo(context, new com.lorlator.dao.course.TranscriptDao2(connection).findTranscript(enrollmentId), course,
				new com.lorlator.dao.appl.assignment.AssignmentDao(connection).findAssignment(userId, enrollmentId),
				com.lorlator.appl.transcript.CourseStatusLoader.loadStatus(connection, course.getId(), com.lorlator.core.ContextManager.getContextManager()),
				context.assignment().orNull(), false);
	}
}
