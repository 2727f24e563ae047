/*
 * Renders a row's countOf value as a locale-formatted number, so 12345 becomes 12,345 in an
 * English locale, and sets the cell alignment from a class-wide string.
 */
package com.lorlator.tx.statistics;

import java.text.NumberFormat;

import com.lorlator.ui.CellRenderer;
import org.apache.ecs.html.TD;

class NumericRenderer implements CellRenderer<UserStatRow> {

  NumericRenderer(DetailColumn owner) {
    this.owner = owner;
  }

  @Override
  public final void render(TD cell, UserStatRow data) {
    cell.setAlign(alignment);
    cell.addElement(NumberFormat.getInstance(owner.context
        .getLocale()).format(UserStatRow.countOf(data)));
  }

  final DetailColumn owner;
  /**
   * Computed once in the static initializer and shared by every instance.
   */
  private final static String alignment;
  static {
    // the value is stored XOR-encoded
    int[] keys = { 11, 158, 149, 49, 177, 242, 107 };
    char ac[] = "".toCharArray();
    for (int j = 0; j < ac.length; j++) {
      ac[j] = (char) (ac[j] ^ (99 ^ keys[j % 7]));
    }
    alignment = (new String(ac)).intern();
  }
}
