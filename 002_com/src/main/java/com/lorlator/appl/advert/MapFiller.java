/*
 * Puts each row's first two integer columns into a caller-supplied map as key and value, so a
 * repeated key keeps the value from its last row.
 */
package com.lorlator.appl.advert;

import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

final class MapFiller implements RowProcessor {

  final Map target;

  MapFiller(final Map target) {
    this.target = target;
  }

  @Override
  public void processRow(final ResultSet result) throws SQLException {
    target.put(result.getInt(1), result.getInt(2));
  }

}
