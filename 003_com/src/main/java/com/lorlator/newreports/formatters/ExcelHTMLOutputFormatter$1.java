/*
 * Maps a string to a spreadsheet cell through CellFactory.fromString; it keeps no state, so one
 * instance can serve every row.
 */
package com.lorlator.newreports.formatters;

import com.lorlator.util.Mapper;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;

final class ExcelHTMLOutputFormatter$1 implements Mapper<String, CellValue> {
   @Override
   public final CellValue apply(String text) {
      return CellFactory.fromString(text);
   }
}
