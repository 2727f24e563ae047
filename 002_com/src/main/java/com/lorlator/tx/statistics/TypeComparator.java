/*
 * Sorts user statistic rows by their UserStatRow.summaryOf text, using a Collator fetched on each
 * comparison for the owning column's context locale.
 */
package com.lorlator.tx.statistics;

import java.text.Collator;
import java.util.Comparator;

class TypeComparator implements Comparator<UserStatRow> {

  TypeComparator(HostColumn owner) {
    this.owner = owner;
  }

  @Override
  public final int compare(UserStatRow row1, UserStatRow row2) {
    return Collator.getInstance(owner.context.getLocale()).compare(
        UserStatRow.summaryOf(row1), UserStatRow.summaryOf(row2));
  }

  final HostColumn owner;
}
