/*
 * Sorts UserStatRow values by their detail text with a Collator for the locale of the column's
 * context, so the order follows that language's rules rather than raw character codes.
 */
package com.lorlator.tx.statistics;

import java.text.Collator;
import java.util.Comparator;

class DetailComparator implements Comparator<UserStatRow>
  {
  final DurationColumn column;

  /**
   * <p> Constructor for DetailComparator.</p>
   *
   * @param column a {@link com.lorlator.tx.statistics.DurationColumn} object.
   */
  DetailComparator(DurationColumn column)
    {
    this.column = column;
    }

  /** {@inheritDoc} */
  @Override
  public final int compare(UserStatRow a, UserStatRow b)
    {
    // A Collator is looked up on every comparison, so a change to the context locale applies from
    // the next sort.
    return  Collator.getInstance(column.context.getLocale()).compare(UserStatRow.detailOf(a), 
                                                                   UserStatRow.detailOf(b));
    }
  }
