/*
 * Formats report content for spreadsheet output by turning each title, label, table and result set
 * into rows of CellValue objects handed to a CellWriter, each row paired with one boolean flag per
 * cell that is true for label-like cells. The rowCount field grows through advance as rows are
 * written; when limitEnabled is set and rowCount passes rowLimit, closeSection and writeKeyValues
 * set the interrupted flag, writeCells throws ReportInterruptedException, and writeRows appends a
 * limit footer. The ReportData methods (writeGrid, writeMatrix, writeTotals, writeCrossTab and
 * others) share one shape: writeHeaderBlock, body rows, then writeFooterLine. Label text comes
 * from the resource bundle, using keys produced by decode from a static table built once in the
 * static initializer. The lastArgs field carries a row of strings between calls: several methods
 * store it and writeLastArgs writes it out.
 */
package com.lorlator.newreports.formatters;

import com.google.common.collect.Lists;
import com.lorlator.appl.user.User;
import com.lorlator.hierarchy.Clock;
import com.lorlator.loader2.ReportData;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportFormat;
import com.lorlator.newreports.ReportInterruptedException;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.EKPDate;
import com.lorlator.util.Mapper;
import com.lorlator.util.Messages;
import com.lorlator.util.Validate;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;
import com.lorlator.util.cell.CellWriter;
import com.lorlator.util.csv.CsvWriter;
import com.lorlator.view.ViewContext;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

public class SpreadsheetOutputFormatter implements OutputFormatter
{
  /**
   * Receives every row; a call with two empty lists is how this class writes a blank section-break
   * row.
   */
  private final CellWriter writer;
  /**
   * Counts only rows passed through advance; section breaks, footers and several report rows are
   * not counted, so it can be lower than the number of rows written.
   */
  private int rowCount = 0;
  /**
   * Set to true once the row limit is seen by closeSection, writeKeyValues or writeCells; no shown
   * code sets it back to false.
   */
  private boolean interrupted = false;
  /**
   * Passed to EKPDate.showDate for the timestamp in withTimestamp; the CSV constructor leaves it
   * null.
   */
  private final CalendarFactory timeZone;
  /**
   * Row kept for writeLastArgs; writeRow, writeLabeledRow, writeHeaderBlock and setLastArgs
   * replace it.
   */
  private String[] lastArgs = null;
  private final int rowLimit;
  /**
   * Used only for formatting the timestamp date; bundle lookups use the bundle's own locale.
   */
  private final Locale locale;
  private final ResourceBundle bundle;
  private final boolean limitEnabled;

  /**
   * The bundle is loaded for the user's locale, which can differ from the locale parameter used
   * for dates.
   */
  public SpreadsheetOutputFormatter(CellWriter writer, CalendarFactory timeZone, Locale locale, int rowLimit, User user,
      boolean limitEnabled)
  {
    this.timeZone = timeZone;
    this.writer = writer;
    this.locale = locale;
    this.rowLimit = rowLimit;
    this.bundle = Messages.getBundle(user.getLocale());
    this.limitEnabled = limitEnabled;
  }

  /** A formatter for CSV exports: the messages given, no time zone (the delimiter is the writer's). */
  public SpreadsheetOutputFormatter(CellWriter writer, ResourceBundle bundle, String delimiter, int rowLimit,
      Locale locale, boolean limitEnabled)
  {
    this.timeZone = null;
    this.writer = writer;
    this.locale = locale;
    this.rowLimit = rowLimit;
    this.bundle = bundle;
    this.limitEnabled = limitEnabled;
  }

  /**
   * Writes the label as a flagged cell and the comment, with the current date appended, as a plain
   * cell; args are only stored, so they appear in the output only when writeLastArgs runs later.
   */
  public void writeRow(String label, String comment, String... args)
  {
    lastArgs = args;
    List<CellValue> cells = Arrays.asList(CellFactory.create(label), CellFactory.create(withTimestamp(comment)));
    List<Boolean> styles = Arrays.asList(true, false);
    writer.apply(cells, styles);
    advance(1);
  }

  /**
   * Like writeRow, with the value as a third plain cell; the args are again stored for
   * writeLastArgs rather than written.
   */
  public void writeLabeledRow(String label, String comment, String value, String... args)
  {
    lastArgs = args;
    List<CellValue> cells = Arrays.asList(CellFactory.create(label), CellFactory.create(withTimestamp(comment)),
        CellFactory.create(value));
    List<Boolean> styles = Arrays.asList(true, false, false);
    writer.apply(cells, styles);

    advance(1);
  }

  /**
   * Appends the date straight after the text with no separator, so a caller wanting a space must
   * end the text with one; a null text becomes the word "null" by Java string concatenation.
   */
  private final String withTimestamp(String label)
  {
    return label + EKPDate.showDate(Clock.now(), true, locale, timeZone);
  }

  /**
   * A null table returns at once without writing even a section break.
   */
  public void writeTable(String[][] table)
  {
    if (table == null)
    {
      return;
    }

    // The leading section break is not counted, but the advance(1) after it adds one to rowCount.
    finishSection();

    advance(1);

    for (String[] row : table)
    {
      try
      {
        // Rows whose second entry Validate.isBlank rejects are skipped entirely; each row must
        // hold at least two entries or indexing fails.
        if (!Validate.isBlank(row[1]))
        {
          List<CellValue> cells = Arrays.asList(CellFactory.create(row[0]), CellFactory.create(row[1]));
          final List<Boolean> styles = Arrays.asList(true, false);
          writer.apply(cells, styles);
          advance(1);
        }
      }
      catch (ReportInterruptedException e)
      {
        throw wrap(e);
      }
    }

    finishSection();
  }

