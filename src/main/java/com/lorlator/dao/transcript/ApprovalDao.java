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
}
