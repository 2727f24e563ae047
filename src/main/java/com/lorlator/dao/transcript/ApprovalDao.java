package com.lorlator.dao.transcript;

import com.lorlator.A.jdbc.IntegerParameter;
import com.lorlator.A.jdbc.QueryRunner;
import com.lorlator.A.jdbc.StringParameter;
import com.lorlator.appl.cache2.AccessContext;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.transcript.TranscriptItem;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import com.google.common.base.Optional;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.CourseConfig;
import com.lorlator.appl.course.CourseModule2;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.appl.transcript.TranscriptOptions;
import com.lorlator.logging.Roster;

import java.sql.Timestamp;

/**
 * Reads the transcript records that wait for, or went through, an approval.
 */
public class ApprovalDao {

	/**
	 * Ordered by id, so the result is stable.
	 */
	private static final String FIND_BY_STATUS =
		"SELECT transcript_id FROM transcripts WHERE organization_id = ? AND term_code = ? AND status = ?"
		+ " ORDER BY transcript_id";

	private final Connection connection;
	private final AccessContext accessContext;

	public ApprovalDao(Connection connection) {
		this(connection, null);
	}

	public ApprovalDao(Connection connection, AccessContext accessContext) {
		this.connection = connection;
		this.accessContext = accessContext;
	}

	/** The ids of the transcript records of the organization and term that have the status. */
	public List<String> findByStatus(String organizationId, String termCode, CourseStatus status) {
		// The status is compared by its numeric code, as stored.
		return QueryRunner.queryList("ApprovalDao.findByStatus", connection, FIND_BY_STATUS,
			rs -> rs.getString(1),
			new StringParameter(organizationId), new StringParameter(termCode), new IntegerParameter(status.getCode()));
	}

