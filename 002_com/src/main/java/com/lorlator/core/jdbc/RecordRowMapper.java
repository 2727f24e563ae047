package com.lorlator.core.jdbc;

import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowMapper;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * maps a result set row to a RecordEntry
 */
class RecordRowMapper implements RowMapper<RecordEntry> {
  private static final String timestampColumn = "".intern();

  // the owning store
  final RecordStore ngcore;

  RecordRowMapper(RecordStore ngcore) {
    this.ngcore = ngcore;
  }

  /**
   * read a RecordEntry object from the supplied result set
   * @param rs result set positioned at the RecordEntry object
   * @return RecordEntry object
   * @throws SQLException if a column cannot be read
   */
  @Override
  public RecordEntry mapRow(ResultSet rs) throws SQLException {
    RecordEntry entry = new RecordEntry();
    entry.key = rs.getString(1).trim();
    entry.value = ResultSetReader.getValue(rs, 2);
    entry.description = rs.getString(3);
    entry.type = rs.getString(4);
    entry.timestamp = rs.getTimestamp(timestampColumn);
    return entry;
  }
}
