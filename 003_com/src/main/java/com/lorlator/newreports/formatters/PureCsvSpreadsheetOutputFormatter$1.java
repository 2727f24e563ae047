/*
 * Converts each string of a row into a cell through CellFactory.fromString.
 * PureCsvSpreadsheetOutputFormatter.writeRows creates one of these on every write, handing itself
 * to the constructor.
 */
package com.lorlator.newreports.formatters;

import com.lorlator.util.Mapper;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;

class PureCsvSpreadsheetOutputFormatter$1 implements Mapper<String, CellValue> {
   final PureCsvSpreadsheetOutputFormatter formatter;

   PureCsvSpreadsheetOutputFormatter$1(PureCsvSpreadsheetOutputFormatter formatter) {
      this.formatter = formatter;
   }

   @Override
   public final CellValue apply(String text) {
      return CellFactory.fromString(text);
   }
}
