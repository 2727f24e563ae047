/*
 * Row callback that turns each result row into an organization with the supplied mapper and stores
 * it in the caller's map under its key.
 */
package com.lorlator.appl.organization;

import com.lorlator.db.RowMapper;
import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

class OrgRowCollector implements RowProcessor
{
  final AccessibleIdCollector owner;
  final RowMapper mapper;
  final Map rows;

  OrgRowCollector(final AccessibleIdCollector owner, final RowMapper mapper, final Map rows)
  {
    this.owner = owner;
    this.mapper = mapper;
    this.rows = rows;
  }

  @Override
  public void processRow(final ResultSet rs)
    throws SQLException
  {
    Organization3 org = (Organization3)mapper.mapRow(rs);
    // Rows that share a key overwrite each other, so the map keeps the last one read.
    rows.put(org.getKey(), org);
  }
}
