/*
 * Copies the first integer column of each row into a caller-supplied array, one slot per row in
 * row order.
 */
package com.lorlator.appl.advert;

import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;

final class IntArrayFiller implements RowProcessor {

  // Rows are written starting at index 1
  private int position;
  final int[] values;

  IntArrayFiller(final int[] values) {
    this.values = values;
    position = 1;
  }

  @Override
  public final void processRow(final ResultSet result) throws SQLException {
    // Because writing starts at slot 1, an array of length n holds n-1 rows, and one more row
    // throws ArrayIndexOutOfBoundsException.
    values[position] = result.getInt(1);
    position++;
  }

}
