package com.lorlator.tx.statistics;

import com.lorlator.html.CellWriter;

import java.text.NumberFormat;

import org.apache.ecs.html.TD;

class HitCountCellRenderer implements CellWriter<UserStatRow>
  {
  final DetailColumn column;

  /** Cell alignment, decoded once when the class is loaded. */
  private static final String align;

  static
    {
    char[] chars = "".toCharArray();
    for (int i = 0; i < chars.length; i++)
      {
      // each character is XORed with a fixed seed and a key cycling over seven values
      int key;
      switch (i % 7)
        {
        case 0: key = 117; break;
        case 1: key = 83; break;
        case 2: key = 210; break;
        case 3: key = 196; break;
        case 4: key = 36; break;
        case 5: key = 114; break;
        default: key = 179; break;
        }
      chars[i] = (char)(chars[i] ^ (52 ^ key));
      }
    align = new String(chars).intern();
    }

  HitCountCellRenderer(DetailColumn column)
    {
    this.column = column;
    }
  @Override
  public final void writeCell(TD td, UserStatRow stats)
    {
    td.setAlign(align);
    td.addElement(
      NumberFormat.getInstance(column.context.getLocale())
          .format(UserStatRow.countOf(stats)));
    }
  }
