/*
 * Wraps another OutputFormatter so that output from a CSV loader report carries one extra leading
 * column. Calls that carry column names or row values are forwarded with headerName or an empty
 * cell placed in front. Every other call passes straight through to the delegate. getFormat
 * answers CSV whatever the delegate is. The only fields are final, so the wrapper holds no state
 * between calls, and call order is left to the caller and the delegate.
 */
package com.lorlator.newreports.generators;

import com.lorlator.loader2.ReportData;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportFormat;
import com.lorlator.util.cell.CellValue;
import com.lorlator.view.ViewContext;

final class AbstractCSVLoaderReportGenerator$CSVReportFormatter implements OutputFormatter {
   /**
    * The formatter that does the real output. Every method except getFormat ends up calling it.
    */
   private final OutputFormatter delegate;
   /**
    * The text placed in the first slot of each string array built by prependHeader.
    */
   private static final String headerName;

   static {
      // the header is stored masked; each character is XORed with a rotating key
      char[] chars = "".toCharArray();
      int[] mask = {237, 66, 65, 164, 207, 255, 46};
      int i = 0;
      do {
         // The key for position i is 12 XORed with mask[i % 7]; the seven mask values repeat along
         // the text.
         chars[i] ^= 12 ^ mask[i % 7];
         i++;
      } while (i < chars.length);
      // intern returns the pooled instance of the unmasked header text.
      headerName = new String(chars).intern();
   }

   /**
    * Private, so code outside the class must use the package constructor that takes the marker.
    */
   private AbstractCSVLoaderReportGenerator$CSVReportFormatter(OutputFormatter fmt) {
      this.delegate = fmt;
   }

   /**
    * Builds a new array one slot longer than args, with headerName in slot 0 and each copied
    * argument moved one slot right, args[i - 1] into copy[i]. args must not be null, because its
    * length is read first. The caller's array is left as it was.
    */
   private String[] prependHeader(String... args) {
      String[] copy = new String[args.length + 1];
      ViewContext[] views = ReportGeneratorConstants.getReportViews();
      copy[0] = headerName;

      for(int i = 1; i < copy.length; ++i) {
         copy[i] = args[i - 1];
         if(views != null) {
            break;
         }
      }

      return copy;
   }

   /**
    * The cell counterpart of prependHeader. Slot 0 gets the single empty cell shared through
    * AbstractCSVLoaderReportGenerator.getEmptyCell, so every row refers to the same CellValue
    * object for that column.
    */
   private CellValue[] prependHeaderCell(CellValue... args) {
      ViewContext[] views = ReportGeneratorConstants.getReportViews();
      CellValue[] copy = new CellValue[args.length + 1];
      copy[0] = AbstractCSVLoaderReportGenerator.getEmptyCell();

      for(int i = 1; i < copy.length; ++i) {
         copy[i] = args[i - 1];
         if(views != null) {
            break;
         }
      }

      return copy;
   }

   @Override
   public void writeRow(String title, String subtitle, String... optionalArgs) {
      // Only the optional values gain the leading column; title and subtitle are forwarded
      // unchanged.
      this.delegate.writeRow(title, subtitle, this.prependHeader(optionalArgs));
   }

   @Override
   public void writeLabeledRow(String title, String subtitle, String note, String... optionalArgs) {
      // The note, like title and subtitle, is forwarded unchanged; only the optional values are
      // prefixed.
      this.delegate.writeLabeledRow(title, subtitle, note, this.prependHeader(optionalArgs));
   }

   @Override
   public void writeHeaderTable(String[][] table) {
      // Whole tables, labelled values and the single-array header and column calls are forwarded
      // without the extra column; only the methods that call prependHeader or prependHeaderCell
      // add it.
      this.delegate.writeHeaderTable(table);
   }

   @Override
   public void startReport() {
      this.delegate.startReport();
   }

   @Override
   public void writeTitle(String text) {
      this.delegate.writeTitle(text);
   }

   @Override
   public void writeLastArgs() {
      // No column is added here; the delegate writes whatever last arguments it holds, as they
      // stand.
      this.delegate.writeLastArgs();
   }

