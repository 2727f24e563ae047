/*
 * Sorts StatEntry objects by name with a Collator taken from the view context's locale, so names
 * follow the rules of the user's language.
 */
package com.lorlator.tx.statistics;

import com.lorlator.stats.StatEntry;

import java.text.Collator;
import java.util.Comparator;

class NameComparator implements Comparator<StatEntry>
    {
    final RateView view;

    /**
     * <p> Constructor for NameComparator.</p>
     *
     * @param view a {@link com.lorlator.tx.statistics.RateView} object.
     */
    NameComparator(RateView view)
      {
      this.view = view;
      }

    /** {@inheritDoc} */
    @Override
    public final int compare(StatEntry a, StatEntry b)
      {
      // This is the same name field that NameCellRenderer writes, so the sorted order matches the
      // displayed text.
      return  Collator.getInstance(view.context.getLocale()).compare(a.name, b.name);
      }
    }
