package com.lorlator.tx.statistics;

import com.lorlator.html.CellWriter;

import org.apache.ecs.html.TD;

class DetailCellRenderer implements CellWriter<UserStatRow>
  {
  final DurationColumn column;
  /**
   * <p> Constructor for DetailCellRenderer.</p>
   *
   * @param column a {@link com.lorlator.tx.statistics.DurationColumn} object.
   */
  DetailCellRenderer(DurationColumn column)
    {
    this.column = column;
    }
  /** {@inheritDoc} */
  @Override
  public final void writeCell(TD td, UserStatRow stats)
    {
    td.addElement(UserStatRow.detailOf(stats));
    }
  }
