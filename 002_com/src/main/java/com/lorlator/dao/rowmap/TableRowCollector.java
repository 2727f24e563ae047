/*
 * Adds each result-set row to a Guava ImmutableTable builder, using the course key as the row key
 * and the group key as the column key.
 */
package com.lorlator.dao.rowmap;

import com.google.common.collect.ImmutableTable;
import com.lorlator.db.RowProcessor;
import com.lorlator.record.RowRecord;

import java.sql.ResultSet;
import java.sql.SQLException;

// Collects rows into an ImmutableTable indexed by two levels of keys
class TableRowCollector implements RowProcessor {

  final ImmutableTable.Builder builder;
  final ProgressTracker parent;

  TableRowCollector(ProgressTracker parent, ImmutableTable.Builder builder) {
    this.parent = parent;
    this.builder = builder;
  }

  @Override
  public void processRow(ResultSet set) throws SQLException {
    RowRecord row = RowRecord.from(set);
    // If two rows share both the course key and the group key, building the table fails with a
    // duplicate-key error.
    builder.put(row.getCourseKey(), row.getGroupKey(), row);
  }

}
