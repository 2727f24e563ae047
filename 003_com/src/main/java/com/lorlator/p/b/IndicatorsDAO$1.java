/*
 * Maps each result row to a BasicCountDTO, with column 1 as the name and column 2 as the int
 * count, both read by position.
 */
package com.lorlator.p.b;

import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

class IndicatorsDAO$1
  implements RowMapper<IndicatorsDAO$BasicCountDTO>
{
  final IndicatorsDAO dao;

  IndicatorsDAO$1(IndicatorsDAO dao)
  {
    this.dao = dao;
  }

  @Override
  public final IndicatorsDAO$BasicCountDTO mapRow(ResultSet rs)
    throws SQLException
  {
    String name = rs.getString(1);
    // A SQL NULL in column 2 is read as 0 by getInt.
    int count = rs.getInt(2);
    return new IndicatorsDAO$BasicCountDTO(name, count);
  }
}
