/*
 * Maps a result row to a BasicCountDTO built from its first two columns.
 */
package com.lorlator.p.b;

import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

class IndicatorsDAO$1 implements RowMapper<IndicatorsDAO.BasicCountDTO> {
   final IndicatorsDAO dao;

   IndicatorsDAO$1(IndicatorsDAO dao) {
      this.dao = dao;
   }

   @Override
   public final IndicatorsDAO.BasicCountDTO mapRow(ResultSet resultSet) throws SQLException {
      // Columns are read by position, so the query must put the string first and the count second.
      String name = resultSet.getString(1);
      int count = resultSet.getInt(2);
      return new IndicatorsDAO.BasicCountDTO(name, count);
   }
}
