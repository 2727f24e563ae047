/*
 * Orders user statistic rows ascending by UserStatRow.countOf, boxing both counts and comparing
 * them as Integers; counts 2 and 9 give a negative result.
 */
package com.lorlator.tx.statistics;

import java.util.Comparator;

class NumericComparator implements Comparator<UserStatRow> {

  NumericComparator(DetailColumn owner) {
    this.owner = owner;
  }

  @Override
  public final int compare(UserStatRow row1, UserStatRow row2) {

    return (Integer.valueOf(UserStatRow.countOf(row1)))
        .compareTo(Integer.valueOf(UserStatRow.countOf(row2)));
  }

  final DetailColumn owner;
}