  /**
   * When the limit is reached this only sets interrupted and writes nothing; otherwise it writes
   * one empty row, which is never counted in rowCount.
   */
  public final void closeSection()
  {
    try
    {
      if (isLimitReached())
      {
        interrupted = true;
        return;
      }

      writer.apply(Collections.<CellValue>emptyList(), Collections.<Boolean>emptyList());
    }
    catch (ReportInterruptedException e)
    {
      throw wrap(e);
    }
  }

  /**
   * The test is strictly greater: with rowLimit 100 the limit counts as reached only once rowCount
   * is 101. With limitEnabled false it never is.
   */
  private final boolean isLimitReached()
  {
    try
    {
      return ((rowCount > rowLimit) && limitEnabled);
    }
    catch (ReportInterruptedException e)
    {
      throw wrap(e);
    }
  }

  @Override
  public final void writeEmpty()
  {
    // Passing no rows means only the interrupted footer check in writeRows can produce output.
    writeRows(new String[0][0]);
  }

  @Override
  public final void writeLine(String line)
  {
    try
    {
      // Null and empty lines behave exactly like writeEmpty; any other line becomes one row with
      // the line as label and an empty value.
      boolean noData = (line == null) || line.isEmpty();

      if (noData)
      {
        writeRows(new String[0][0]);
        return;
      }

      writeRows(new String[][]{{line, ""}});
    }
    catch (ReportInterruptedException e)
    {
      throw wrap(e);
    }
  }

  /**
   * Each row must have at least two entries; entries after the second are ignored. With zero rows
   * nothing is written and no section break opens.
   */
  public final void writeRows(String[][] rows)
  {
    int numRows = rows.length;
    if (numRows > 0)
    {
      finishSection();
      for (int row = 0; row < numRows; row++)
      {
        writer.apply(Arrays.asList(CellFactory.create(rows[row][0]), CellFactory.create(rows[row][1])),
            Arrays.asList(true, false));
        advance(1);
      }
    }

    try
    {
      // Once interrupted is set, every later call writes the footer again, because the flag stays
      // true and the section break before it writes nothing while the limit holds.
      if (interrupted)
      {
        finishSection();
        writeFooter();
      }
    }
    catch (ReportInterruptedException e)
    {
      throw wrap(e);
    }
  }

  /**
   * Writes the stored row as flagged cells followed by a section break; when lastArgs is null,
   * writeRowOptional writes two section breaks and no cells.
   */
  public void writeLastArgs()
  {
    writeRowOf(lastArgs);
  }

  @Override
  public void writeCells(CellValue... values)
  {
    try
    {
      // The check happens before the row is written, so the row that would pass the limit is
      // dropped and the exception propagates out of the method unchanged.
      if (isLimitReached())
      {
        interrupted = true;
        throw new ReportInterruptedException(decode(15321, 30091));
      }
    }
    catch (ReportInterruptedException e)
    {
      throw wrap(e);
    }

    // All cells in a generic row are unflagged, unlike the string-based rows.
    writer.apply(Arrays.asList(values), Collections.nCopies(values.length, false));

    advance(1);
  }

  /**
   * The value goes in the first, flagged cell and the key in the second; keys must be at least as
   * long as values. These rows are not passed to advance.
   */
  public final void writeKeyValues(final String[] keys, final String[] values)
  {
    try
    {
      if (isLimitReached())
      {
        interrupted = true;
        return;
      }

      // The sections are separated on both sides; with null values only the two section breaks are
      // written.
      finishSection();

      if (values != null)
      {
        for (int i = 0; i < values.length; i++)
        {
          List<CellValue> cells = Arrays.asList(CellFactory.create(values[i]), CellFactory.create(keys[i]));
          writer.apply(cells, Arrays.asList(true, false));
        }
      }

      finishSection();
    }
    catch (ReportInterruptedException e)
    {
      throw wrap(e);
    }
  }

  public final void writeStrings(String... strings)
  {
    writeRowOf(strings);
  }

  public final void finishSection()
  {
    closeSection();
  }

  /**
   * One flagged cell, counted, then a section break.
   */
  public final void writeCell(String text)
  {
    writer.apply(Arrays.asList(CellFactory.create(text)), Collections.singletonList(true));
    advance(1);
    closeSection();
  }

  @Override
  public final void endReport()
  {
    closeSection();
  }

  /**
   * Counts one row for the leading break, then writes each inner array as its own row of flagged
   * cells with a section break after every one.
   */
  public final void writeColumns(String[][] cols)
  {
    closeSection();
    advance(1);
    for (String[] strings : cols)
    {
      writeRowOf(strings);
    }
  }

  public final void writeColumnsAt(String[][] cols, final int indent)
  {
    writeColumns(cols);
  }

  public void writeRowOf(String[] strings)
  {
    writeRowOptional(true, strings);
  }

  /**
   * A null array writes a section break in place of the row; close adds a further section break
   * after the row, so a null array with close true writes two.
   */
  public void writeRowOptional(final boolean close, final String[] strings)
  {
    try
    {
      if (strings == null)
      {
        closeSection();
      }
      else
      {
        try
        {
          // Lists.transform gives a view that maps each string through CellFactory.create as the
          // writer reads it.
          List<CellValue> cells = Lists.transform(Arrays.asList(strings), new Mapper<String, CellValue>()
          {
            @Override
            public CellValue apply(String instance)
            {
              return CellFactory.create(instance);
            }
          });
          writer.apply(cells, Collections.nCopies(strings.length, true));
          advance(1);
        }
        catch (ReportInterruptedException e)
        {
          throw wrap(e);
        }
      }

      if (close)
      {
        closeSection();
      }
    }
    catch (ReportInterruptedException e)
    {
      throw wrap(e);
    }
  }

  /**
   * Protected so subclasses writing their own rows can keep rowCount consistent with the limit
   * check.
   */
  protected final void advance(int by)
  {
    rowCount += by;
  }

