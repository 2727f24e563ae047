/*
 * Turns one result-set row into a ResourceRecord: a base mapper from ReviewHelper builds the
 * record, then mapRow sets its attribute from one more column, whose label decode builds once when
 * the class initializes.
 */
package com.lorlator.dao.appl.resourcemanager;

import com.lorlator.db.RowMapper;
import com.lorlator.appl.resource.model.ResourceRecord;

import java.sql.ResultSet;
import java.sql.SQLException;

final class ResourceMapper
  implements RowMapper<ResourceRecord>
{
  /**
   * Fetched for each instance at construction; mapRow relies on it for every column except the
   * attribute column.
   */
  RowMapper<ResourceRecord> delegate = ReviewHelper.baseMapper();
  private static final String columnLabel = decode("".toCharArray());

  // XOR-decodes an obfuscated constant with the class's rotating key
  private static String decode(char[] chars)
  {
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 7) {
        case 0:
          mask = 130;
          break;
        case 1:
          mask = 176;
          break;
        case 2:
          mask = 10;
          break;
        case 3:
          mask = 151;
          break;
        case 4:
          mask = 254;
          break;
        case 5:
          mask = 93;
          break;
        default:
          mask = 29;
          break;
      }
      // Overwrites the caller's array in place, which does no harm here because toCharArray
      // supplies a fresh copy.
      chars[i] = (char)(chars[i] ^ (137 ^ mask));
    }
    return new String(chars).intern();
  }

  @Override
  public final ResourceRecord mapRow(ResultSet rs)
    throws SQLException
  {
    ResourceRecord r = this.delegate.mapRow(rs);
    // Runs after the delegate so the record already exists; a label absent from the result set
    // makes getString throw SQLException.
    r.setAttribute(rs.getString(columnLabel));
    return r;
  }
}
