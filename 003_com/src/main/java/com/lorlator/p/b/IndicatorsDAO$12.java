/*
 * Builds one RevenueEarnedDTO per result row from a timestamp in column 1 and a double price in
 * column 2, both read by position.
 */
package com.lorlator.p.b;

import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

class IndicatorsDAO$12
  implements RowMapper<IndicatorsDAO$RevenueEarnedDTO>
{
  final IndicatorsDAO dao;

  IndicatorsDAO$12(IndicatorsDAO dao)
  {
    this.dao = dao;
  }

  @Override
  public final IndicatorsDAO$RevenueEarnedDTO mapRow(ResultSet rs)
    throws SQLException
  {
    java.sql.Timestamp date = rs.getTimestamp(1);
    // getDouble returns 0.0 for a SQL NULL, so a missing price becomes zero instead of an error.
    double subscriptionPrice = rs.getDouble(2);
    return new IndicatorsDAO$RevenueEarnedDTO(date, subscriptionPrice);
  }
}
