package com.lorlator.dao.transcript;

import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.transcript.Enrollment2;
import com.lorlator.error.AppException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the enrollments (transcript records) of users in courses and sessions, over
 * the connection it is given.
 */
public class EnrollmentDao {

	/**
	 * This class never closes the connection; each method closes only the statements and result
	 * sets it opens.
	 */
	private final Connection connection;

	public EnrollmentDao(Connection connection) {
		this.connection = connection;
	}

	/**
	 * The columns are read by position in query, so their order here must match the indexes 1 to
	 * 14 used there.
	 */
	private static final String SELECT = "SELECT transcript_id, user_id, course_id, session_id, status, start_date, completion_date,"
			+ " expiry_date, score, credits, comments, master_code, primary_course_id, primary_course_type FROM transcripts";

	/** The enrollment of the given transcript id, null when there is none. */
	public Enrollment2 findByID(String id) throws SQLException {
		// Only the first row is returned if several rows share the id.
		List<Enrollment2> found = query(SELECT + " WHERE transcript_id = ?", id);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The enrollments in the sections of the given master course. */
	public List<Enrollment2> findByMasterKey(String masterKey) throws SQLException {
		return query(SELECT + " WHERE master_code = ? ORDER BY transcript_id", masterKey);
	}

	/** The enrollments of the given user by transcript id; an AppException where they can't be read. */
	public Map<String, Enrollment2> findEnrollments(String userId) {
		// LinkedHashMap keeps the query's transcript_id order; a repeated id keeps its first
		// position but the last row read.
		Map<String, Enrollment2> enrollments = new LinkedHashMap<String, Enrollment2>();
		try {
			for (Enrollment2 enrollment : query(SELECT + " WHERE user_id = ? ORDER BY transcript_id", userId)) {
				enrollments.put(enrollment.getTranscriptId(), enrollment);
			}
		} catch (SQLException e) {
			// The method declares no SQLException, so the failure leaves as an AppException
			// carrying only the driver's message.
			throw new AppException("The enrollments of " + userId + " can't be read: " + e.getMessage());
		}
		return enrollments;
	}

	/**
	 * Runs sql with one string placeholder and maps each row; statement and result set close even
	 * when mapping throws.
	 */
	private List<Enrollment2> query(String sql, String value) throws SQLException {
		List<Enrollment2> result = new ArrayList<Enrollment2>();
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			ps.setString(1, value);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Enrollment2 e = new Enrollment2();
					e.setTranscriptId(rs.getString(1));
					e.setUserId(rs.getString(2));
					e.setCourseId(rs.getString(3));
					e.setSessionId(rs.getString(4));
					// getInt and getFloat give 0 for SQL NULL, so a NULL status reaches fromCode
					// as 0 and NULL score or credits read as 0.
					e.setStatus(CourseStatus.fromCode(rs.getInt(5)));
					e.setStartDate(rs.getTimestamp(6));
					e.setCompletionDate(rs.getTimestamp(7));
					e.setExpiryDate(rs.getTimestamp(8));
					e.setScore(rs.getFloat(9));
					e.setCredits(rs.getFloat(10));
					e.setComments(rs.getString(11));
					e.setMasterCourseKey(rs.getString(12));
					e.setPrimaryCourseID(rs.getString(13));
					e.setPrimaryCourseType(rs.getString(14));
					result.add(e);
				}
			}
		}
		return result;
	}

	/** The user's training history by course id (all courses where courseIds is null): each transcript entry under its course's language bundle. */
	public Map<String, com.lorlator.appl.transcript.UserTrainingHistoryDescriptorData> loadByUser(String userId, java.util.Collection<String> courseIds) {
		Map<String, com.lorlator.appl.transcript.UserTrainingHistoryDescriptorData> history = new LinkedHashMap<String, com.lorlator.appl.transcript.UserTrainingHistoryDescriptorData>();
		StringBuilder sql = new StringBuilder("SELECT t.transcript_id, t.course_id, c.code, c.language_id, t.status, t.completion_date, t.end_date, t.expiry_date"
				+ " FROM transcripts t JOIN courses c ON c.course_id = t.course_id WHERE t.user_id = ?");
		if (courseIds != null) {
			// "IN ()" is not valid SQL, so an empty collection adds a condition no row meets;
			// three ids give " AND t.course_id IN (?, ?, ?)".
			sql.append(courseIds.isEmpty() ? " AND 1 = 0" : " AND t.course_id IN (" + String.join(", ", java.util.Collections.nCopies(courseIds.size(), "?")) + ")");
		}
		try (PreparedStatement ps = connection.prepareStatement(sql.append(" ORDER BY t.transcript_id").toString())) {
			// Placeholders are numbered from 1: the user id first, then the course ids in the
			// collection's iteration order, as they were appended.
			int i = 1;
			ps.setString(i++, userId);
			if (courseIds != null) {
				for (String courseId : courseIds) {
					ps.setString(i++, courseId);
				}
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					String courseId = rs.getString(2);
					com.lorlator.appl.transcript.UserTrainingHistoryDescriptorData data = history.get(courseId);
					// The first row of a course creates its entry; later rows of that course add
					// to it.
					if (data == null) {
						data = new com.lorlator.appl.transcript.UserTrainingHistoryDescriptorData(courseId);
						history.put(courseId, data);
					}
					String bundleId = rs.getString(4);
					// Entries are keyed by language bundle id, and rows come by transcript_id, so
					// the highest id of a course and bundle is the one kept.
					data.map.put(bundleId, new com.lorlator.appl.transcript.HistoryDescriptor(rs.getString(1), rs.getString(3), bundleId, bundleId,
							CourseStatus.fromCode(rs.getInt(5)), rs.getTimestamp(6), rs.getTimestamp(7), rs.getTimestamp(8)));
				}
			}
		} catch (SQLException e) {
			throw new AppException("The training history of " + userId + " can't be read: " + e.getMessage());
		}
		return history;
	}

	/**
	 * The query of the transcripts of the given users (of all users when userIds is null): of active users
	 * only when activeOnly, completed ones only when completedOnly, of the course when courseId is given,
	 * archived ones too when includeArchived, expired ones too when includeExpired. The values it takes
	 * are appended to params, in their order.
	 */
	public StringBuilder buildUserQuery(com.lorlator.core.ContextManager context, com.lorlator.hierarchy.DatabaseType type, boolean activeOnly,
			boolean completedOnly, List<String> userIds, String courseId, boolean includeArchived, List<Object> params, boolean includeExpired) {
		StringBuilder sql = new StringBuilder("SELECT t.transcript_id, t.user_id, t.course_id, t.session_id, t.status, t.start_date, t.completion_date,"
				+ " t.expiry_date, t.score, t.comments FROM transcripts t");
		if (activeOnly) {
			sql.append(" JOIN users u ON u.user_id = t.user_id AND ").append(com.lorlator.appl.user.UserAssignment.activeFilter("u"));
		}
		// "1 = 1" lets every later condition start with AND, whichever flags are set.
		sql.append(" WHERE 1 = 1");
		// Values go into params in placeholder order: user ids, then the course id, then the
		// cut-off time.
		if (userIds != null) {
			sql.append(" AND t.user_id IN ").append(com.lorlator.appl.user.UserAssignment.inList(userIds.size()));
			for (String userId : userIds) {
				params.add(new com.lorlator.jdbc.StringParam(userId));
			}
		}
		if (completedOnly) {
			sql.append(" AND t.completion_date IS NOT NULL");
		}
		if (courseId != null) {
			sql.append(" AND t.course_id = ?");
			params.add(new com.lorlator.jdbc.StringParam(courseId));
		}
		if (!includeArchived) {
			sql.append(" AND t.archived = 0");
		}
		if (!includeExpired) {
			// The cut-off is the time the query is built, not when it runs.
			sql.append(" AND (t.expiry_date IS NULL OR t.expiry_date > ?)");
			params.add(new com.lorlator.jdbc.TimestampParam(new java.sql.Timestamp(System.currentTimeMillis())));
		}
		return sql;
	}

	/** The learner's transcripts (not archived), oldest completion first, with the status that passes them: completed. */
	public List<TranscriptRecord> findTranscripts(String userId) {
		List<TranscriptRecord> transcripts = new ArrayList<TranscriptRecord>();
		try (PreparedStatement ps = connection.prepareStatement("SELECT course_id, status FROM transcripts"
				+ " WHERE user_id = ? AND archived = 0 ORDER BY completion_date")) {
			ps.setString(1, userId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// getObject keeps a NULL status as null, where getInt would give 0; the driver
					// must return the column as an Integer for the cast.
					transcripts.add(new TranscriptRecord(rs.getString(1), (Integer) rs.getObject(2), CourseStatus.COMPLETED.getCode()));
				}
			}
		} catch (SQLException e) {
			throw new AppException("The transcripts of " + userId + " can't be read: " + e.getMessage());
		}
		return transcripts;
	}
}
