/*
 * Renders a StatEntry's count as text in an HTML table cell, formatted with the
 * DBStatsTx.valueFormat formatter.
 */
package com.lorlator.tx.statistics;

import com.lorlator.html.CellWriter;
import com.lorlator.stats.StatEntry;

import org.apache.ecs.html.TD;

class CountCellRenderer implements CellWriter<StatEntry>
    {
    final ErrorView view;

    /**
     * <p> Constructor for CountCellRenderer.</p>
     *
     * @param view a {@link com.lorlator.tx.statistics.ErrorView} object.
     */
    CountCellRenderer(ErrorView view)
      {
      this.view = view;
      }

    /** {@inheritDoc} */
    @Override
    public final void write(TD td, StatEntry stats)
      {
      // valueFormat is a static field, so every count cell is formatted by the same formatter
      // instance.
      td.addElement(DBStatsTx.valueFormat.format(stats.count));
      }
    }
