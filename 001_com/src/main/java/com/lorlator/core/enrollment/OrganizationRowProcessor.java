/*
 * Writes each row's location id, taken from the first column, onto one organization and saves it.
 */
package com.lorlator.core.enrollment;

import com.lorlator.appl.organization.OrgDefinition;
import com.lorlator.hierarchy.RowCallback;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

class OrganizationRowProcessor implements RowCallback {
  final OrgDefinition organization;
  final Connection connection;
  final OrganizationTask owner;

  OrganizationRowProcessor(OrganizationTask owner, OrgDefinition organization, Connection connection) {
    this.owner = owner;
    this.organization = organization;
    this.connection = connection;
  }

  @Override
  public void processRow(ResultSet rs) throws SQLException {
    String locationId = rs.getString(1);
    // The same OrgDefinition is mutated and saved once per row, so after several rows the last
    // row's location id is what remains.
    organization.setLocationId(locationId);
    organization.save(connection);
  }
}
