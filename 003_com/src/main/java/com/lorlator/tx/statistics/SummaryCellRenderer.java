/*
 * Fills an HTML table cell with the summary text of a UserStatRow, as UserStatRow.summaryOf
 * returns it, with no further formatting.
 */
package com.lorlator.tx.statistics;

import com.lorlator.html.CellWriter;

import org.apache.ecs.html.TD;

class SummaryCellRenderer implements CellWriter<UserStatRow>
    {
    final HostColumn column;

    SummaryCellRenderer(HostColumn column)
      {
      this.column = column;
      }
    @Override
    public final void writeCell(TD td, UserStatRow stats)
      {
      td.addElement(UserStatRow.summaryOf(stats));
      }
    }