  /**
   * Three rows: blank, one flagged cell built from two bundle-free decoded pieces around rowLimit,
   * blank. None of them is counted.
   */
  private final void writeFooter()
  {
    writer.apply(Collections.<CellValue>emptyList(), Collections.<Boolean>emptyList());
    writer.apply(Arrays.asList(CellFactory.create(decode(15322, -27040) + rowLimit + decode(15316, -2171))),
        Collections.singletonList(true));
    writer.apply(Collections.<CellValue>emptyList(), Collections.<Boolean>emptyList());
  }

  /**
   * Transposes the data: values must have at least three rows, and each column of them becomes one
   * output row of four cells. These rows are not passed to advance.
   */
  public final void writeGrid(ReportData result, int pageCount, boolean withTotals)
  {
    writeHeaderBlock(result, pageCount, true);

    String[][] values = result.getValues();

    boolean monthly = false;

    String monthlyString = result.getFlag();
    try
    {
      // A flag of exactly 1 means monthly; any other number, a null flag or text that does not
      // parse leaves monthly false, since the parse exception is swallowed.
      monthly = (Integer.parseInt(monthlyString) == 1);
    }
    catch (Exception e)
    {
    }

    for (int col = 0; col < values[0].length; col++)
    {
      CellValue[] cells = new CellValue[4];
      cells[0] = CellFactory.create(values[0][col]);
      cells[1] = CellFactory.create(values[1][col]);
      cells[2] = CellFactory.create(values[2][col]);

      if (withTotals)
      {
        // With totals on, the total label goes in the fourth cell of the first output row when
        // monthly, otherwise in the second; e.g. flag "0" puts it on column index 1 and blanks the
        // rest.
        if ((col == 0) && monthly)
        {
          cells[3] = CellFactory.create("" + bundle.getString(decode(15325, -22266)) + "");
        }
        else if ((col == 1) && !monthly)
        {
          cells[3] = CellFactory.create("" + bundle.getString(decode(15325, -22266)) + "");
        }
        else
        {
          cells[3] = CellFactory.BLANK;
        }
      }
      else
      {
        cells[3] = CellFactory.BLANK;
      }

      writer.apply(Arrays.asList(cells), Collections.nCopies(4, false));
    }

    writeFooterLine(result.getRowsFooter());
  }

  public final void writeMatrix(ReportData result, int pageCount, boolean withTotals)
  {
    writeHeaderBlock(result, pageCount, true);

    String[][] values = result.getValues();

    List<CellValue> cells;
    String formatFlag = "";

    // One marker per data column, filled from the flag string below.
    boolean[] monthly = new boolean[values[0].length];
    formatFlag = result.getFlag();

    for (int i = 1; i <= values[0].length; i++)
    {
      monthly[i - 1] = false;
      try
      {
        // Column i is marked when the decimal digits of i appear anywhere in the flag, so with 12
        // columns the flag "12" marks columns 1, 2 and 12. A null flag throws inside the try,
        // leaving every marker false.
        int index = formatFlag.indexOf(i + "");

        if (index > -1)
        {
          monthly[i - 1] = true;
        }
      }
      catch (Exception e)
      {
      }
    }

    // Same transposed layout as writeGrid, but the total label follows the per-column markers and
    // each row is counted.
    for (int i = 0; i < values[0].length; i++)
    {
      CellValue[] rows = new CellValue[4];
      rows[0] = CellFactory.create(values[0][i]);

      rows[1] = CellFactory.create(values[1][i]);
      rows[2] = CellFactory.create(values[2][i]);

      if (withTotals)
      {
        if (monthly[i])
        {
          rows[3] = CellFactory.create("" + bundle.getString(decode(15325, -22266)) + "");
        }
        else
        {
          rows[3] = CellFactory.BLANK;
        }
      }
      else
      {
        rows[3] = CellFactory.BLANK;
      }

      cells = Arrays.asList(rows);

      writer.apply(cells, Collections.nCopies(4, false));
      advance(1);
    }

    writeFooterLine(result.getRowsFooter());
  }

  public final void writeGroupedTable(ReportData result, int pageCount)
  {
    writeHeaderBlock(result, pageCount, false);
    // The groups list must hold, in order, two String arrays of group labels and two String
    // matrices of counts; the casts fail on anything else.
    List<?> stuff = result.getGroups();

    String[] groupsA = (String[]) stuff.get(0);
    String[] groupsB = (String[]) stuff.get(1);
    String[][] totalCount = (String[][]) stuff.get(2);
    String[][] totalChecked = (String[][]) stuff.get(3);

    // The grid is square: groupsA sets both dimensions, so groupsB and both matrices need at least
    // that many entries.
    final int arraySize = groupsA.length;
    String s = bundle.getString(decode(15296, -24866)) + "";

    writer.apply(Arrays.asList(CellFactory.create(s)), Collections.singletonList(false));
    advance(1);

    // The header row starts with a blank cell so the groupsB labels line up above the data
    // columns.
    CellValue[] columnHeader = new CellValue[arraySize + 1];
    columnHeader[0] = CellFactory.BLANK;

    for (int i = 0; i < arraySize; i++)
    {
      columnHeader[i + 1] = CellFactory.create(groupsB[i]);
    }

    writer.apply(Arrays.asList(columnHeader), Collections.nCopies(arraySize + 1, false));

    for (int i = 0; i < arraySize; i++)
    {
      CellValue[] rows = new CellValue[arraySize + 1];
      rows[0] = CellFactory.create(groupsA[i]);

      for (int j = 0; j < arraySize; j++)
      {
        // Count and checked values are joined with nothing between them, e.g. "5" and "3" become
        // "53".
        rows[j + 1] = CellFactory.create(totalCount[i][j] + "" + totalChecked[i][j] + "");
      }

      writer.apply(Arrays.asList(rows), Collections.nCopies(arraySize + 1, false));
    }

    writeFooterLine(result.getRowsFooter());
  }

