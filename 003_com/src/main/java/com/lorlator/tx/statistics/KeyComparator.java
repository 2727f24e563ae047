/*
 * Sorts UserStatRow values by their key string with a Collator for the column context's locale; it
 * compares the raw keys, not the bundle text KeyCellRenderer shows for them.
 */
package com.lorlator.tx.statistics;

import java.text.Collator;
import java.util.Comparator;

class KeyComparator implements Comparator<UserStatRow>
  {
  final EndTimeColumn column;

  KeyComparator(EndTimeColumn column)
    {
    this.column = column;
    }
  @Override
  public final int compare(UserStatRow a, UserStatRow b)
    {
    return Collator.getInstance(column.context.getLocale()).compare(UserStatRow.keyOf(a), 
                                                                  UserStatRow.keyOf(b));
    }
  }
