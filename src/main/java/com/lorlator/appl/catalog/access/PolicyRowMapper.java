/*
 * Builds one EnrollmentPolicy for each row, reading the columns strictly by position from the
 * policy id in column 1. It then resolves the policy's references with the connection held since
 * construction, so each row this mapper handles uses that same connection.
 */
package com.lorlator.appl.catalog.access;

import com.lorlator.core.ContextManager;
import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowMapper;
import com.lorlator.session.user.UserContext;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;

/**
 * Turns a row of the policy list into an enrollment policy: the policy id, then the columns
 * EnrollmentPolicy.load reads, in its order; its recipient references are resolved too.
 */
class PolicyRowMapper implements RowMapper<EnrollmentPolicy> {

	private final UserContext cache;
	private final ContextManager context;
	private final Connection connection;

	PolicyRowMapper(UserContext cache, ContextManager context, Connection connection) {
		this.cache = cache;
		this.context = context;
		this.connection = connection;
	}

	@Override
	public EnrollmentPolicy mapRow(ResultSet rs) throws SQLException {
		// The order of the setter calls is the column order. The 25 values after the id run from
		// column 2 to column 26, so inserting or moving a column shifts every later read.
		int i = 1;
		EnrollmentPolicy policy = new EnrollmentPolicy(rs.getString(i++), cache);
		// The context is optional; with a null one, the policy is returned without attachContext
		// being called.
		if (context != null) {
			policy.attachContext(context);
		}
		policy.setName(rs.getString(i++));
		policy.setDescription(rs.getString(i++));
		policy.setEnabled(ResultSetReader.getBoolean(rs, i++));
		policy.setAuthorityRef(rs.getString(i++));
		policy.setReviewerRef(rs.getString(i++));
		policy.setMandatory(ResultSetReader.getBoolean(rs, i++));
		policy.setLocked(ResultSetReader.getBoolean(rs, i++));
		policy.setArchived(ResultSetReader.getBoolean(rs, i++));
		policy.setSignerRef(rs.getString(i++));
		policy.setApproverRef(rs.getString(i++));
		policy.setNotifyOnChangeFlag(ResultSetReader.getBoolean(rs, i++));
		policy.setAllowOverride(ResultSetReader.getBoolean(rs, i++));
		policy.setReadOnly(ResultSetReader.getBoolean(rs, i++));
		policy.setRequiresSignature(ResultSetReader.getBoolean(rs, i++));
		// defaultString turns a NULL comments column into an empty string before trim, so trim
		// can't throw and the comments are never null. For example, "  ok " becomes "ok".
		policy.setComments(StringUtils.defaultString(rs.getString(i++)).trim());
		policy.setCheckerRef(rs.getString(i++));
		policy.setWitnessRef(rs.getString(i++));
		policy.setCreatedByUid(rs.getString(i++));
		policy.setCreatedDate(rs.getTimestamp(i++));
		policy.setLastUpdatedByUid(rs.getString(i++));
		policy.setLastUpdatedDate(rs.getTimestamp(i++));
		policy.setUpdateMeaning(rs.getString(i++));
		policy.setUpdaterLegalName(rs.getString(i++));
		policy.setSupervisorRef(rs.getString(i++));
		policy.setOwnerRef(rs.getString(i++));
		// Called last, once every column has been read into the policy.
		policy.resolveReferences(connection);
		return policy;
	}
}
