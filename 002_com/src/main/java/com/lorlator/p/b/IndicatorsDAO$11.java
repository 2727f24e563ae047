/*
 * Maps a result row to an OrgUserDateCreatedDTO holding column 1 as a string and column 2 as a
 * Timestamp.
 */
package com.lorlator.p.b;

import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

class IndicatorsDAO$11 implements RowMapper<IndicatorsDAO.OrgUserDateCreatedDTO> {
   final IndicatorsDAO dao;

   IndicatorsDAO$11(IndicatorsDAO dao) {
      this.dao = dao;
   }

   @Override
   public final IndicatorsDAO.OrgUserDateCreatedDTO mapRow(ResultSet resultSet) throws SQLException {
      String orgName = resultSet.getString(1);
      // A SQL NULL column yields a null Timestamp, passed on unchanged.
      Timestamp dateCreated = resultSet.getTimestamp(2);
      return new IndicatorsDAO.OrgUserDateCreatedDTO(orgName, dateCreated);
   }
}
