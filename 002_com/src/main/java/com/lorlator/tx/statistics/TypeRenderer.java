/*
 * Puts the row's UserStatRow.summaryOf text into the cell unchanged, the same value TypeComparator
 * sorts on.
 */
package com.lorlator.tx.statistics;

import com.lorlator.ui.CellRenderer;
import org.apache.ecs.html.TD;

class TypeRenderer implements CellRenderer<UserStatRow> {

  TypeRenderer(HostColumn owner) {
    this.owner = owner;
  }

  @Override
  public final void render(TD cell, UserStatRow data) {
    cell.addElement(UserStatRow.summaryOf(data));
  }

  final HostColumn owner;
}