  public final void writeDetailRows(ReportData result, int pageCount)
  {
    writeHeaderBlock(result, pageCount, false);
    List<CellValue> cells;
    String[][] values = result.getValues();

    // One row per entry of values[1], each starting with the same bundle label; values[0] is not
    // read here. These rows are not counted.
    for (int i = 0; i < values[1].length; i++)
    {
      CellValue[] rows = new CellValue[2];

      rows[0] = CellFactory.create(bundle.getString(decode(15296, -24866)) + "");

      rows[1] = CellFactory.create(values[1][i]);

      cells = Arrays.asList(rows);
      writer.apply(cells, Arrays.asList(false, false));
    }

    writeFooterLine(result.getRowsFooter());
  }

  public final void writeSelectedRows(ReportData result, int pageCount)
  {
    writeHeaderBlock(result, pageCount, false);
    List<CellValue> cells;

    String resultString = result.getFlag();
    String resultAnswer = "";

    String[][] values = result.getValues();

    CellValue[] rows;

    for (int i = 0; i < values[1].length; i++)
    {
      rows = new CellValue[3];
      rows[0] = CellFactory.create(bundle.getString(decode(15296, -24866)) + "");

      rows[1] = CellFactory.create(values[1][i]);
      // With a null flag resultAnswer stays empty for every row; otherwise the third cell carries
      // the label only on rows whose value matches the flag ignoring case.
      if (resultString != null)
      {
        if (resultString.equalsIgnoreCase(values[1][i]))
        {
          resultAnswer = "" + bundle.getString(decode(15325, -22266)) + "";
        }
        else
        {
          resultAnswer = "";
        }
      }

      rows[2] = CellFactory.create(resultAnswer);

      cells = Arrays.asList(rows);
      writer.apply(cells, Collections.nCopies(4, false));
    }

    writeFooterLine(result.getRowsFooter());
  }

  public final void writeTotals(ReportData result, int pageCount)
  {
    writeHeaderBlock(result, pageCount, true);
    List<CellValue> cells;
    String[][] values = result.getValues();

    // Index of the last data column, so the last output row gets the last label.
    int valuesLength = values[0].length - 1;
    String yes;

    for (int i = 0; i < values[0].length; i++)
    {
      yes = "";

      // With a single column, index 0 is both first and last; this branch wins, so only the total
      // label is appended.
      if (i == 0)
      {
        yes = "" + result.getTotalLabel() + "";
      }
      else if (i == valuesLength)
      {
        yes = "" + result.getLastLabel() + "";
      }

      cells = Arrays.asList(CellFactory.create(values[0][i] + yes), CellFactory.create(values[1][i]),
          CellFactory.create(values[2][i]));
      writer.apply(cells, Collections.nCopies(4, false));
      advance(1);
    }

    {
      // The summary row follows the data rows with a flagged bundle label and the summary value.
      CellValue[] rows = new CellValue[2];
      rows[0] = CellFactory.create(bundle.getString(decode(15326, 12713)) + "");
      rows[1] = CellFactory.create(result.getSummary());

      cells = Arrays.asList(rows);
      writer.apply(cells, Arrays.asList(true, false));
      advance(1);
    }

    writeFooterLine(result.getRowsFooter());
  }

  public final void writeCrossTab(ReportData result, int pageCount)
  {
    writeHeaderBlock(result, pageCount, false);
    // cubes is indexed by row label, then column label, then position; all cubes are assumed to
    // hold cubes[0][0].length positions.
    String[][][] cubes = result.getCubes();
    String[] rowLabels = result.getRowLabels();
    String[] columnLabels = result.getColumnLabels();
    String[][] cellLabels = result.getCellLabels();
    int[][] counts = result.getCounts();
    int maxIndex = cubes[0][0].length;
    // One leading blank column plus a pair of columns per row label; e.g. two row labels give five
    // columns.
    int numColumns = 2 * rowLabels.length + 1;

    List<CellValue> cells;

    String s = bundle.getString(decode(15296, -24866)) + "";

    cells = Arrays.asList(CellFactory.create(s));
    writer.apply(cells, Collections.singletonList(false));
    advance(1);

    s =
      bundle.getString(decode(15319, 9749)) + decode(15323, -8134) + result.getTotalLabel() + decode(15297, -18923)
        + bundle.getString(decode(15298, -10502)) + decode(15323, -8134) + result.getLastLabel() + ""
        + maxIndex;

    cells = Arrays.asList(CellFactory.create(s));
    writer.apply(cells, Collections.singletonList(false));

    // Each column label opens its own block: title row, header row, label row, maxIndex detail
    // rows, a totals row, then a section break.
    for (int i = 0; i < columnLabels.length; i++)
    {
      cells = Arrays.asList(CellFactory.create(columnLabels[i]));
      writer.apply(cells, Collections.singletonList(true));
      advance(1);

      // The header row is one cell shorter than the others; headers[2 * j] rewrites index 0 with a
      // blank on the first pass, so row labels land on indices 1, 3, ....
      CellValue[] headers = new CellValue[numColumns - 1];
      CellValue[] labels = new CellValue[numColumns];
      CellValue[][] detailRows = new CellValue[maxIndex][numColumns];
      CellValue[] totals = new CellValue[numColumns];

      headers[0] = CellFactory.BLANK;
      labels[0] = CellFactory.BLANK;
      totals[0] = CellFactory.create(bundle.getString(decode(15320, -13322)));

      for (int j = 0; j < rowLabels.length; j++)
      {
        headers[2 * j] = CellFactory.BLANK;
        headers[2 * j + 1] = CellFactory.create(rowLabels[j]);

        labels[2 * j + 1] = CellFactory.create(bundle.getString(decode(15300, 13686)));
        labels[2 * j + 2] = CellFactory.create(bundle.getString(decode(15314, 12207)));

        for (int k = 0; k < maxIndex; k++)
        {
          detailRows[k][0] = CellFactory.BLANK;
          // Odd columns number the positions from 1 and even columns hold the matching cube
          // entries.
          detailRows[k][2 * j + 1] = CellFactory.of(k + 1);

          detailRows[k][2 * j + 2] = CellFactory.create(cubes[j][i][k]);
        }

        // The label and count are joined with nothing between them.
        totals[2 * j + 1] = CellFactory.create(cellLabels[j][i] + "" + counts[j][i]);
        totals[2 * j + 2] = CellFactory.BLANK;
      }

      cells = Arrays.asList(headers);
      writer.apply(cells, Collections.nCopies(numColumns - 1, false));
      advance(1);

      cells = Arrays.asList(labels);
      writer.apply(cells, Collections.nCopies(numColumns, false));
      advance(1);

      for (int m = 0; m < maxIndex; m++)
      {
        cells = Arrays.asList(detailRows[m]);
        writer.apply(cells, Collections.nCopies(numColumns, false));
        advance(1);
      }

      cells = Arrays.asList(totals);
      writer.apply(cells, Collections.nCopies(numColumns, false));
      advance(1);

      finishSection();
    }

    // Replaces the static cachedStrings, shared by every instance, with a fresh two-entry array
    // whenever a view context is current.
    if (ViewContext.current() != null)
    {
      SpreadsheetOutputFormatter.setCachedStrings(new String[2]);
      return;
    }
  }

