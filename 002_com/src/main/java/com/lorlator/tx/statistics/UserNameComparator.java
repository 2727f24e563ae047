/*
 * Sorts user statistic rows by UserStatRow.detailOf text with a Collator for the owning column's
 * locale, so sort order matches the text UserNameRenderer displays.
 */
package com.lorlator.tx.statistics;

import java.text.Collator;
import java.util.Comparator;

class UserNameComparator implements Comparator<UserStatRow> {

  UserNameComparator(DurationColumn owner) {
    this.owner = owner;
  }

  @Override
  public final int compare(UserStatRow row1, UserStatRow row2) {
    return Collator.getInstance(owner.context.getLocale()).compare(
        UserStatRow.detailOf(row1), UserStatRow.detailOf(row2));
  }

  final DurationColumn owner;
}
