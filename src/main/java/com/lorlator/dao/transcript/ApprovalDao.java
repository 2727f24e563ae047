package com.lorlator.dao.transcript;

import com.lorlator.A.jdbc.IntegerParameter;
import com.lorlator.A.jdbc.QueryRunner;
import com.lorlator.A.jdbc.StringParameter;
import com.lorlator.appl.cache2.AccessContext;
import com.lorlator.appl.course.CourseStatus;

import java.sql.Connection;
import java.util.List;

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
}