  public final void writeCount(int count, int totalChecked)
  {
    // With zero count a single flagged message cell is written; otherwise the message gets
    // totalChecked as the first argument and the remainder as the second, e.g. count 10 and
    // totalChecked 4 give "4" and "6". Neither row is counted.
    if (count == 0)
    {
      writer.apply(
        Arrays.asList(CellFactory.create(bundle.getString(decode(15299, -2261)))),
        Arrays.asList(true, false)
      );
      return;
    }

    writer.apply(
      Arrays.asList(CellFactory.create(MessageFormat.format(bundle.getString(decode(15318, 679)), "" + totalChecked,
        "" + (count - totalChecked)))), Arrays.asList(true, false)
    );
  }

  /**
   * Rows counted so far via advance; see the field for what is left out.
   */
  public int getRowCount()
  {
    return rowCount;
  }

  /**
   * Writes three counted rows: title with page count, subtitle, and the result's count, each led
   * by a flagged bundle label.
   */
  private final void writeHeaderBlock(ReportData result, int pageCount, boolean showOptionValue)
  {
    List<CellValue> cells;

    String[] rowHeaderText =
        new String[] { bundle.getString(decode(15327, -22415)) + "", result.getTitle(), "" + pageCount };
    cells =
        Arrays.asList(CellFactory.create(rowHeaderText[0]), CellFactory.create(rowHeaderText[1]),
            CellFactory.create(rowHeaderText[2]));

    writer.apply(cells, Arrays.asList(true, false, false));
    advance(1);

    rowHeaderText = new String[] { bundle.getString(decode(15315, -15848)) + "", result.getSubtitle() };
    cells = Arrays.asList(CellFactory.create(rowHeaderText[0]), CellFactory.create(rowHeaderText[1]));
    writer.apply(cells, Arrays.asList(true, false));
    advance(1);

    rowHeaderText = new String[] { bundle.getString(decode(15317, 19772)) + "", new Integer(result.getCount()).toString() };
    cells = Arrays.asList(CellFactory.create(rowHeaderText[0]), CellFactory.create(rowHeaderText[1]));
    writer.apply(cells, Arrays.asList(true, false));
    advance(1);

    // The option labels replace lastArgs, so a later writeLastArgs repeats this row unless
    // lastArgs is set again. writeLastArgs ends it with a section break and counts it.
    if (showOptionValue)
    {
      String[] labelValues =
      {
        bundle.getString(decode(15300, 13686)), bundle.getString(decode(15314, 12207)),
        "" + bundle.getString(decode(15324, 6706)) + ""
      };
      lastArgs = labelValues;
      writeLastArgs();
    }
  }

  /**
   * The label row is counted and then closed with a section break, which ends the report body.
   */
  private final void writeFooterLine(String numOfRows)
  {
    final List<CellValue> rows = Arrays.asList(CellFactory.create(bundle.getString(decode(15313, -30800))
        + decode(15312, 19827)), CellFactory.create(numOfRows));
    writer.apply(rows, Arrays.asList(true, false));
    advance(1);
    closeSection();
  }

  /**
   * Protected access lets subclasses read and replace the row kept for writeLastArgs.
   */
  protected final String[] getLastArgs()
  {
    return lastArgs;
  }

  protected final void setLastArgs(String[] lastLabelArgs)
  {
    this.lastArgs = lastLabelArgs;
  }

  protected final CellWriter getWriter()
  {
    return writer;
  }

  public ReportFormat getFormat()
  {
    return ReportFormat.SPREADSHEET;
  }

  /**
   * Each value is written as its own one-cell row through writeCells, so the limit check runs per
   * value and can throw partway; the stored lastArgs row follows.
   */
  public void writeValues(CellValue... cellValues)
  {
    if (cellValues != null)
    {
      for (CellValue value : cellValues)
      {
        writeCells(value);
      }
    }

    writeLastArgs();
  }

  /**
   * True only when the writer is a CsvWriter.
   */
  public boolean isStyled()
  {
    return writer instanceof CsvWriter;
  }

  /**
   * Static, so one array is shared by every instance; the static initializer sets it to null and
   * writeCrossTab can replace it.
   */
  private static String[] cachedStrings;

  public static void setCachedStrings(String[] cachedStrings)
  {
    SpreadsheetOutputFormatter.cachedStrings = cachedStrings;
  }

