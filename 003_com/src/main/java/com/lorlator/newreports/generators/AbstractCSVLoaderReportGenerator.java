/*
 * Base for report generators whose output goes out as CSV. The constructor wraps the caller's
 * formatter in the CSV formatter before AbstractReportGenerator receives it, so every subclass
 * writes through the wrapper and gets its leading column. These reports are not paginated and
 * return DEFAULT_ROWS as their rows. The empty cell built here is shared with the wrapper through
 * getEmptyCell.
 */
package com.lorlator.newreports.generators;

import com.lorlator.newreports.OutputFormatter;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;

public abstract class AbstractCSVLoaderReportGenerator extends AbstractReportGenerator {
   private static final CellValue emptyCell;
   private static final String title;

   static {
      // the title is stored masked; each character is XORed with a rotating key
      char[] chars = "".toCharArray();
      int[] mask = {52, 224, 40, 244, 134, 4, 64};
      int i = 0;
      do {
         // The key for position i is 159 XORed with mask[i % 7]; the mask values repeat every
         // seven characters.
         chars[i] ^= 159 ^ mask[i % 7];
         i++;
      } while (i < chars.length);
      title = new String(chars).intern();
      // One empty cell is built once here and shared by every CSVReportFormatter.
      emptyCell = CellFactory.fromString("");
   }

   @Override
   protected boolean isPaginated() {
      return false;
   }

   public AbstractCSVLoaderReportGenerator(String reportID, OutputFormatter formatter) {
      // The null marker selects the package constructor of the wrapper, which the superclass
      // receives in place of the raw formatter.
      super(reportID, new AbstractCSVLoaderReportGenerator$CSVReportFormatter(formatter, null));
   }

   /** A CSV loader report gathers no summary rows. */
   @Override
   protected String[][] getRows() {
      return DEFAULT_ROWS;
   }

   /**
    * Package-visible so that CSVReportFormatter can fill the first cell of each row.
    */
   static CellValue getEmptyCell() {
      return emptyCell;
   }
}
