/*
 * Inserts one enrollment_audits row for each call to insert, on the connection and request given
 * at construction. Any SQLException passes to the caller.
 */
package com.lorlator.dao.appl.course;

import com.lorlator.appl.course.EnrollmentAudit;
import com.lorlator.core.RequestContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Writes the audit entries of signed enrollment changes (enrollment_audits), each under a new
 * code of the request.
 */
public class EnrollmentWriter {

	private final Connection connection;
	private final RequestContext request;

	public EnrollmentWriter(Connection connection, RequestContext request) {
		this.connection = connection;
		this.request = request;
	}

	public void insert(EnrollmentAudit audit) throws SQLException {
		try (PreparedStatement ps = connection.prepareStatement("INSERT INTO enrollment_audits"
				+ " (audit_id, user_id, enrollment_id, purpose, meaning, legal_name, audit_date) VALUES (?, ?, ?, ?, ?, ?, ?)")) {
			// A new id is drawn from the request's generator on every call, so inserting one audit
			// object twice writes two rows.
			ps.setString(1, request.getIdGenerator().nextId());
			ps.setString(2, audit.userId);
			ps.setString(3, audit.enrollmentId);
			ps.setString(4, audit.purpose);
			ps.setString(5, audit.meaning);
			ps.setString(6, audit.legalName);
			// The audit date comes from the JVM clock when the row is written, not from the audit
			// object.
			ps.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
			ps.executeUpdate();
		}
	}
}
