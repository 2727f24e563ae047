/*
 * Turns each result row into an OrgUserDateCreatedDTO from a string id in column 1 and a timestamp
 * in column 2, both read by position.
 */
package com.lorlator.p.b;

import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

class IndicatorsDAO$11
  implements RowMapper<IndicatorsDAO$OrgUserDateCreatedDTO>
{
  final IndicatorsDAO dao;

  IndicatorsDAO$11(IndicatorsDAO dao)
  {
    this.dao = dao;
  }

  @Override
  public final IndicatorsDAO$OrgUserDateCreatedDTO mapRow(ResultSet rs)
    throws SQLException
  {
    String orgId = rs.getString(1);
    // getTimestamp yields null for a SQL NULL, so the DTO can carry a null date.
    java.sql.Timestamp dateCreated = rs.getTimestamp(2);
    return new IndicatorsDAO$OrgUserDateCreatedDTO(orgId, dateCreated);
  }
}
