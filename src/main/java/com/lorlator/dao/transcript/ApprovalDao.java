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

/**
 * Reads the transcript records that wait for, or went through, an approval.
 */
public class ApprovalDao {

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
		return QueryRunner.queryList("ApprovalDao.findByStatus", connection, FIND_BY_STATUS,
			rs -> rs.getString(1),
			new StringParameter(organizationId), new StringParameter(termCode), new IntegerParameter(status.getCode()));
	}

	/** The user's transcript entries of the given courses, with their course titles. */
	public List<TranscriptItem> findTranscripts(ContextManager context, String userId, Set<String> courseIds) {
		List<TranscriptItem> items = new ArrayList<>();
		if (courseIds.isEmpty()) {
			return items;
		}
		String sql = "SELECT t.transcript_id, c.title, t.course_id, t.status, t.start_date, t.end_date, t.score, t.completion_status,"
				+ " t.expiry_date, t.completion_date FROM transcripts t LEFT JOIN courses c ON c.course_id = t.course_id"
				+ " WHERE t.user_id = ? AND t.course_id IN (" + String.join(", ", Collections.nCopies(courseIds.size(), "?")) + ")";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			int index = 1;
			ps.setString(index++, userId);
			for (String courseId : courseIds) {
				ps.setString(index++, courseId);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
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

	private static final String ENTRY_SELECT = "SELECT t.transcript_id, t.user_id, t.course_id, t.status, c.code, c.title, c.parent_id"
		+ " FROM transcripts t JOIN courses c ON c.course_id = t.course_id";

	/** The transcript entries of the module's course and, with its units, of the courses under it. */
	public List<com.lorlator.appl.transcript.TranscriptEntry3> findByModule(String moduleId, boolean withUnits) {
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
					com.lorlator.appl.transcript.Transcript record = new com.lorlator.appl.transcript.Transcript();
					record.setTranscriptId(rs.getString(1));
					record.setId(rs.getString(1));
					record.setKey(rs.getString(1));
					record.setUserId(rs.getString(2));
					record.setCourseId(rs.getString(3));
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
				record.setLanguageBundleId(rs.getString(7));
				return new com.lorlator.appl.transcript.TranscriptEntry3(record, transcriptId, null, null);
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
