/*
 * Maps a result row to a BasicCountDTO, taking column 1 as a string and column 2 as an int.
 */
package com.lorlator.p.b;

import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

class IndicatorsDAO$10 implements RowMapper<IndicatorsDAO.BasicCountDTO> {
   final IndicatorsDAO dao;

   IndicatorsDAO$10(IndicatorsDAO dao) {
      this.dao = dao;
   }

   @Override
   public final IndicatorsDAO.BasicCountDTO mapRow(ResultSet resultSet) throws SQLException {
      // A SQL NULL count reads as 0 here.
      return new IndicatorsDAO.BasicCountDTO(resultSet.getString(1), resultSet.getInt(2));
   }
}
