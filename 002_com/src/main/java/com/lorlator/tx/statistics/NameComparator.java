/*
 * Sorts table statistics by name with a Collator for the owning table's context locale, so order
 * follows that language's rules; each comparison fetches its own Collator.
 */
package com.lorlator.tx.statistics;

import com.lorlator.db.TableStatistic;

import java.text.Collator;
import java.util.Comparator;

class NameComparator implements Comparator<TableStatistic> {

  NameComparator(NameStatsTable owner) {
    this.owner = owner;
  }

  @Override
  public final int compare(TableStatistic row1, TableStatistic row2) {
    return Collator.getInstance(owner.context.getLocale()).compare(
        row1.name, row2.name);
  }

  final NameStatsTable owner;
}
