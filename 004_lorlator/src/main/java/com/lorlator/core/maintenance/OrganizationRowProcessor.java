/*
 * Per-row handler for OrganizationSync that writes the path from column 1 into one
 * OrganizationRecord held for all rows and saves that record on the held connection.
 */
package com.lorlator.core.maintenance;

import com.lorlator.appl.organization.OrganizationRecord;
import com.lorlator.db.RowProcessor;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

class OrganizationRowProcessor implements RowProcessor {
	final OrganizationRecord organization;
	final Connection connection;
	final OrganizationSync owner;

	OrganizationRowProcessor(OrganizationSync organizationSync, OrganizationRecord datOrg,
			Connection connection) {
		this.owner = organizationSync;
		this.organization = datOrg;
		this.connection = connection;
	}
	@Override public void processRow(ResultSet rs) throws SQLException {
		String orgPath = rs.getString(1);
		// The same record object is reused, so each row overwrites the previous path and saves the
		// record again with the new one.
		this.organization.setPath(orgPath);
		this.organization.save(this.connection);
	}
}
