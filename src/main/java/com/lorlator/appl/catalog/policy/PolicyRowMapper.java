/*
 * Builds a fully loaded EnrollmentPolicy from one row of the policy list. mapRow passes the row's
 * columns, by a running index, into the policy's setters. It then loads the policy's settings and
 * resolves its references over the connection held since construction, so each mapped row costs
 * further queries on that connection.
 */
package com.lorlator.appl.catalog.policy;

import com.lorlator.core.ContextManager;
import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowMapper;
import com.lorlator.session.user.UserContext;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;

/**
 * Turns a row of the policy list into a loaded enrollment policy: the policy code, then the
 * columns EnrollmentPolicy.load reads, in its order; its settings and references are read too.
 */
class PolicyRowMapper implements RowMapper<EnrollmentPolicy> {

	private final UserContext userContext;
	private final ContextManager context;
	private final Connection connection;

	PolicyRowMapper(UserContext userContext, ContextManager context, Connection connection) {
		this.userContext = userContext;
		this.context = context;
		this.connection = connection;
	}

	@Override
	public EnrollmentPolicy mapRow(ResultSet rs) throws SQLException {
		// The index must follow the select's column order exactly: the code is column 1 and the
		// owner id is column 26. Adding or moving a column shifts every later read.
		int i = 1;
		EnrollmentPolicy policy = new EnrollmentPolicy(rs.getString(i++), userContext);
		policy.initContext(context);
		policy.setName(rs.getString(i++));
		policy.setDescription(rs.getString(i++));
		policy.setActive(ResultSetReader.getBoolean(rs, i++));
		policy.setAliasName(rs.getString(i++));
		policy.setTargetCode(rs.getString(i++));
		policy.setCancelled(ResultSetReader.getBoolean(rs, i++));
		policy.setExpired(ResultSetReader.getBoolean(rs, i++));
		policy.setLocked(ResultSetReader.getBoolean(rs, i++));
		policy.setApproverCode(rs.getString(i++));
		policy.setSourceCode(rs.getString(i++));
		policy.setRequiresSignature(ResultSetReader.getBoolean(rs, i++));
		policy.setRequiresReview(ResultSetReader.getBoolean(rs, i++));
		policy.setRequiresApproval(ResultSetReader.getBoolean(rs, i++));
		policy.setRequiresWitness(ResultSetReader.getBoolean(rs, i++));
		// A null notes column becomes the empty string, and surrounding whitespace is trimmed, so
		// notes is never set to null here.
		policy.setNotes(StringUtils.defaultString(rs.getString(i++)).trim());
		policy.setVerifierCode(rs.getString(i++));
		policy.setFallbackCode(rs.getString(i++));
		policy.setCreatedByUid(rs.getString(i++));
		policy.setCreatedDate(rs.getTimestamp(i++));
		policy.setLastUpdatedByUid(rs.getString(i++));
		policy.setLastUpdatedDate(rs.getTimestamp(i++));
		policy.setUpdateMeaning(rs.getString(i++));
		policy.setUpdaterLegalName(rs.getString(i++));
		policy.setReviewerCode(rs.getString(i++));
		policy.setOwnerId(rs.getString(i++));
		// Runs only after every column is read, so the settings load and the reference resolution
		// see a policy with all of its fields set.
		EnrollmentPolicy.loadSettingsFor(policy, context, connection);
		policy.resolveReferences(connection);
		return policy;
	}
}
