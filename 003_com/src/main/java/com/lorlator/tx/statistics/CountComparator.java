/*
 * Orders StatEntry objects ascending by their count field, so a table sorted with it puts the
 * smallest counts first.
 */
package com.lorlator.tx.statistics;

import com.lorlator.stats.StatEntry;

import java.util.Comparator;

class CountComparator implements Comparator<StatEntry>
    {
    final ErrorView view;

    /**
     * <p> Constructor for CountComparator.</p>
     *
     * @param view a {@link com.lorlator.tx.statistics.ErrorView} object.
     */
    CountComparator(ErrorView view)
      {
      this.view = view;
      }

    /** {@inheritDoc} */
    @Override
    public final int compare(StatEntry a, StatEntry b)
      {
      // Comparing with == and > rather than subtracting cannot overflow; counts 3 and 7 give -1, 7
      // and 3 give 1, and equal counts give 0.
      if (a.count == b.count) 
        return 0;
      else if (a.count > b.count)
        return 1;
      else 
        return -1;
      }
    }
