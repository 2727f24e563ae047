package com.lorlator.tx.statistics;

import com.lorlator.html.CellWriter;

import org.apache.ecs.html.TD;

class KeyCellRenderer implements CellWriter<UserStatRow>
  {
  final EndTimeColumn column;
  /**
   * <p> Constructor for KeyCellRenderer.</p>
   *
   * @param column a {@link com.lorlator.tx.statistics.EndTimeColumn} object.
   */
  KeyCellRenderer(EndTimeColumn column)
    {
    this.column = column;
    }
  /** {@inheritDoc} */
  @Override
  public final void writeCell(TD c, UserStatRow stats)
    {
    c.addElement(column.context.getBundle().getString(UserStatRow.keyOf(stats)));
    }
  }