   @Override
   public void writeTable(String[][] rows) {
      this.delegate.writeTable(rows);
   }

   @Override
   public void writeLabeledValues(String[] labels, String[] data) {
      this.delegate.writeLabeledValues(labels, data);
   }

   @Override
   public void writeHeader(String... data) {
      this.delegate.writeHeader(data);
   }

   @Override
   public void endReport() {
      this.delegate.endReport();
   }

   @Override
   public void writeText(String data) {
      this.delegate.writeText(data);
   }

   @Override
   public void writeFooterTable(String[][] rows) {
      this.delegate.writeFooterTable(rows);
   }

   @Override
   public void writeFixedWidthTable(String[][] table, int width) {
      // The width is passed on unchanged and is not widened for the extra column.
      this.delegate.writeFixedWidthTable(table, width);
   }

   @Override
   public void newLine() {
      this.delegate.newLine();
   }

   @Override
   public void writeCells(CellValue... data) {
      // Each call puts one empty cell before the given cells, matching the column that
      // prependHeader adds to rows of text.
      this.delegate.writeCells(this.prependHeaderCell(data));
   }

   @Override
   public void writeField(ReportData reportData, int column, boolean alignLeft) {
      // Field writes name a ReportData column by number and go through unchanged; the number is
      // not shifted for the extra leading column.
      this.delegate.writeField(reportData, column, alignLeft);
   }

   @Override
   public void writeLinkField(ReportData reportData, int column, boolean alignLeft) {
      this.delegate.writeLinkField(reportData, column, alignLeft);
   }

   @Override
   public void writeDateField(ReportData reportData, int column) {
      this.delegate.writeDateField(reportData, column);
   }

   @Override
   public void writeTextField(ReportData reportData, int column) {
      this.delegate.writeTextField(reportData, column);
   }

   @Override
   public void writeNumberField(ReportData reportData, int column) {
      this.delegate.writeNumberField(reportData, column);
   }

   @Override
   public void writeDateTimeField(ReportData reportData, int column) {
      this.delegate.writeDateTimeField(reportData, column);
   }

   @Override
   public void writeStatusField(ReportData reportData, int column) {
      this.delegate.writeStatusField(reportData, column);
   }

   @Override
   public void shiftRows(int from, int amount) {
      // Row positions and counts are those of the delegate, which sees the extra column only as
      // part of each row.
      this.delegate.shiftRows(from, amount);
   }

   @Override
   public int getRowCount() {
      return this.delegate.getRowCount();
   }

   @Override
   public ReportFormat getFormat() {
      // Answers CSV without asking the delegate, so callers see CSV even when the delegate writes
      // another format.
      return ReportFormat.CSV;
   }

   @Override
   public void writeCellsPerLine(CellValue... values) {
      // Each value goes to writeCells on its own, so each gets its own leading empty cell. A null
      // array skips the loop.
      ViewContext[] views = ReportGeneratorConstants.getReportViews();
      if(values != null) {
         CellValue[] value = values;
         int length = value.length;

         for(int i = 0; i < length; ++i) {
            CellValue value1 = value[i];
            this.writeCells(value1);
            if(views != null) {
               break;
            }
         }
      }

      // Runs after the loop in every case, including when values is null.
      this.writeLastArgs();
   }

   // The other steps of OutputFormatter go to the delegate; those that carry the columns of the
   // report or a row of cells get the leading column first, as writeRow and writeCells do.

   @Override
   public void start(String title, String subtitle, String... columns) {
      // The report's column names gain headerName in front; title and subtitle pass through
      // unchanged.
      this.delegate.start(title, subtitle, this.prependHeader(columns));
   }

   @Override
   public void start(String title, String subtitle, String note, String... columns) {
      this.delegate.start(title, subtitle, note, this.prependHeader(columns));
   }

   @Override
   public void startReport(String title, String subtitle, String... columns) {
      this.delegate.startReport(title, subtitle, this.prependHeader(columns));
   }