  public static String[] getCachedStrings()
  {
    return cachedStrings;
  }

  // The steps of OutputFormatter: a spreadsheet writes its titles, headers and rows as rows of
  // cells; the marks that open a body, table or row write nothing, those that close one end the section.

  private void writeHeading(String title, String subtitle, String note, String... columns)
  {
    if (title != null)
    {
      writeTitle(title);
    }
    if (subtitle != null)
    {
      writeSubtitle(subtitle);
    }
    if (note != null)
    {
      writeText(note);
    }
    writeHeader(columns);
  }

  /**
   * Opening a report writes nothing here; every other opening variant below goes through
   * writeHeading.
   */
  @Override
  public void start()
  {
  }

  @Override
  public void start(String title, String subtitle, String... columns)
  {
    writeHeading(title, subtitle, null, columns);
  }

  @Override
  public void start(String title, String subtitle, String note, String... columns)
  {
    writeHeading(title, subtitle, note, columns);
  }

  @Override
  public void startReport(String title, String subtitle, String... columns)
  {
    writeHeading(title, subtitle, null, columns);
  }

  @Override
  public void startReport(String title, String subtitle, String note, String... columns)
  {
    writeHeading(title, subtitle, note, columns);
  }

  @Override
  public void begin(String title, String subtitle, String... columns)
  {
    writeHeading(title, subtitle, null, columns);
  }

  @Override
  public void open(String title, String subtitle, String... columns)
  {
    writeHeading(title, subtitle, null, columns);
  }

  /**
   * End, finish, close and noMoreData all come down to one section break through endReport.
   */
  @Override
  public void end()
  {
    endReport();
  }

  @Override
  public void finish()
  {
    endReport();
  }

  @Override
  public void close()
  {
    endReport();
  }

  @Override
  public void noMoreData()
  {
    endReport();
  }

  /**
   * Titles, subtitles, messages and text each become a one-cell flagged row with no section break
   * after it.
   */
  @Override
  public void writeTitle(String title)
  {
    writeRowOptional(false, new String[] { title });
  }

  @Override
  public void writeTitle(String title, String subtitle, String... columns)
  {
    writeHeading(title, subtitle, null, columns);
  }

  @Override
  public void writeSubtitle(String subtitle)
  {
    writeRowOptional(false, new String[] { subtitle });
  }

  @Override
  public void writeHeader(String... columns)
  {
    if (columns != null && columns.length > 0)
    {
      writeRowOptional(false, columns);
    }
  }

  @Override
  public void writeHeader(String title, String subtitle, String... columns)
  {
    writeHeading(title, subtitle, null, columns);
  }

  @Override
  public void writeHeader(String title, String subtitle, String note, String... columns)
  {
    writeHeading(title, subtitle, note, columns);
  }

  @Override
  public void writeHeaders(String... columns)
  {
    writeHeader(columns);
  }

  @Override
  public void setColumns(String title, String subtitle, String... columns)
  {
    writeHeading(title, subtitle, null, columns);
  }

  @Override
  public void writeColumns(String... columns)
  {
    writeHeader(columns);
  }

  /**
   * The marks that open a header, body, table or rows write nothing; only the closing ones below
   * write a section break.
   */
  @Override
  public void endHeader()
  {
  }

  /**
   * Criteria and summaries go through writeTable, so blank-valued entries are dropped and the
   * table is framed by section breaks.
   */
  @Override
  public void writeCriteria(String[][] criteria)
  {
    writeTable(criteria);
  }

  @Override
  public void writeSummary(String[][] summary)
  {
    writeTable(summary);
  }

  @Override
  public void writeMessage(String message)
  {
    writeRowOptional(false, new String[] { message });
  }

  @Override
  public void writeText(String text)
  {
    writeRowOptional(false, new String[] { text });
  }

  /**
   * Writes the zero-count message through writeCount.
   */
  @Override
  public void writeNoRecords()
  {
    writeCount(0, 0);
  }

  @Override
  public void startBody()
  {
  }

  @Override
  public void beginBody()
  {
  }

  @Override
  public void beginData()
  {
  }

  @Override
  public void startTable()
  {
  }

  @Override
  public void endTable()
  {
    closeSection();
  }

  @Override
  public void endSection()
  {
    closeSection();
  }

  @Override
  public void endGroup()
  {
    closeSection();
  }

  @Override
  public void endBlock()
  {
    closeSection();
  }

  @Override
  public void startRows()
  {
  }

  @Override
  public void beginRows()
  {
  }

  @Override
  public void endRows()
  {
  }

  /**
   * Goes through writeCells, so the row limit applies and the exception can propagate.
   */
  @Override
  public void writeRow(CellValue... cells)
  {
    writeCells(cells);
  }

  @Override
  public void closeRow()
  {
  }

  /**
   * Returns its argument unchanged, so each throw wrap(e) rethrows the same exception object.
   */
  private static <T extends Exception> T wrap( T e )
  {
    return e;
  }

