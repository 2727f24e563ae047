package com.lorlator.tx.statistics;

import java.util.Comparator;

class NumericComparator implements Comparator<UserStatRow> {

  NumericComparator(NumericColumn owner) {
    this.owner = owner;
  }

  @Override
  public final int compare(UserStatRow row1, UserStatRow row2) {

    return (Integer.valueOf(UserStatRow.getCount(row1)))
        .compareTo(Integer.valueOf(UserStatRow.getCount(row2)));
  }

  final NumericColumn owner;
}
