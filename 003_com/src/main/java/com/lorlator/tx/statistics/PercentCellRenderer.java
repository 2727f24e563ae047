/*
 * Writes a StatEntry's percent value into an HTML cell, formatted with DBStatsTx.shortFormat and
 * followed by a percent sign.
 */
package com.lorlator.tx.statistics;

import com.lorlator.html.CellWriter;
import com.lorlator.stats.StatEntry;

import org.apache.ecs.html.TD;

class PercentCellRenderer implements CellWriter<StatEntry>
    {
    final CountView view;

    /**
     * <p> Constructor for PercentCellRenderer.</p>
     *
     * @param view a {@link com.lorlator.tx.statistics.CountView} object.
     */
    PercentCellRenderer(CountView view)
      {
      this.view = view;
      }

    /** {@inheritDoc} */
    @Override
    public final void write(TD td, StatEntry stats)
      {
      // The sign is appended after formatting, so shortFormat controls only the digits shown
      // before it.
      td.addElement(DBStatsTx.shortFormat.format(stats.percent)+"%");
      }
    }
