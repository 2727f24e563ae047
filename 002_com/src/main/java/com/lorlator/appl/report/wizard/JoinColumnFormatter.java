/*
 * Formats one SQL text fragment per column name: apply fills a fixed pattern with the left table's
 * name, the left table's mapping for the column, the right table's name and the right table's
 * mapping for it. ReportJoiningDao.appendJoin runs it over the columns both tables share and joins
 * the results.
 */
package com.lorlator.appl.report.wizard;

import com.google.common.base.Function;

class JoinColumnFormatter implements Function<String, String> {
   final ReportJoiningDao dao;
   private static final String formatPattern;

   // Unpacks the encoded format pattern.
   static {
      char[] chars = "".toCharArray();
      int length = chars.length;
      int index = 0;
      boolean decodeNext = length <= 1;
      while (true) {
         if (decodeNext) {
            int key;
            switch (index % 7) {
               case 0:
                  key = 130;
                  break;
               case 1:
                  key = 172;
                  break;
               case 2:
                  key = 78;
                  break;
               case 3:
                  key = 215;
                  break;
               case 4:
                  key = 6;
                  break;
               case 5:
                  key = 69;
                  break;
               default:
                  key = 233;
                  break;
            }
            // Each character is XORed with 97 combined with a key that repeats every seven
            // positions, so the pattern is fixed once when the class loads.
            chars[index] = (char) (chars[index] ^ (97 ^ key));
            index++;
            decodeNext = false;
            continue;
         }
         if (length <= index) {
            formatPattern = new String(chars).intern();
            break;
         }
         decodeNext = true;
      }
   }

   JoinColumnFormatter(ReportJoiningDao dao) {
      this.dao = dao;
   }

   @Override
   public String apply(String col) {
      // col should be a key in both tables' column maps; appendJoin ensures this by passing only
      // names from commonColumns().
      return String.format(formatPattern, ReportJoiningDao.getLeft(dao).getName(), ReportJoiningDao.getLeft(dao).getColumns().get(col), ReportJoiningDao.getRight(dao).getName(), ReportJoiningDao.getRight(dao).getColumns().get(col));
   }
}
