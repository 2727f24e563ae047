/*
 * Writes report rows to a spreadsheet writer in plain CSV form. writeRow and writeLabeledRow only
 * store their trailing values as the last arguments and move one row on. writeLastArgs and
 * writeRowOf then hand a row to writeRows, which turns each string into a cell and passes the
 * cells to the writer. Tables are not written at all.
 */
package com.lorlator.newreports.formatters;

import com.google.common.collect.Lists;
import com.lorlator.appl.user.User;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.cell.CellWriter;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

public class PureCsvSpreadsheetOutputFormatter extends SpreadsheetOutputFormatter {
   /**
    * Whole tables produce no output in this format.
    */
   @Override
   public void writeTable(String[][] data) {
   }

   @Override
   public final void writeLastArgs() {
      this.writeRows(this.getLastArgs(), false);
   }

   @Override
   public final void writeRowOf(String[] data) {
      this.writeRows(data, true);
   }

   /**
    * sectionOnly decides whether the section is closed after the row is written: true from
    * writeRowOf, false from writeLastArgs.
    */
   private final void writeRows(String[] data, boolean sectionOnly) {
      String[] labels = SpreadsheetOutputFormatter.getCachedStrings();
      // A null row closes the current section before anything else is tried.
      if(data == null) {
         this.closeSection();
      }

      if(data != null || labels != null) {
         // The strings are mapped to cells lazily by Lists.transform, paired with a list of TRUE
         // flags of the same length, one per cell. advance(1) then moves the position one row.
         this.getWriter().apply(Lists.transform(Arrays.asList(data), new PureCsvSpreadsheetOutputFormatter$1(this)), Collections.nCopies(data.length, Boolean.TRUE));
         this.advance(1);
      }

      if(sectionOnly) {
         this.closeSection();
      }

   }

   public PureCsvSpreadsheetOutputFormatter(CellWriter spreadsheetWriter, CalendarFactory dateFormatFactory, Locale loc, int maxRows, User user, boolean padLeft) {
      super(spreadsheetWriter, dateFormatFactory, loc, maxRows, user, padLeft);
   }

   @Override
   public void writeRow(String s1, String s2, String... s3) {
      // The two leading strings are dropped; only the trailing values are kept, and writeLastArgs
      // writes them later as a row.
      this.setLastArgs(s3);
      this.advance(1);
   }

   @Override
   public void writeLabeledRow(String s1, String s2, String s3, String... s4) {
      // As in writeRow, only the trailing values are kept; the three leading strings are not
      // stored.
      this.setLastArgs(s4);
      this.advance(1);
   }
}
