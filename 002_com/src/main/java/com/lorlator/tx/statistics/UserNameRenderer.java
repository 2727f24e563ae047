/*
 * Writes UserStatRow.detailOf for the row into the cell without formatting, the same text
 * UserNameComparator orders by.
 */
package com.lorlator.tx.statistics;

import com.lorlator.ui.CellRenderer;
import org.apache.ecs.html.TD;

class UserNameRenderer implements CellRenderer<UserStatRow> {

  UserNameRenderer(DurationColumn owner) {
    this.owner = owner;
  }

  @Override
  public final void render(TD cell, UserStatRow data) {
    cell.addElement(UserStatRow.detailOf(data));
  }

  final DurationColumn owner;
}
