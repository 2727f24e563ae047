/*
 * Maps a row to a RevenueEarnedDTO, with column 1 as a Timestamp and column 2 as a double.
 */
package com.lorlator.p.b;

import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

class IndicatorsDAO$12 implements RowMapper<IndicatorsDAO.RevenueEarnedDTO> {
   final IndicatorsDAO dao;

   IndicatorsDAO$12(IndicatorsDAO dao) {
      this.dao = dao;
   }

   @Override
   public final IndicatorsDAO.RevenueEarnedDTO mapRow(ResultSet resultSet) throws SQLException {
      Timestamp date = resultSet.getTimestamp(1);
      // getDouble turns a SQL NULL into 0.0, so missing revenue reads as zero.
      double revenue = resultSet.getDouble(2);
      return new IndicatorsDAO.RevenueEarnedDTO(date, revenue);
   }
}
