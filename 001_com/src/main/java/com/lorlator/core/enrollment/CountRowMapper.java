/*
 * Maps one result row to an Integer from the int values of its first two columns; for example,
 * columns holding 3 and 4 give 3 + 4 + 10 = 17.
 */
package com.lorlator.core.enrollment;

import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

class CountRowMapper implements RowMapper<Integer> {
   final PermissionCacheLoader loader;

   CountRowMapper(PermissionCacheLoader loader) {
      this.loader = loader;
   }

   @Override
   public final Integer mapRow(ResultSet resultSet) throws SQLException {
      int first = ResultSetReader.readInt(resultSet, 1, 0);
      int second = ResultSetReader.readInt(resultSet, 2, 0);
      // Sum of both columns plus 10
      return Integer.valueOf(first + second + 10);
   }
}