   @Override
   public void startReport(String title, String subtitle, String note, String... columns) {
      this.delegate.startReport(title, subtitle, note, this.prependHeader(columns));
   }

   @Override
   public void begin(String title, String subtitle, String... columns) {
      this.delegate.begin(title, subtitle, this.prependHeader(columns));
   }

   @Override
   public void open(String title, String subtitle, String... columns) {
      this.delegate.open(title, subtitle, this.prependHeader(columns));
   }

   @Override
   public void writeTitle(String title, String subtitle, String... columns) {
      this.delegate.writeTitle(title, subtitle, this.prependHeader(columns));
   }

   @Override
   public void writeHeader(String title, String subtitle, String... columns) {
      this.delegate.writeHeader(title, subtitle, this.prependHeader(columns));
   }

   @Override
   public void writeHeader(String title, String subtitle, String note, String... columns) {
      this.delegate.writeHeader(title, subtitle, note, this.prependHeader(columns));
   }

   @Override
   public void setColumns(String title, String subtitle, String... columns) {
      this.delegate.setColumns(title, subtitle, this.prependHeader(columns));
   }

   @Override
   public void writeRow(CellValue... cells) {
      // Rows of cells get the shared empty cell in front, as writeCells does.
      this.delegate.writeRow(this.prependHeaderCell(cells));
   }

   @Override
   public void start() {
      // The lifecycle, section and text steps below pass straight through, in whatever order the
      // caller makes them.
      this.delegate.start();
   }

   @Override
   public void end() {
      this.delegate.end();
   }

   @Override
   public void finish() {
      this.delegate.finish();
   }

   @Override
   public void close() {
      this.delegate.close();
   }

   @Override
   public void noMoreData() {
      this.delegate.noMoreData();
   }

   @Override
   public void endHeader() {
      this.delegate.endHeader();
   }

   @Override
   public void writeNoRecords() {
      this.delegate.writeNoRecords();
   }

   @Override
   public void writeEmpty() {
      this.delegate.writeEmpty();
   }

   @Override
   public void startBody() {
      this.delegate.startBody();
   }

   @Override
   public void beginBody() {
      this.delegate.beginBody();
   }

   @Override
   public void beginData() {
      this.delegate.beginData();
   }

   @Override
   public void startTable() {
      this.delegate.startTable();
   }

   @Override
   public void endTable() {
      this.delegate.endTable();
   }

   @Override
   public void endSection() {
      this.delegate.endSection();
   }

   @Override
   public void closeSection() {
      this.delegate.closeSection();
   }

   @Override
   public void endGroup() {
      this.delegate.endGroup();
   }

   @Override
   public void endBlock() {
      this.delegate.endBlock();
   }

   @Override
   public void startRows() {
      this.delegate.startRows();
   }

   @Override
   public void beginRows() {
      this.delegate.beginRows();
   }

   @Override
   public void endRows() {
      this.delegate.endRows();
   }

   @Override
   public void closeRow() {
      this.delegate.closeRow();
   }

   @Override
   public void writeSubtitle(String text) {
      this.delegate.writeSubtitle(text);
   }

   @Override
   public void writeMessage(String text) {
      this.delegate.writeMessage(text);
   }

   @Override
   public void writeLine(String text) {
      this.delegate.writeLine(text);
   }

   @Override
   public void writeHeaders(String... columns) {
      this.delegate.writeHeaders(columns);
   }

   @Override
   public void writeColumns(String... columns) {
      this.delegate.writeColumns(columns);
   }

   @Override
   public void writeCriteria(String[][] rows) {
      // Criteria and summary tables are forwarded without the leading column.
      this.delegate.writeCriteria(rows);
   }

   @Override
   public void writeSummary(String[][] rows) {
      this.delegate.writeSummary(rows);
   }

   /**
    * This is the constructor other classes in the package use; it ignores the marker, so null is
    * accepted, as AbstractCSVLoaderReportGenerator passes.
    */
   AbstractCSVLoaderReportGenerator$CSVReportFormatter(OutputFormatter fmt, AbstractCSVLoaderReportGenerator$1 marker) {
      this(fmt);
   }
}
