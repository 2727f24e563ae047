package com.lorlator.tx.statistics;

import com.lorlator.html.CellWriter;
import com.lorlator.stats.StatEntry;

import org.apache.ecs.html.TD;

class NameCellRenderer implements CellWriter<StatEntry>
    {
    final RateView view;

    /**
     * <p> Constructor for NameCellRenderer.</p>
     *
     * @param view a {@link com.lorlator.tx.statistics.RateView} object.
     */
    NameCellRenderer(RateView view)
      {
      this.view = view;
      }

    /** {@inheritDoc} */
    @Override
    public final void write(TD td, StatEntry stats)
      {
      td.addElement(stats.name);
      }
    }
