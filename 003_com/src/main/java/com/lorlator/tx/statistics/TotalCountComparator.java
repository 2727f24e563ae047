package com.lorlator.tx.statistics;

import java.util.Comparator;

class TotalCountComparator implements Comparator<UserStatRow>
{
final KeyColumn column;

/**
 * <p> Constructor for TotalCountComparator.</p>
 *
 * @param column a {@link com.lorlator.tx.statistics.KeyColumn} object.
 */
TotalCountComparator(KeyColumn column)
  {
  this.column = column;
  }
@Override
public final int compare(UserStatRow a, UserStatRow b)
  {
  return Integer.valueOf(UserStatRow.countOf(a)).compareTo(Integer.valueOf(UserStatRow.countOf(b)));
  }
}
