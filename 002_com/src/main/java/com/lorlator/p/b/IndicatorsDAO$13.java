/*
 * Sums per-status counts from result rows into a map that the caller passes in and keeps, so rows
 * with the same status add up.
 */
package com.lorlator.p.b;

import com.lorlator.appl.goal.TaskStatus;
import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

class IndicatorsDAO$13 implements RowProcessor {
   final Map counts;
   final IndicatorsDAO dao;

   IndicatorsDAO$13(IndicatorsDAO dao, Map counts) {
      this.dao = dao;
      this.counts = counts;
   }

   // Adds the row's count to the running total for its status.
   @Override
   public final void processRow(ResultSet resultSet) throws SQLException {
      // Column 1 must name a TaskStatus constant exactly, or valueOf throws
      // IllegalArgumentException.
      TaskStatus status = TaskStatus.valueOf(resultSet.getString(1));
      int count = resultSet.getInt(2);
      if(!this.counts.containsKey(status)) {
         this.counts.put(status, Integer.valueOf(count));
      } else {
         // For example, counts of 3 and then 4 for one status store 7.
         this.counts.put(status, Integer.valueOf(((Integer)this.counts.get(status)).intValue() + count));
      }

   }
}
