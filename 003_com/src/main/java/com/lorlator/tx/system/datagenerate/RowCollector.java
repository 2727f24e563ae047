/*
 * Collects query results into the caller's list, appending one KeyValuePair per row from its first
 * two columns, in result order.
 */
package com.lorlator.tx.system.datagenerate;

import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

final class RowCollector implements RowProcessor {
   final List rows;

   RowCollector(List list) {
      this.rows = list;
   }

   @Override
   public void processRow(ResultSet rs) throws SQLException {
      this.rows.add(new KeyValuePair(rs.getString(1), rs.getString(2), (RowCollector)null));
   }
}