  /**
   * Decodes the string at the given index lazily and caches the result.
   */
  private static String decode( final int stringIndex, int codeSalt )
  {
    // The index is mixed with a fixed mask and cut to 16 bits; the result must fall inside the
    // 21-entry tables or the lookup fails.
    int arrayIndex = ( stringIndex ^ 0x3BD0 ) & 0xFFFF;

    // Each entry is transformed at most once; later calls return the cached string.
    if( decodedCache[arrayIndex] == null )
    {
      char[] value = strings[arrayIndex].toCharArray();

      // the first character selects the base key
      int code;
      // The low byte of the stored string's first character picks the base code.
      switch( value[0] & 0xFF )
      {
        case 0: code = 183; break;
        case 1: code = 60; break;
        case 2: code = 156; break;
        case 3: code = 177; break;
        case 4: code = 242; break;
        case 5: code = 250; break;
        case 6: code = 54; break;
        case 7: code = 231; break;
        case 8: code = 22; break;
        case 9: code = 193; break;
        case 10: code = 89; break;
        case 11: code = 101; break;
        case 12: code = 236; break;
        case 13: code = 200; break;
        case 14: code = 15; break;
        case 15: code = 59; break;
        case 16: code = 7; break;
        case 17: code = 181; break;
        case 18: code = 51; break;
        case 19: code = 70; break;
        case 20: code = 98; break;
        case 21: code = 0; break;
        case 22: code = 230; break;
        case 23: code = 4; break;
        case 24: code = 168; break;
        case 25: code = 27; break;
        case 26: code = 87; break;
        case 27: code = 44; break;
        case 28: code = 179; break;
        case 29: code = 81; break;
        case 30: code = 64; break;
        case 31: code = 237; break;
        case 32: code = 135; break;
        case 33: code = 246; break;
        case 34: code = 226; break;
        case 35: code = 186; break;
        case 36: code = 5; break;
        case 37: code = 244; break;
        case 38: code = 76; break;
        case 39: code = 72; break;
        case 40: code = 106; break;
        case 41: code = 143; break;
        case 42: code = 8; break;
        case 43: code = 6; break;
        case 44: code = 45; break;
        case 45: code = 119; break;
        case 46: code = 218; break;
        case 47: code = 95; break;
        case 48: code = 224; break;
        case 49: code = 139; break;
        case 50: code = 100; break;
        case 51: code = 132; break;
        case 52: code = 142; break;
        case 53: code = 16; break;
        case 54: code = 241; break;
        case 55: code = 18; break;
        case 56: code = 178; break;
        case 57: code = 209; break;
        case 58: code = 238; break;
        case 59: code = 12; break;
        case 60: code = 252; break;
        case 61: code = 187; break;
        case 62: code = 173; break;
        case 63: code = 202; break;
        case 64: code = 121; break;
        case 65: code = 127; break;
        case 66: code = 123; break;
        case 67: code = 234; break;
        case 68: code = 69; break;
        case 69: code = 32; break;
        case 70: code = 78; break;
        case 71: code = 58; break;
        case 72: code = 214; break;
        case 73: code = 182; break;
        case 74: code = 96; break;
        case 75: code = 99; break;
        case 76: code = 215; break;
        case 77: code = 63; break;
        case 78: code = 14; break;
        case 79: code = 217; break;
        case 80: code = 255; break;
        case 81: code = 203; break;
        case 82: code = 73; break;
        case 83: code = 120; break;
        case 84: code = 91; break;
        case 85: code = 140; break;
        case 86: code = 128; break;
        case 87: code = 93; break;
        case 88: code = 21; break;
        case 89: code = 104; break;
        case 90: code = 196; break;
        case 91: code = 53; break;
        case 92: code = 66; break;
        case 93: code = 232; break;
        case 94: code = 79; break;
        case 95: code = 165; break;
        case 96: code = 67; break;
        case 97: code = 205; break;
        case 98: code = 131; break;
        case 99: code = 37; break;
        case 100: code = 210; break;
        case 101: code = 117; break;
        case 102: code = 153; break;
        case 103: code = 30; break;
        case 104: code = 138; break;
        case 105: code = 38; break;
        case 106: code = 29; break;
        case 107: code = 47; break;
        case 108: code = 40; break;
        case 109: code = 141; break;
        case 110: code = 19; break;
        case 111: code = 198; break;
        case 112: code = 222; break;
        case 113: code = 211; break;
        case 114: code = 31; break;
        case 115: code = 62; break;
        case 116: code = 25; break;
        case 117: code = 251; break;
        case 118: code = 3; break;
        case 119: code = 167; break;
        case 120: code = 111; break;
        case 121: code = 82; break;
        case 122: code = 146; break;
        case 123: code = 116; break;
        case 124: code = 150; break;
        case 125: code = 239; break;
        case 126: code = 201; break;
        case 127: code = 20; break;
        case 128: code = 172; break;
        case 129: code = 163; break;
        case 130: code = 188; break;
        case 131: code = 115; break;
        case 132: code = 174; break;
        case 133: code = 223; break;
        case 134: code = 105; break;
        case 135: code = 65; break;
        case 136: code = 207; break;
        case 137: code = 147; break;
        case 138: code = 48; break;
        case 139: code = 97; break;
        case 140: code = 137; break;
        case 141: code = 77; break;
        case 142: code = 245; break;
        case 143: code = 166; break;
        case 144: code = 247; break;
        case 145: code = 204; break;
        case 146: code = 134; break;
        case 147: code = 41; break;
        case 148: code = 2; break;
        case 149: code = 75; break;
        case 150: code = 154; break;
        case 151: code = 83; break;
        case 152: code = 35; break;
        case 153: code = 227; break;
        case 154: code = 130; break;
        case 155: code = 254; break;
        case 156: code = 46; break;
        case 157: code = 195; break;
        case 158: code = 148; break;
        case 159: code = 23; break;
        case 160: code = 24; break;
        case 161: code = 11; break;
        case 162: code = 180; break;
        case 163: code = 149; break;
        case 164: code = 136; break;
        case 165: code = 49; break;
        case 166: code = 68; break;
        case 167: code = 61; break;
        case 168: code = 161; break;
        case 169: code = 208; break;
        case 170: code = 229; break;
        case 171: code = 90; break;
        case 172: code = 216; break;
        case 173: code = 1; break;
        case 174: code = 248; break;
        case 175: code = 171; break;
        case 176: code = 133; break;
        case 177: code = 225; break;
        case 178: code = 113; break;
        case 179: code = 243; break;
        case 180: code = 124; break;
        case 181: code = 235; break;
        case 182: code = 253; break;
        case 183: code = 33; break;
        case 184: code = 158; break;
        case 185: code = 213; break;
        case 186: code = 159; break;
        case 187: code = 219; break;
        case 188: code = 42; break;
        case 189: code = 184; break;
        case 190: code = 240; break;
        case 191: code = 169; break;
        case 192: code = 109; break;
        case 193: code = 152; break;
        case 194: code = 80; break;
        case 195: code = 57; break;
        case 196: code = 55; break;
        case 197: code = 52; break;
        case 198: code = 162; break;
        case 199: code = 112; break;
        case 200: code = 56; break;
        case 201: code = 191; break;
        case 202: code = 94; break;
        case 203: code = 28; break;
        case 204: code = 190; break;
        case 205: code = 220; break;
        case 206: code = 74; break;
        case 207: code = 212; break;
        case 208: code = 249; break;
        case 209: code = 50; break;
        case 210: code = 164; break;
        case 211: code = 102; break;
        case 212: code = 155; break;
        case 213: code = 39; break;
        case 214: code = 85; break;
        case 215: code = 107; break;
        case 216: code = 88; break;
        case 217: code = 126; break;
        case 218: code = 9; break;
        case 219: code = 86; break;
        case 220: code = 194; break;
        case 221: code = 26; break;
        case 222: code = 84; break;
        case 223: code = 43; break;
        case 224: code = 175; break;
        case 225: code = 108; break;
        case 226: code = 185; break;
        case 227: code = 145; break;
        case 228: code = 114; break;
        case 229: code = 71; break;
        case 230: code = 10; break;
        case 231: code = 125; break;
        case 232: code = 151; break;
        case 233: code = 118; break;
        case 234: code = 160; break;
        case 235: code = 157; break;
        case 236: code = 228; break;
        case 237: code = 144; break;
        case 238: code = 122; break;
        case 239: code = 129; break;
        case 240: code = 170; break;
        case 241: code = 233; break;
        case 242: code = 192; break;
        case 243: code = 221; break;
        case 244: code = 34; break;
        case 245: code = 176; break;
        case 246: code = 110; break;
        case 247: code = 206; break;
        case 248: code = 13; break;
        case 249: code = 189; break;
        case 250: code = 197; break;
        case 251: code = 199; break;
        case 252: code = 92; break;
        case 253: code = 17; break;
        case 254: code = 36; break;
        default: code = 103; break;
      }

      // Both starting keys are one byte of codeSalt minus the base code, wrapped into 0 to 255 by
      // adding 256 when negative; the low byte feeds the even positions and the high byte the odd
      // ones.
      int keyA1 = (    codeSalt & 0x00FF ) - code; if( keyA1 < 0 ) keyA1 += 256;
      int keyB1 = ( ( codeSalt & 0xFFFF ) >>> 8 ) - code; if( keyB1 < 0 ) keyB1 += 256;

      // even and odd positions use separate rolling keys, each fed by the decoded character
      for( int i = 0; i < value.length; i++ )
      {
        if( ( i & 1 ) == 0 )
        {
          value[i] ^= keyA1;
          // Each key is rotated right by three bits within a byte and then mixed with the
          // character just produced, so every character depends on the ones before it at the same
          // parity.
          keyA1 = ( ( (keyA1 >>> 3) | (keyA1 << 5) ) ^ value[i] ) & 0xFF;
        }
        else
        {
          value[i] ^= keyB1;
          keyB1 = ( ( (keyB1 >>> 3) | (keyB1 << 5) ) ^ value[i] ) & 0xFF;
        }
      }

      // Interning lets equal results share one String instance.
      decodedCache[arrayIndex] = new String( value ).intern();
    }

    return decodedCache[arrayIndex];
  }


