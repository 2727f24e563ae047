/*
 * Adds each row's string column 1 and integer column 2 to a caller-supplied Multimap, so one key
 * gathers the values of all its rows. Whether repeated pairs are kept depends on the Multimap
 * passed in.
 */
package com.lorlator.appl.advert;

import com.google.common.collect.Multimap;
import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;

final class MultimapFiller implements RowProcessor {

  final Multimap target;

  MultimapFiller(final Multimap target) {
    this.target = target;
  }

  @Override
  public void processRow(final ResultSet result) throws SQLException {
    target.put(result.getString(1), result.getInt(2));
  }

}
