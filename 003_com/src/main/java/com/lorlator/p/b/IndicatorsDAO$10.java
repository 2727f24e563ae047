/*
 * Maps each result row to a BasicCountDTO from a string in column 1 and an int in column 2, both
 * read by position.
 */
package com.lorlator.p.b;

import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

class IndicatorsDAO$10
  implements RowMapper<IndicatorsDAO$BasicCountDTO>
{
  final IndicatorsDAO dao;

  IndicatorsDAO$10(IndicatorsDAO dao)
  {
    this.dao = dao;
  }

  @Override
  public final IndicatorsDAO$BasicCountDTO mapRow(ResultSet rs)
    throws SQLException
  {
    String name = rs.getString(1);
    // getInt turns a SQL NULL into 0, so a missing value becomes zero.
    int productId = rs.getInt(2);
    return new IndicatorsDAO$BasicCountDTO(name, productId);
  }
}
