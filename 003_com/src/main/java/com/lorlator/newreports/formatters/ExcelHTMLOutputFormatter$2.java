/*
 * Selects one column of a row: apply returns row[index] for the index given at construction, so
 * index 2 on {a, b, c} gives c.
 */
package com.lorlator.newreports.formatters;

import com.lorlator.util.Mapper;

final class ExcelHTMLOutputFormatter$2 implements Mapper<String[], String> {
   final int index;

   ExcelHTMLOutputFormatter$2(int index) {
      this.index = index;
   }

   @Override
   public final String apply(String[] row) {
      return row[this.index];
   }
}