	/** The user's transcript entries of the given courses, with their course titles. */
	public List<TranscriptItem> findTranscripts(ContextManager context, String userId, Set<String> courseIds) {
		List<TranscriptItem> items = new ArrayList<>();
		// An empty IN () list is not valid SQL, so no courses means no query.
		if (courseIds.isEmpty()) {
			return items;
		}
		// The left join keeps a transcript whose course row is gone; its title is then null.
		String sql = "SELECT t.transcript_id, c.title, t.course_id, t.status, t.start_date, t.end_date, t.score, t.completion_status,"
				+ " t.expiry_date, t.completion_date FROM transcripts t LEFT JOIN courses c ON c.course_id = t.course_id"
				+ " WHERE t.user_id = ? AND t.course_id IN (" + String.join(", ", Collections.nCopies(courseIds.size(), "?")) + ")";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			// The user id binds first, then the course ids in the set's iteration order, matching
			// the placeholders.
			int index = 1;
			ps.setString(index++, userId);
			for (String courseId : courseIds) {
				ps.setString(index++, courseId);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// getInt and getFloat give 0 for SQL NULL, so the null checks keep a missing
					// status or score apart from a zero.
					Integer status = rs.getObject(4) == null ? null : rs.getInt(4);
					Float score = rs.getObject(7) == null ? null : rs.getFloat(7);
					items.add(new TranscriptItem(rs.getString(1), rs.getString(2), rs.getString(3), status, rs.getTimestamp(5),
							rs.getTimestamp(6), score, rs.getString(8), rs.getTimestamp(9), rs.getTimestamp(10)));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return items;
	}

	/**
	 * The inner join leaves out transcripts that have no course row.
	 */
	private static final String ENTRY_SELECT = "SELECT t.transcript_id, t.user_id, t.course_id, t.status, c.code, c.title, c.parent_id"
		+ " FROM transcripts t JOIN courses c ON c.course_id = t.course_id";

	/** The transcript entries of the module's course and, with its units, of the courses under it. */
	public List<com.lorlator.appl.transcript.TranscriptEntry3> findByModule(String moduleId, boolean withUnits) {
		// With units, courses whose parent is the module are added, one level down only.
		return withUnits
			? findEntries(ENTRY_SELECT + " WHERE c.course_id = ? OR c.parent_id = ? ORDER BY t.transcript_id", moduleId, moduleId)
			: findEntries(ENTRY_SELECT + " WHERE c.course_id = ? ORDER BY t.transcript_id", moduleId);
	}

	/** The user's transcript entries of the course, of the given offering (session) where one is given. */
	public List<com.lorlator.appl.transcript.TranscriptEntry3> findForUser(String courseId, String offeringId, String userId) {
		return offeringId == null
			? findEntries(ENTRY_SELECT + " WHERE t.course_id = ? AND t.user_id = ? ORDER BY t.transcript_id", courseId, userId)
			: findEntries(ENTRY_SELECT + " WHERE t.course_id = ? AND t.user_id = ? AND t.session_id = ? ORDER BY t.transcript_id",
				courseId, userId, offeringId);
	}

	/** The transcript entries of the courses under the same module as the entry's course, the entry's user's only where asked. */
	public List<com.lorlator.appl.transcript.TranscriptEntry3> findRelated(com.lorlator.appl.transcript.TranscriptEntry3 entry, boolean sameUser) {
		// Includes the entry's own course. Where that course's parent is null, the = comparison
		// matches nothing, so the result is empty.
		String sql = ENTRY_SELECT + " WHERE c.parent_id = (SELECT parent_id FROM courses WHERE course_id = ?)";
		return sameUser
			? findEntries(sql + " AND t.user_id = ? ORDER BY t.transcript_id", entry.getCourseId(), entry.getUserId())
			: findEntries(sql + " ORDER BY t.transcript_id", entry.getCourseId());
	}

	private List<com.lorlator.appl.transcript.TranscriptEntry3> findEntries(String sql, String... values) {
		List<com.lorlator.appl.transcript.TranscriptEntry3> entries = new ArrayList<>();
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				ps.setString(i + 1, values[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// One id fills the transcript id, the id and the key alike.
					com.lorlator.appl.transcript.Transcript record = new com.lorlator.appl.transcript.Transcript();
					record.setTranscriptId(rs.getString(1));
					record.setId(rs.getString(1));
					record.setKey(rs.getString(1));
					record.setUserId(rs.getString(2));
					record.setCourseId(rs.getString(3));
					// The same status also serves as the completion status.
					CourseStatus status = CourseStatus.fromCode(rs.getInt(4));
					record.setStatus(status);
					record.setCompletionStatus(status);
					record.setCode(rs.getString(5));
					record.setTitle(rs.getString(6));
					record.setModuleId(rs.getString(7));
					entries.add(new com.lorlator.appl.transcript.TranscriptEntry3(record, rs.getString(1), null, null));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return entries;
	}

	/** The transcript entry of the id, its bundle id the language of its course; null where there is none. */
	public com.lorlator.appl.transcript.TranscriptEntry3 findTranscriptEntry(String transcriptId) {
		try (PreparedStatement ps = connection.prepareStatement("SELECT t.user_id, t.course_id, t.status, c.code, c.title, c.parent_id, c.language_id"
				+ " FROM transcripts t JOIN courses c ON c.course_id = t.course_id WHERE t.transcript_id = ?")) {
			ps.setString(1, transcriptId);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				com.lorlator.appl.transcript.Transcript record = new com.lorlator.appl.transcript.Transcript();
				record.setTranscriptId(transcriptId);
				record.setId(transcriptId);
				record.setKey(transcriptId);
				record.setUserId(rs.getString(1));
				record.setCourseId(rs.getString(2));
				CourseStatus status = CourseStatus.fromCode(rs.getInt(3));
				record.setStatus(status);
				record.setCompletionStatus(status);
				record.setCode(rs.getString(4));
				record.setTitle(rs.getString(5));
				record.setModuleId(rs.getString(6));
				// Only this lookup sets the language bundle id, taken from the course's language.
				record.setLanguageBundleId(rs.getString(7));
				return new com.lorlator.appl.transcript.TranscriptEntry3(record, transcriptId, null, null);
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The transcript entry of the id, where there is one. */
	public Optional<com.lorlator.appl.transcript.TranscriptEntry3> findTranscript(String transcriptId) {
		// A null id gives absent without a query.
		return transcriptId == null ? Optional.<com.lorlator.appl.transcript.TranscriptEntry3>absent() : Optional.fromNullable(findTranscriptEntry(transcriptId));
	}

	/** The transcript entry of the id where it is the user's; null else. */
	public com.lorlator.appl.transcript.TranscriptEntry3 findUserTranscript(String transcriptId, String userId) {
		com.lorlator.appl.transcript.TranscriptEntry3 entry = findTranscriptEntry(transcriptId);
		// A null user id never matches.
		return entry != null && userId != null && userId.equals(entry.getUserId()) ? entry : null;
	}

	/** The id of the user's transcript of the course (in the session, where one is given); null where there is none. */
	public String findTranscriptId(String userId, String courseId, String sessionId, String key, String status) {
		// Only unarchived transcripts count. Newest start date comes first, so the first row is
		// the latest.
		String sql = "SELECT transcript_id FROM transcripts WHERE user_id = ? AND course_id = ? AND archived = FALSE"
				+ (sessionId != null ? " AND session_id = ?" : "") + (key != null ? " AND registration_id = ?" : "") + (status != null ? " AND status = ?" : "")
				+ " ORDER BY start_date DESC";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			// The binding order must follow the order in which the optional filters were appended.
			int i = 1;
			ps.setString(i++, userId);
			ps.setString(i++, courseId);
			if (sessionId != null) {
				ps.setString(i++, sessionId);
			}
			if (key != null) {
				ps.setString(i++, key);
			}
			if (status != null) {
				// The status arrives as a CourseStatus name and is stored as its code; an unknown
				// name makes valueOf throw.
				ps.setInt(i++, CourseStatus.valueOf(status).getCode());
			}
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Whether the learner has done anything in the transcript: a score, a completion or an attempt recorded. */
	public boolean hasActivity(String transcriptId) {
		// A score or completion date on the transcript, or any recorded attempt, yields a row.
		try (PreparedStatement ps = connection.prepareStatement("SELECT 1 FROM transcripts WHERE transcript_id = ? AND (score IS NOT NULL OR completion_date IS NOT NULL)"
				+ " UNION SELECT 1 FROM transcript_attempt_history WHERE transcript_id = ?")) {
			ps.setString(1, transcriptId);
			ps.setString(2, transcriptId);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Gives the enrollment's transcript the status, signed by the actor, and logs it. */
	public void recordStatus(CourseModule2 enrollment, CourseStatus status, String actorName, Roster roster, SignatureContext signature) {
		try (PreparedStatement ps = connection.prepareStatement("UPDATE transcripts SET status = ?, last_updated_by = ?, signature_date = ? WHERE transcript_id = ?")) {
			ps.setInt(1, status.getCode());
			ps.setString(2, actorName);
			// A null signature leaves the signature date null.
			ps.setTimestamp(3, signature == null ? null : signature.getLastUpdatedDate());
			ps.setString(4, enrollment.getTranscriptId());
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		// The enrollment changes in memory only after the update succeeds; a failure throws before
		// this line.
		enrollment.setStatus(status);
		roster.logUpdate(connection, null, enrollment.getTranscriptId(), status.name());
	}

	/** Writes what the approval changed on the entry: its note and dates; an approved entry no longer waits. */
	public void updateApproval(com.lorlator.appl.transcript.TranscriptEntry3 entry, Roster roster, CourseConfig.ActorContext actor, TranscriptOptions options) {
		try (PreparedStatement ps = connection.prepareStatement("UPDATE transcripts SET notes = ?, end_date = COALESCE(?, end_date), last_updated_by = ?,"
				+ " status = CASE WHEN ? THEN status ELSE ? END WHERE transcript_id = ?")) {
			ps.setString(1, entry.getApprovalNote());
			// The required date wins over the due date. Where both are null, COALESCE keeps the
			// stored end date.
			ps.setTimestamp(2, entry.getRequiredDate() != null ? entry.getRequiredDate() : entry.getDueDate());
			ps.setString(3, actor.getActorName());
			ps.setBoolean(4, entry.isPending());
			ps.setInt(5, CourseStatus.NOT_STARTED.getCode());
			ps.setString(6, entry.getId());
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		roster.logUpdate(connection, null, entry.getId(), "approval");
	}

	/** Puts the transcript on the waitlist of the session (the mode tells the kind of session) and logs it. */
	public void recordWaitlist(Roster roster, String transcriptId, String sessionId, Module mode) {
		try (PreparedStatement ps = connection.prepareStatement("UPDATE transcripts SET status = ?, session_id = ? WHERE transcript_id = ?")) {
			ps.setInt(1, CourseStatus.WAITLISTED.getCode());
			ps.setString(2, sessionId);
			ps.setString(3, transcriptId);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		// The log text is the status name followed by the mode.
		roster.logUpdate(connection, null, transcriptId, CourseStatus.WAITLISTED.name() + " " + mode);
	}

	/**
	 * Whether the user (by login name) has a transcript of the course in its session of the given code; completed
	 * and shared transcripts count only where asked.
	 */
	public boolean hasApproval(String login, String courseId, String sessionCode, boolean countFinished) {
		// Inner joins: a transcript matches only with a user row and a session row.
		String sql = "SELECT 1 FROM transcripts t JOIN users u ON u.user_id = t.user_id JOIN course_sessions s ON s.session_id = t.session_id"
				+ " WHERE u.login_name = ? AND t.course_id = ? AND s.code = ?" + (countFinished ? "" : " AND t.status NOT IN (?, ?)");
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			ps.setString(1, login);
			ps.setString(2, courseId);
			ps.setString(3, sessionCode);
			// Placeholders 4 and 5 exist only when finished transcripts are excluded.
			if (!countFinished) {
				ps.setInt(4, CourseStatus.COMPLETED.getCode());
				ps.setInt(5, CourseStatus.SHARED.getCode());
			}
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
