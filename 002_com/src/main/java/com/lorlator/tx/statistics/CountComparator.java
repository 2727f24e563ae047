/*
 * Orders user statistic rows ascending by the value UserStatRow.getCount returns, so a row with
 * count 3 sorts before one with count 7.
 */
package com.lorlator.tx.statistics;

import java.util.Comparator;

class CountComparator implements Comparator<UserStatRow> {

  CountComparator(CountColumn owner) {
    this.owner = owner;
  }

  @Override
  public final int compare(UserStatRow row1, UserStatRow row2) {

    return (Integer.valueOf(UserStatRow.getCount(row1)))
        .compareTo(Integer.valueOf(UserStatRow.getCount(row2)));
  }

  final CountColumn owner;
}