  /**************************************
  * ENCODED STRINGS : BEGIN
  **************************************/
  private static final String[] strings;
  private static final String[] decodedCache;
  
  /**
   * Builds the strings table once when the class loads; decode depends on it being complete before
   * any instance writes a label.
   */
  static
  {
    String[] decoded = new String[21];
    int count = 0;
    String encoded = "";
    int encodedLength = "".length();

    // Starts the shared cachedStrings array as null.
    setCachedStrings( null );

    // the encoded data is split into length-prefixed segments, read from two blocks with different keys
    int key = 158;
    boolean lastBlock = false;
    int segmentLength = 2;
    int pos = -1;

    while( true )
    {
      pos++;
      // Reads one segment; after each segment the next character gives the following segment's
      // length.
      char[] chars = encoded.substring( pos, pos + segmentLength ).toCharArray();

      int g = 0;
      do
      {
        // Each character is mixed with the block key combined with a constant chosen by its
        // position modulo 7 within the segment.
        chars[g] ^= (key ^ ((g % 7 == 0) ? 38 : (g % 7 == 1) ? 148 : (g % 7 == 2) ? 162 : (g % 7 == 3) ? 116 : (g % 7 == 4) ? 188 : (g % 7 == 5) ? 135 : 128));
        g++;
      }
      while( g < chars.length );

      // Segments fill the table in order; the 21-entry array bounds how many the two blocks may
      // hold together.
      decoded[count++] = new String( chars ).intern();

      if( (pos += segmentLength) < encodedLength )
      {
        segmentLength = encoded.charAt( pos );
        continue;
      }

      // After the first block the loop switches once to the second block with its own key and
      // first segment length, and stops when that one ends.
      if( lastBlock ) break;

      encoded = "";
      encodedLength = "".length();
      segmentLength = 0x1F;
      pos = -1;
      key = 203;
      lastBlock = true;
    }

    strings = decoded;

    // Sized to match the table, with every entry null until decode fills it.
    decodedCache = new String[21];
  }

  /** Whether the output takes more than 255 columns: where this formatter enforces no limits. */
  public boolean supportsManyColumns()
  {
    return !limitEnabled;
  }
}
