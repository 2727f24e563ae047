package com.lorlator.tx.statistics;

import java.text.Collator;
import java.util.Comparator;

class UserNameComparator implements Comparator<UserStatRow> {

  UserNameComparator(NameColumn owner) {
    this.owner = owner;
  }

  @Override
  public final int compare(UserStatRow row1, UserStatRow row2) {
    return Collator.getInstance(owner.context.getLocale()).compare(
        UserStatRow.getName(row1), UserStatRow.getName(row2));
  }

  final NameColumn owner;
}
