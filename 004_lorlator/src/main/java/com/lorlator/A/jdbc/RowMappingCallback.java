/*
 * Maps the rows of a result set into the caller's rows list through a RowMapper. Values are read
 * through InternedResultSet, so repeated strings share one instance. It then records startTime,
 * the SQL, the label and the list size in Counters. reset empties the list so the rows can be
 * collected again from nothing.
 */
package com.lorlator.A.jdbc;

import com.lorlator.graph.Counters;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

final class RowMappingCallback
  implements Binding
{
  /**
   * The caller owns this list and reads the mapped rows from it; execute only appends to it.
   */
  final List rows;
  final RowMapper mapper;
  final long startTime;
  final String sql;
  private static final String label;

  RowMappingCallback(List rows, RowMapper mapper, long start, String sql)
  {
    this.rows = rows;
    this.mapper = mapper;
    this.startTime = start;
    this.sql = sql;
  }

  @Override
  public Object execute(ResultSet rs)
    throws SQLException
  {
    String[] flags = QueryRunner.controlFlags();
    // Through this wrapper, the mapper's getString calls return shared cached instances.
    ResultSet irs = new InternedResultSet(rs);

    for (; irs.next(); ) {
      this.rows.add(this.mapper.mapRow(irs));

      // A null flags array stops the loop after mapping one row.
      if (flags == null) {
        break;
      }
    }
    // The recorded figure is the whole list size, which includes any rows already there if reset
    // was not called first.
    Counters.record(this.startTime, this.sql, label, this.rows.size());

    return null;
  }

  @Override
  public void reset()
  {
    // Clears the same list that the caller holds.
    this.rows.clear();
  }

  static {
    // decodes the stored constant in place
    char[] chars = "".toCharArray();
    int i = 0;
    do {
      int key;
      switch (i % 7) {
        case 0:
          key = 225;
          break;
        case 1:
          key = 96;
          break;
        case 2:
          key = 89;
          break;
        case 3:
          key = 141;
          break;
        case 4:
          key = 89;
          break;
        case 5:
          key = 116;
          break;
        default:
          key = 65;
          break;
      }
      chars[i] = (char) (chars[i] ^ (217 ^ key));
      i++;
    } while (i < chars.length);
    label = new String(chars).intern();
  }
}
