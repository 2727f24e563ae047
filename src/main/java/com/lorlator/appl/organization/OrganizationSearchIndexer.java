package com.lorlator.appl.organization;

import java.sql.Connection;

/**
 * Writes an organization the manager saved: a new row for an organization being added, its
 * columns otherwise.
 */
public class OrganizationSearchIndexer {

	private final Connection connection;

	public OrganizationSearchIndexer(Connection connection) {
		this.connection = connection;
	}

	/**
	 * isNew picks whether save writes a new row or updates the existing row's columns.
	 */
	public void index(Organization2 organization, boolean isNew) {
		organization.save(connection, isNew);
	}
}
