/*
 * Orders table statistics ascending by value with explicit comparisons rather than subtraction.
 */
package com.lorlator.tx.statistics;

import com.lorlator.db.TableStatistic;

import java.util.Comparator;

class ValueComparator implements Comparator<TableStatistic> {

  ValueComparator(ValueStatsTable owner) {
    this.owner = owner;
  }

  @Override
  public final int compare(TableStatistic row1, TableStatistic row2) {
    // Returns only 0, 1 or -1; for values 5 and 3 the result is 1.
    if (row1.value == row2.value) {
      return 0;
    } else if (row1.value > row2.value) {
      return 1;
    } else {
      return -1;
    }
  }

  final ValueStatsTable owner;
}
