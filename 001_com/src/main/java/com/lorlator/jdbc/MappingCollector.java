package com.lorlator.jdbc;

import com.lorlator.db.RowMapper;
import com.lorlator.db.params.InternedResultSet;
import com.lorlator.hierarchy.Statistics;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Collects rows by mapping them.
 */
final class MappingCollector implements ResultCollector {
  final List rows;
  final RowMapper mapper;
  final long startTime;
  final String sql;

  /**
   * Constructs a MappingCollector instance.
   * 
   * @param rows the collection to which each mapped row will be added
   * @param mapper the RowMapper to use
   * @param startTime the start time
   * @param sql the sql statement for which we are reading results. 
   */
  MappingCollector(List rows, RowMapper mapper, long startTime, 
    String sql) {
    this.rows = rows;
    this.mapper = mapper;
    this.startTime = startTime;
    this.sql = sql;
  }

  @Override
  public Object collect(ResultSet rs) 
  throws SQLException {
    int flag = CohortLimit.continueFlag();
    ResultSet limitRs = new InternedResultSet(rs);
    while (limitRs.next()) {
      rows.add(mapper.mapRow(limitRs));
      if (flag == 0) {
        break;
      }
    }
    Statistics.logTiming(startTime, sql, logTag, rows.size());
    return null;
  }

  @Override
  public void clear() {
    rows.clear();
  }

  private static final String  logTag;

  // Decodes the statistics tag
  static {
    char[] chars = "".toCharArray();
    int index = 0;
    do {
      int key;
      switch (index % 7) {
        case 0:
          key = 178;
          break;
        case 1:
          key = 89;
          break;
        case 2:
          key = 246;
          break;
        case 3:
          key = 103;
          break;
        case 4:
          key = 37;
          break;
        case 5:
          key = 43;
          break;
        default:
          key = 182;
          break;
      }
      chars[index] = (char) (chars[index] ^ (18 ^ key));
      index++;
    } while (index < chars.length);
    logTag = new String(chars).intern();
  }
}
