/*
 * Writes report content as rows of cells to a RowWriter, turning titles, criteria, remarks,
 * summary tables, score lists, grade tables and gradebooks into cell lists, each with a parallel
 * list of per-cell flags. Most write methods add to rowCount. endSection writes a blank separator
 * row, unless rowCount has passed maxRows on a truncatable formatter, in which case it only sets
 * truncated. writeCells throws ReportInterruptedException once the limit is passed, and writeTable
 * appends a footer naming maxRows when truncated is set. Headers stored by a title call or
 * writeReportHeader are written later by writeHeaders, and bundle keys come from decodeString over
 * a static table built at class load.
 */
package com.lorlator.newreports.formatters;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.grading.ReportModel;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportFormat;
import com.lorlator.newreports.ReportInterruptedException;
import com.lorlator.hierarchy.Clock;
import com.lorlator.util.BundleLoader;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.EKPDate;
import com.lorlator.util.Validate;
import com.lorlator.util.csv.CsvWriter;
import com.lorlator.util.sheet.CellValue;
import com.lorlator.util.sheet.RowWriter;
import com.lorlator.view.ViewContext;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import static com.lorlator.util.sheet.CellFactory.EMPTY;
import static com.lorlator.util.sheet.CellFactory.number;
import static com.lorlator.util.sheet.CellFactory.text;
import static java.util.Arrays.asList;
import com.lorlator.util.Mapper;
import com.lorlator.util.cell.CellFactory;
import java.util.Arrays;

/**
 * rowCount and truncated are never reset, so the row limit of an instance applies across
 * everything that instance writes.
 */
public class SpreadsheetOutputFormatter implements OutputFormatter
{
    /**
     * Destination of every row. Output goes through its writeRow method, or through its apply
     * method in closeSection and writeRowOptional.
     */
    private final RowWriter writer;
    /**
     * Passed with locale to EKPDate.showDate when the title's date text is built.
     */
    private final CalendarFactory settings;
    /**
     * Used only for the date text in the title row.
     */
    private final Locale locale;
    /**
     * Bundle loaded from the user's language in the constructor; every localized text and the
     * marker in the score methods is looked up here by a decoded key.
     */
    private final ResourceBundle messages;

    /**
     * Rows counted so far, raised only through addRows or advance and compared with maxRows by
     * isLimitReached; some write paths do not add to it.
     */
    private int rowCount = 0;
    /**
     * The value rowCount must exceed before the limit applies; the footer also prints it.
     */
    private final int maxRows;
    /**
     * Column texts written by writeHeaders: set by writeTitle, writeTitleWithClause,
     * writeReportHeader or setHeaders, and null until one of them runs.
     */
    private String[] headers = null;
    /**
     * When false, isLimitReached never returns true, so no row limit applies.
     */
    private final boolean truncatable;
    /**
     * Set once the limit is seen as passed and never cleared; writeTable reads it to decide on the
     * closing separator and footer.
     */
    private boolean truncated = false;

    /**
     * user must be non-null because its language is read here to load the bundle; the other
     * arguments are stored as given.
     */
    public SpreadsheetOutputFormatter(
            final RowWriter writer,
            final CalendarFactory settings,
            final Locale locale,
            final int maxRows,
            final UserAssignment user,
            final boolean truncatable)
    {
        this.settings = settings;
        this.writer = writer;
        this.locale = locale;
        this.maxRows = maxRows;
        this.messages = BundleLoader.load(user.getLanguage());
        this.truncatable = truncatable;
    }
    
    /**
     * Keeps the given headers for a later writeHeaders call and writes one counted row: statuses
     * first, then fromParens followed by the current date.
     */
    @Override
    public void writeTitle(
            final String statuses, 
            final String fromParens, 
            String ... headers)
    {
        this.headers = headers;
        // The flag list runs parallel to the cell list: here the statuses cell is flagged and the
        // dated cell is not.
        writer.writeRow(
                asList(text(statuses), text(appendDate(fromParens))), 
                asList(true, false));
        addRows(1);
    }
    
    /**
     * Same as writeTitle, with byClause as a third, unflagged cell; the flag list keeps one entry
     * per cell, three here.
     */
    @Override
    public void writeTitleWithClause(
            final String statuses, 
            final String fromParens,
            final String byClause,
            String ... headers)
    {
        this.headers = headers;
        writer.writeRow(
                asList(text(statuses), text(appendDate(fromParens)), text(byClause)), 
                asList(true, false, false));
        addRows(1);
    }

    /**
     * Joins fromParens directly to the current time from Clock.now(), so any space or bracket
     * between them must already be in fromParens; the date text depends on locale and settings.
     */
    private final String appendDate(String fromParens)
    {
        return fromParens + EKPDate.showDate(Clock.now(), true, locale, settings);
    }

    /**
     * A null array writes nothing. Otherwise a separator is written and one row is counted for it,
     * each remark whose second element is not blank becomes a two-cell row, and a closing
     * separator follows. Each remark needs at least two elements, and a remark with a blank second
     * element is skipped, label included.
     */
    @Override
    public void writeRemarks(String[][] remarks)
    {
        if (remarks != null)
        {
            endSection();
            // Counts the opening separator, because endSection does not count the rows it writes.
            addRows(1);
            for (String[] remark : remarks)
            {
                if (!Validate.isBlank(remark[1]))
                {
                    writer.writeRow(asList(text(remark[0]), text(remark[1])), 
                            asList(true, false));
                    addRows(1);
                }
            }

            endSection();
        }
    }

    /**
     * Writes an empty row as a section break, or, once the limit is passed, writes nothing and
     * sets truncated instead. It never changes rowCount, so separators count only where a caller
     * adds them.
     */
    protected final void endSection()
    {
        if (isLimitReached())
        {
            truncated = true;
        }
        else
        {
            writer.writeRow(Collections.<CellValue>emptyList(), Collections.<Boolean>emptyList());
        }
    }

    /**
     * True only when truncatable is set and rowCount is strictly greater than maxRows: with
     * maxRows 100, a count of 100 still passes and 101 stops.
     */
    private final boolean isLimitReached()
    {
        if (rowCount > maxRows && truncatable)
        {
            return true;
        }

        return false;
    }

    /**
     * Passes an empty table, so no data rows appear; only the truncation separator and footer can
     * be written, and only if truncated is already set.
     */
    @Override
    public final void writeEmptySummary()
    {
        writeTable(new String[0][0]);

    }

    /**
     * A null or empty text acts like writeEmptySummary; any other text becomes a one-row table
     * with the text in the first cell and an empty second cell.
     */
    @Override
    public final void writeSummary(String notFoundSummary)
    {
        if (notFoundSummary == null || "".equals(notFoundSummary))
        {
            writeTable(new String[0][0]);
        }
        else writeTable(new String[][]{{notFoundSummary, ""}});

    }

    /**
     * allSummaries must be non-null, and each inner array needs at least two entries; only the
     * first two are written. An empty outer array skips the separator and rows, but the truncation
     * check below still runs.
     */
    @Override
    public final void writeTable(String[][] allSummaries)
    {
        if (allSummaries.length > 0)
        {
            // Separator before the first summary row; if the limit is already passed, it sets
            // truncated instead of writing.
            endSection();
            for (int i = 0; i<allSummaries.length; i++)
            {
                writer.writeRow(asList(
                        text(allSummaries[i][0]),
                        text(allSummaries[i][1])), 
                        asList(true, false));
                addRows(1);
            }
        }

        // Truncation seen anywhere earlier, even by this call's own separator, closes the table
        // with a break and a footer naming maxRows.
        if (truncated)
        {
            endSection();
            writeFooter();
        }
    }
    
    /**
     * Writes the stored headers as one flagged row followed by a separator. With headers still
     * null, writeValues runs endSection twice, giving two separators and no header row.
     */
    @Override
    public void writeHeaders()
    {
        writeRowValues(headers);
    }

    // Stops the report once the row limit has been passed.
    @Override
    public void writeCells(CellValue ... cellValues)
    {
        // The check runs before the write, so the row that would exceed the limit is dropped.
        // truncated is set first so that a later writeTable adds the footer. The exception is
        // unchecked, since this method declares none.
        if (isLimitReached())
        {
            truncated = true;
            throw new ReportInterruptedException(decodeString(24191, -21308));
        }
        
        // Every cell gets a false flag, one per given value.
        writer.writeRow(asList(cellValues), Collections.nCopies(cellValues.length, false));
        addRows(1);
    }
    
    /**
     * If the limit is already passed, this only sets truncated and returns. Otherwise the criteria
     * rows are framed by two separators, pairing criteria[i] with times[i], so times must be at
     * least as long as criteria. A null criteria array writes just the two separators, and these
     * rows are not added to rowCount.
     */
    @Override
    public final void writeCriteria(String[] times, String[] criteria)
    {
        if (isLimitReached())
        {
            truncated = true;
            return;
        }
        
        endSection();
        if (criteria != null)
        {
            for (int i=0; i<criteria.length; i++)
            { 
                writer.writeRow(asList(text(criteria[i]), text(times[i])), asList(true, false));
            }
        }
        endSection();
    }
    
    /**
     * Goes through writeRowValues, so each row is followed by a separator.
     */
    @Override
    public final void writeRow(String... rowValues)
    {
        writeRowValues(rowValues);
    }
    
    /**
     * Only writes a section break, or sets truncated when the limit is passed.
     */
    @Override
    public final void closeTable()
    {
        endSection();
    }
    
    /**
     * Writes the text as a single flagged cell, counts it, then closes the section.
     */
    @Override
    public final void writeRemark(String remarks)
    {
        writer.writeRow(asList(text(remarks)), Collections.singletonList(true));
        addRows(1);
        endSection();
    }
    
    /**
     * Only writes a section break, or sets truncated when the limit is passed.
     */
    @Override
    public final void closeGroup()
    {
        endSection();
    }
    
    /**
     * grid must be non-null. This writes a separator and counts one row for it, then writes each
     * grid row through writeRowValues, so every row is followed by its own separator; a null row
     * gives two separators.
     */
    @Override
    public final void writeGrid(String[][] grid)
    {
        endSection();
        addRows(1);
        for (String[] row : grid)
        {
            writeRowValues(row);
        }
    }

    /**
     * Writes the grid exactly as writeGrid does.
     */
    @Override
    public final void writeGridWithMax(String[][] grid, int max)
    {
        writeGrid(grid);
    }

    /**
     * Shorthand for writeValues with a trailing separator.
     */
    public void writeRowValues(String[] values) {
        writeValues(true, values);
    }

    /**
     * A null array writes no row but still ends the section, and a set endsSection adds a second
     * break. Otherwise each string becomes a flagged text cell, null strings become empty text,
     * and rowCount grows by one.
     */
    public void writeValues(boolean endsSection, String[] values)
    {
        if (values == null)
        {
            endSection();
        }
        else
        {
            // Lists.transform returns a lazy view, so the function runs when the writer reads the
            // list, not at this point.
            writer.writeRow(
                    Lists.transform(asList(values),
                            new Function<String, CellValue>()
                            {
                                @Override
                                public CellValue apply(final String input)
                                {
                                    // Bare line feeds are widened to carriage return plus line
                                    // feed: "a\nb" becomes "a\r\nb", and text that already holds
                                    // "\r\n" becomes "\r\r\n".
                                    return text(input != null ? input.replace("\n", "\r\n") : "");
                                }
                            }),
                    Collections.nCopies(values.length, true));
            addRows(1);
        }
        
        if (endsSection)
        {
            endSection();
        }
    }
    
    /**
     * Only moves the counter: nothing is written and the limit is not checked here.
     */
    protected final void addRows(int rows)
    {
        rowCount += rows;
    }

    /**
     * Writes a blank row, a flagged one-cell row whose text joins two decoded pieces around
     * maxRows, and another blank row. None of the three is counted or checked against the limit,
     * so the footer always appears once called.
     */
    private final void writeFooter()
    {
        writer.writeRow(Collections.<CellValue>emptyList(), Collections.<Boolean>emptyList());
        writer.writeRow(
                asList(text(decodeString(24186, 30972) + maxRows + decodeString(24190, -21846))),
                Collections.singletonList(true));
        writer.writeRow(Collections.<CellValue>emptyList(), Collections.<Boolean>emptyList());
    }

    /**
     * Writes the report header with column headers, then one row per column of the scores matrix,
     * reading score[0], score[1] and score[2] at the same index. The truncated parameter hides the
     * field of the same name and decides only the fourth cell. These rows are not counted; the
     * summary row and its separator end the block.
     */
    @Override
    public final void writeScores(ReportModel report, int totalTests, boolean truncated)
    {
        writeReportHeader(report, totalTests, true);
        String[][] score = report.getScores();    

        boolean excused = false;

        // excused is true only when the excused text parses to exactly 1; a null or non-numeric
        // value makes parseInt throw, and the catch leaves excused false.
        try { excused = Integer.parseInt(report.getExcused()) == 1; }
        catch (Exception e) { /* do nothing */ }

        // The loop bound comes from score[0], so score[1] and score[2] need at least as many
        // entries.
        for (int i=0;  i<score[0].length;  i++)
        {
            CellValue[] r = new CellValue[4];
            r[0] = text(score[0][i]);
            r[1] = text(score[1][i]);
            r[2] = text(score[2][i]);
            // With truncated true, the marker goes on the first row when excused and on the second
            // row otherwise: an excused value of "1" marks row 0 and "0" marks row 1. Every other
            // row gets an empty fourth cell.
            if (!truncated)
            {
                r[3] = EMPTY;
            }
            else if (i == 0 && excused)
            {
                r[3] = text(""+messages.getString(decodeString(24189, -21877))+"");
            }
            else if (i == 1 && !excused)
            {
                r[3] = text(""+messages.getString(decodeString(24189, -21877))+"");
            }
            else r[3] = EMPTY;
            writer.writeRow(asList(r), Collections.nCopies(4, false));
        }
        writeSummaryRow(report.getSummary());
    }
    
    /**
     * Like writeScores, but each row can be marked on its own and every score row is counted.
     */
    @Override
    public final void writeExcusedScores(ReportModel report, int totalTests, boolean truncated)
    {
        writeReportHeader(report, totalTests, true);
        String[][] score = report.getScores();
        // Sized to the number of score columns; entry i-1 holds position i.
        boolean[] excused = new boolean[score[0].length];
        String report_excused = report.getExcused();

        // Positions run from 1, and position i is marked when the decimal text of i appears
        // anywhere in the excused string. Matching is by substring: with "12" and twelve scores,
        // positions 1, 2 and 12 are all marked. A null excused string makes indexOf throw, and the
        // catch leaves every position unmarked.
        for (int i=1;  i <= score[0].length;  i++)
        {
            excused[i-1] = false;
            try
            {
                if (report_excused.indexOf(i+"") > -1) 
                {
                    excused[i-1] = true;
                }
            }
            catch (Exception e) { /* do nothing */ }
        }

        for (int i=0;  i<score[0].length;  i++)
        {
            CellValue[] r = new CellValue[4];
            r[0] = text(score[0][i]);
            r[1] = text(score[1][i]);
            r[2] = text(score[2][i]);

            // Markers appear only when truncated is true; otherwise the fourth cell is always
            // empty.
            if (!truncated)
            {
                r[3] = EMPTY;
            }
            else if (excused[i])
            {
                r[3] = text(""+messages.getString(decodeString(24189, -21877))+"");
            }
            else r[3] = EMPTY;

            writer.writeRow(asList(r), Collections.nCopies(4, false));
            addRows(1);

        }

        writeSummaryRow(report.getSummary());
    }

    /**
     * Reads a four-element list from the model: type names, letter grades, a cutoff matrix and a
     * weight matrix, cast in that order, so any other layout fails with a ClassCastException or an
     * index error. The table is square: gradeLetters comes from the number of types and is also
     * the column count, so letterGrades and every cutoff and weight row need at least that many
     * entries.
     */
    @Override
    public final void writeGradeTable(ReportModel gradeSheet, int totalTests)
    {
        writeReportHeader(gradeSheet, totalTests, false);
        
        List typeCutoffs = gradeSheet.getGradeTable();
        String[] types = (String[]) typeCutoffs.get(0);
        String[] letterGrades = (String[]) typeCutoffs.get(1);
        String[][] cutoffs = (String[][]) typeCutoffs.get(2);
        String[][] weights = (String[][]) typeCutoffs.get(3);
        int gradeLetters = types.length;
        
        // Title row from the bundle, counted; the header and cutoff rows below are not counted.
        writer.writeRow(asList(text(messages.getString(decodeString(24185, -17833))+"")),
                Collections.singletonList(false));
        addRows(1);
        
        // One extra leading column: with three types the header row has four cells, an empty
        // corner followed by three letter grades.
        CellValue[] headerRow = new CellValue[gradeLetters+1];
        headerRow[0] = EMPTY;
        for (int i = 0; i<gradeLetters; i++)
        {
            headerRow[i+1] = text(letterGrades[i]);
        }
        writer.writeRow(asList(headerRow), Collections.nCopies(gradeLetters+1, false));
        
        for (int i = 0; i<gradeLetters; i++)
        {
            CellValue[] cutoffRow = new CellValue[gradeLetters+1];
            cutoffRow[0] = text(types[i]);
            
            for (int j = 0; j<gradeLetters; j++)
            {
                // Cutoff and weight are joined with nothing between them, so "90" and "1.0" give
                // "901.0".
                cutoffRow[j+1] = text(cutoffs[i][j] + "" + weights[i][j] +"");
            }
            writer.writeRow(asList(cutoffRow), Collections.nCopies(gradeLetters+1, false));
        }
        writeSummaryRow(gradeSheet.getSummary());
    }

    /**
     * Writes one row per entry of score[1], each pairing the same bundle text with the grade. The
     * report header is written without column headers, and these rows are not counted.
     */
    @Override
    public final void writeGradeList(ReportModel report, int totalTests)
    {        
        writeReportHeader(report, totalTests, false);
        String[][] score = report.getScores();
        
        // The bound comes from score[1], so score[0] is not read here.
        for (int i=0;  i<score[1].length;  i++)
        { 
            writer.writeRow(asList(text(messages.getString(decodeString(24185, -17833))+""), text(score[1][i])),
                    asList(false, false));
        }
        writeSummaryRow(report.getSummary());
    }

    /**
     * As writeGradeList, with a third cell that holds the marker when the grade equals
     * hiddenGrades ignoring case, and is empty otherwise or when hiddenGrades is null. Every row
     * whose grade matches is marked.
     */
    @Override
    public final void writeMarkedGradeList(ReportModel report, int totalTests)
    {
        writeReportHeader(report, totalTests, false);
        String hiddenGrades = report.getExcused();
        String[][] score = report.getScores();

        for (int i=0; i<score[1].length; i++)
        {
            writer.writeRow(
                    asList(text(messages.getString(decodeString(24185, -17833))+""),
                    text(score[1][i]),
                    text((hiddenGrades != null && hiddenGrades.equalsIgnoreCase(score[1][i])) 
                            ? ""+messages.getString(decodeString(24189, -21877))+"" : "")), 
                    Collections.nCopies(4, false));
        }

        writeSummaryRow(report.getSummary());
    }

    /**
     * Each row shows score[0][i] with a suffix: the first row gets report.getFrom(), the last row
     * report.getTo(), and middle rows none. With a single row only the from value is added,
     * because the i == 0 branch is checked first. Each row and the result row are counted before
     * the summary.
     */
    @Override
    public final void writeScoreRange(ReportModel report, int totalTests)
    {
        writeReportHeader(report, totalTests, true);
        String[][] score = report.getScores();
        // Index of the final row. It is -1 when score[0] is empty, and then the loop writes
        // nothing.
        int lastTest = score[0].length-1;

        for (int i=0;  i<score[0].length;  i++)
        {
            String suffix = "";
            if (i == 0)
            {
                suffix = ""+report.getFrom()+"";
            }
            else if (i == lastTest)
            {
                suffix = ""+report.getTo()+"";
            }
            writer.writeRow(
                    asList(text(score[0][i] + suffix), text(score[1][i]), text(score[2][i])),
                    Collections.nCopies(4, false));
            addRows(1);
        }
        writer.writeRow(
                asList(text(messages.getString(decodeString(24188, 6883))+""), text(report.getResult())),
                asList(true, false));
        addRows(1);
        writeSummaryRow(report.getSummary());
    }

    /**
     * Builds one block per milestone title i. The gradebook is indexed as [milestone name j][title
     * i][student k], and the student count is taken from gradebook[0][0], so every title and name
     * must hold that many students. Each block has a title row, a score header, a summary header,
     * one row per student and an averages row, then a separator.
     */
    @Override
    public final void writeGradebook(ReportModel report, int totalTests)
    {
        writeReportHeader(report, totalTests, false);
        String[][][] gradebook = report.getGradebook();
        String[] mileStoneNames = report.getMilestoneNames();
        String[] mileStoneTitles = report.getMilestoneTitles();

        String[][] averages = report.getAverages();
        int[][] hidden = report.getHidden();
        int stuCount = gradebook[0][0].length;

        // One leading column plus two per milestone name: with two names, gradeColumns is 5.
        int gradeColumns = 2 * mileStoneNames.length + 1;
        writer.writeRow(asList(text(
                messages.getString(decodeString(24185, -17833))+"")),
                Collections.singletonList(false));
        addRows(1);
        // Combines bundle texts, decoded separators, the from and to values, and the student count
        // appended with no separator; the row holding it is not counted.
        String summaryHeader = 
                messages.getString(decodeString(24178, 32087)) + decodeString(24166, 9250) + report.getFrom() 
                + decodeString(24180, 23108) + messages.getString(decodeString(24177, -9353)) + decodeString(24166, 9250) + 
                        report.getTo() + "" + stuCount;
        writer.writeRow(asList(text(summaryHeader)), Collections.singletonList(false));
        
        // Titles drive the blocks, and milestone names drive the column pairs inside each block.
        for (int i=0; i<mileStoneTitles.length; i++)
        {
            writer.writeRow(asList(text(mileStoneTitles[i])), Collections.singletonList(true));
            addRows(1);
            // This header is one cell shorter than the others: with two names it has four cells,
            // filled as empty, name 0, empty, name 1. At least one name is needed, or the write to
            // index 0 fails on a zero-length array.
            CellValue[] milestoneScoreHeader = new CellValue[gradeColumns-1];
            CellValue[] milestoneSummaryHeader = new CellValue[gradeColumns];
            CellValue[][] milestoneScores = new CellValue[stuCount][gradeColumns];
            CellValue[] milestoneAverages = new CellValue[gradeColumns];
            
            milestoneScoreHeader[0] = EMPTY;
            milestoneSummaryHeader[0] = EMPTY;
            milestoneAverages[0] = text(messages.getString(decodeString(24183, -5814)));
            // For name j, columns 2j+1 and 2j+2 hold its pair: with two names, a student row reads
            // empty, number and score for name 0, then number and score for name 1.
            for (int j=0; j<mileStoneNames.length; j++)
            {
                milestoneScoreHeader[2*j] = EMPTY;
                milestoneScoreHeader[2*j+1] = text(mileStoneNames[j]);
                milestoneSummaryHeader[2*j+1] = text(messages.getString(decodeString(24181, 23398)));
                milestoneSummaryHeader[2*j+2] = text(messages.getString(decodeString(24164, 32251)));

                for (int k=0; k<stuCount; k++)
                {
                    milestoneScores[k][0] = EMPTY;
                    // Student numbers start at 1 and repeat in every pair, as numeric cells rather
                    // than text.
                    milestoneScores[k][2*j+1] = number(k+1);
                    milestoneScores[k][2*j+2] = text(gradebook[j][i][k]);
                }
                
                // Average and hidden count are joined with nothing between them, so "7.5" and 2
                // give "7.52"; the cell after it stays empty.
                milestoneAverages[2*j+1] = text(averages[j][i] 
                        + "" + hidden[j][i]);
                milestoneAverages[2*j+2] = EMPTY;
            }
            
            writer.writeRow(asList(milestoneScoreHeader), 
                    Collections.nCopies(gradeColumns-1, false));
            addRows(1);
            writer.writeRow(asList(milestoneSummaryHeader), 
                    Collections.nCopies(gradeColumns, false));
            addRows(1);
            
            // Student rows are written and counted one by one, in student-number order.
            for (int j = 0; j<stuCount; j++)
            {
                writer.writeRow(asList(milestoneScores[j]), 
                        Collections.nCopies(gradeColumns, false));
                addRows(1);
            }
            
            // The averages row starts with a bundle text in the otherwise empty first column.
            writer.writeRow(asList(milestoneAverages), 
                    Collections.nCopies(gradeColumns, false));
            addRows(1);

            endSection();
        }
        // When a current view context exists, the static checkpoint is replaced by a new
        // two-element array of zeros, which every instance then sees.
        if (ViewContext.current() != null)
        {
            setCheckpoint(new int[2]);
        }
    }

    /**
     * A noscores of zero writes one fixed message. Otherwise the bundle pattern is filled with
     * threshold as argument 0 and the difference as argument 1: noscores 10 and threshold 3 pass
     * "3" and "7". Passing strings keeps MessageFormat from applying number formatting, and
     * neither row is counted.
     */
    @Override
    public final void writeScoreCount(int noscores, int threshold)
    {
        if (noscores == 0)
        {
            writer.writeRow(
                    asList(text(messages.getString(decodeString(24182, 32107)))), 
                    asList(true, false));
        }
        else
        {
            writer.writeRow(
                    asList(text(
                        MessageFormat.format(
                            messages.getString(decodeString(24187, 1079)), 
                            "" + threshold, 
                            "" + (noscores-threshold)))), 
                    asList(true, false));
        }
    }

    /**
     * Returns counted rows only; separators from endSection and rows from paths that skip addRows
     * are not included.
     */
    @Override
    public int getRowCount()
    {
        return rowCount;
    }

    /**
     * Writes three counted rows: a label with the report name and totalTests, a label with the
     * description, and a label with the count. With putHeader set, it replaces any headers stored
     * by an earlier title call with three bundle texts and writes them with a separator, so a
     * later writeHeaders repeats these texts.
     */
    private final void writeReportHeader(ReportModel report, int totalTests, boolean putHeader)
    {
        writer.writeRow(
                asList(
                        text(messages.getString(decodeString(24176, 7012))+""), 
                        text(report.getName()), 
                        text(""+totalTests)), 
                asList(true, false, false));
        addRows(1);
        
        writer.writeRow(
                asList(
                        text(messages.getString(decodeString(24179, -7393))+""), 
                        text(report.getDescription())), 
                asList(true, false));
        addRows(1);
        
        writer.writeRow(
                asList(
                        text(messages.getString(decodeString(24184, -23911))+""), 
                        text(new Integer(report.getCount()).toString())), 
                asList(true, false));
        addRows(1);
        
        if (putHeader)
        { 
            // Three texts for the first three columns of the score rows; the fourth, marker column
            // gets no header.
            headers = new String[]{
                messages.getString(decodeString(24181, 23398)), 
                messages.getString(decodeString(24164, 32251)), 
                ""+messages.getString(decodeString(24167, 9085))};
            
            writeHeaders();
        }
    }

    /**
     * Writes a flagged label, joined with a decoded suffix, next to the summary text, counts the
     * row, then closes the section.
     */
    private final void writeSummaryRow(String summary)
    {
        writer.writeRow(
                asList(
                        text(messages.getString(decodeString(24162, -6903))+decodeString(24165, -16529)), 
                        text(summary)), 
                asList(true, false));
        addRows(1);
        endSection();
    }

    /**
     * Returns the stored array itself, so changes made through it alter what writeHeaders writes.
     */
    protected final String[] getHeaders()
    {
        return headers;
    }

    /**
     * Keeps the caller's array by reference, so later edits by the caller show up in writeHeaders.
     */
    protected final void setHeaders(String[] headers)
    {
        this.headers = headers;
    }

    /**
     * Rows written straight to this writer skip the counting and limit checks of this class.
     */
    protected final RowWriter getWriter()
    {
        return writer;
    }

    @Override
    public ReportFormat getFormat()
    {
        return ReportFormat.SPREADSHEET;
    }

    /**
     * Each value becomes its own one-cell row through writeCells, so the limit is checked per
     * value, and the exception can stop the call before the headers are written. A null array
     * writes only the headers.
     */
    @Override
    public void writeCellsAndHeaders(CellValue... cellValues)
    {
        if (cellValues != null)
        {
            for (CellValue value : cellValues)
            {
                writeCells(value);
            }
        }
        
        writeHeaders();
    }

    /**
     * True only when the writer is a CsvWriter; any other RowWriter reports unpaged.
     */
    public boolean isPaged()
    {
        return writer instanceof CsvWriter;
    }
    
    /**
     * Static and shared by all instances; no synchronization guards it.
     */
    public static void setCheckpoint(int[] checkpoint)
    {
        SpreadsheetOutputFormatter.checkpoint = checkpoint;
    }
    
    public static int[] getCheckpoint()
    {
        return checkpoint;
    }
    
    /**
     * Static initializers run in textual order, so this one runs before the static block below;
     * placed after that block, its null would overwrite the array set there.
     */
    private static int[] checkpoint = null;
    
    //@formatter:off
    private static final String[] strings;
    /**
     * One slot per string-table entry, matching the 21 entries interpret creates; decodeString
     * fills the slots lazily.
     */
    private static final String[] decodedCache = new String[21];
    static {
        // Installs a three-element array of zeros as the checkpoint at class load, before the
        // string table is built.
        final int[] checkpoint = new int[3];
        setCheckpoint(checkpoint);
        // Fills the string table once; decodeString depends on it, so this must run before any
        // bundle lookup.
        strings = interpret("", "");
    }

    // Decodes an entry of the string table on first use and caches it.
    private static String decodeString(final int index, final int initialKey) {
        // The index argument is XORed with 0x5E76 and kept to 16 bits to pick a slot, and the
        // result must fall in 0 to 20 or the array access fails. The initial key is separate and
        // only seeds the two rolling keys.
        int idx = ((index ^ 0x5E76) & 0xFFFF);
        // Each slot is decoded once and then served from the cache.
        if (decodedCache[idx] == null) {
            final char[] chars = strings[idx].toCharArray();
            final int keyOffset;
            // The low byte of the entry's first char picks a key offset from a fixed 256-way
            // table, and the same offset is later subtracted from both key bytes.
            switch (chars[0] & 0xFF) {
                case 0:
                    keyOffset = 0x79;
                    break;
                case 1:
                    keyOffset = 0x96;
                    break;
                case 2:
                    keyOffset = 0xDB;
                    break;
                case 3:
                    keyOffset = 0x45;
                    break;
                case 4:
                    keyOffset = 0x9D;
                    break;
                case 5:
                    keyOffset = 0x0A;
                    break;
                case 6:
                    keyOffset = 0x5F;
                    break;
                case 7:
                    keyOffset = 0x72;
                    break;
                case 8:
                    keyOffset = 0xB5;
                    break;
                case 9:
                    keyOffset = 0x6C;
                    break;
                case 10:
                    keyOffset = 0xE8;
                    break;
                case 11:
                    keyOffset = 0x46;
                    break;
                case 12:
                    keyOffset = 0x41;
                    break;
                case 13:
                    keyOffset = 0x03;
                    break;
                case 14:
                    keyOffset = 0x09;
                    break;
                case 15:
                    keyOffset = 0x5B;
                    break;
                case 16:
                    keyOffset = 0x86;
                    break;
                case 17:
                    keyOffset = 0x80;
                    break;
                case 18:
                    keyOffset = 0xB8;
                    break;
                case 19:
                    keyOffset = 0x13;
                    break;
                case 20:
                    keyOffset = 0xBB;
                    break;
                case 21:
                    keyOffset = 0x7E;
                    break;
                case 22:
                    keyOffset = 0x6D;
                    break;
                case 23:
                    keyOffset = 0x29;
                    break;
                case 24:
                    keyOffset = 0x28;
                    break;
                case 25:
                    keyOffset = 0x75;
                    break;
                case 26:
                    keyOffset = 0x9C;
                    break;
                case 27:
                    keyOffset = 0xC4;
                    break;
                case 28:
                    keyOffset = 0xFA;
                    break;
                case 29:
                    keyOffset = 0x0D;
                    break;
                case 30:
                    keyOffset = 0xDD;
                    break;
                case 31:
                    keyOffset = 0xAB;
                    break;
                case 32:
                    keyOffset = 0x87;
                    break;
                case 33:
                    keyOffset = 0x37;
                    break;
                case 34:
                    keyOffset = 0xDE;
                    break;
                case 35:
                    keyOffset = 0x2E;
                    break;
                case 36:
                    keyOffset = 0xAE;
                    break;
                case 37:
                    keyOffset = 0x40;
                    break;
                case 38:
                    keyOffset = 0x00;
                    break;
                case 39:
                    keyOffset = 0xE6;
                    break;
                case 40:
                    keyOffset = 0xC7;
                    break;
                case 41:
                    keyOffset = 0x4D;
                    break;
                case 42:
                    keyOffset = 0xF5;
                    break;
                case 43:
                    keyOffset = 0xBA;
                    break;
                case 44:
                    keyOffset = 0x59;
                    break;
                case 45:
                    keyOffset = 0x56;
                    break;
                case 46:
                    keyOffset = 0x1A;
                    break;
                case 47:
                    keyOffset = 0xC1;
                    break;
                case 48:
                    keyOffset = 0x4C;
                    break;
                case 49:
                    keyOffset = 0x3B;
                    break;
                case 50:
                    keyOffset = 0x65;
                    break;
                case 51:
                    keyOffset = 0xDA;
                    break;
                case 52:
                    keyOffset = 0x49;
                    break;
                case 53:
                    keyOffset = 0x8A;
                    break;
                case 54:
                    keyOffset = 0x64;
                    break;
                case 55:
                    keyOffset = 0x81;
                    break;
                case 56:
                    keyOffset = 0xA8;
                    break;
                case 57:
                    keyOffset = 0x42;
                    break;
                case 58:
                    keyOffset = 0xA3;
                    break;
                case 59:
                    keyOffset = 0x94;
                    break;
                case 60:
                    keyOffset = 0x06;
                    break;
                case 61:
                    keyOffset = 0xE3;
                    break;
                case 62:
                    keyOffset = 0x23;
                    break;
                case 63:
                    keyOffset = 0xF3;
                    break;
                case 64:
                    keyOffset = 0x89;
                    break;
                case 65:
                    keyOffset = 0x6B;
                    break;
                case 66:
                    keyOffset = 0x0C;
                    break;
                case 67:
                    keyOffset = 0x3C;
                    break;
                case 68:
                    keyOffset = 0x5D;
                    break;
                case 69:
                    keyOffset = 0x50;
                    break;
                case 70:
                    keyOffset = 0xBC;
                    break;
                case 71:
                    keyOffset = 0xD8;
                    break;
                case 72:
                    keyOffset = 0x15;
                    break;
                case 73:
                    keyOffset = 0x34;
                    break;
                case 74:
                    keyOffset = 0x68;
                    break;
                case 75:
                    keyOffset = 0x66;
                    break;
                case 76:
                    keyOffset = 0x3F;
                    break;
                case 77:
                    keyOffset = 0xED;
                    break;
                case 78:
                    keyOffset = 0xCE;
                    break;
                case 79:
                    keyOffset = 0x12;
                    break;
                case 80:
                    keyOffset = 0xCB;
                    break;
                case 81:
                    keyOffset = 0xD4;
                    break;
                case 82:
                    keyOffset = 0x8B;
                    break;
                case 83:
                    keyOffset = 0xB6;
                    break;
                case 84:
                    keyOffset = 0x77;
                    break;
                case 85:
                    keyOffset = 0xF7;
                    break;
                case 86:
                    keyOffset = 0x82;
                    break;
                case 87:
                    keyOffset = 0xF8;
                    break;
                case 88:
                    keyOffset = 0x76;
                    break;
                case 89:
                    keyOffset = 0x9E;
                    break;
                case 90:
                    keyOffset = 0x69;
                    break;
                case 91:
                    keyOffset = 0xC8;
                    break;
                case 92:
                    keyOffset = 0x1F;
                    break;
                case 93:
                    keyOffset = 0xB3;
                    break;
                case 94:
                    keyOffset = 0xB1;
                    break;
                case 95:
                    keyOffset = 0x47;
                    break;
                case 96:
                    keyOffset = 0xD1;
                    break;
                case 97:
                    keyOffset = 0xBE;
                    break;
                case 98:
                    keyOffset = 0xF9;
                    break;
                case 99:
                    keyOffset = 0x1B;
                    break;
                case 100:
                    keyOffset = 0xAD;
                    break;
                case 101:
                    keyOffset = 0x93;
                    break;
                case 102:
                    keyOffset = 0xA0;
                    break;
                case 103:
                    keyOffset = 0xB7;
                    break;
                case 104:
                    keyOffset = 0xE5;
                    break;
                case 105:
                    keyOffset = 0x22;
                    break;
                case 106:
                    keyOffset = 0xA5;
                    break;
                case 107:
                    keyOffset = 0x2F;
                    break;
                case 108:
                    keyOffset = 0x7F;
                    break;
                case 109:
                    keyOffset = 0x8C;
                    break;
                case 110:
                    keyOffset = 0x9B;
                    break;
                case 111:
                    keyOffset = 0x74;
                    break;
                case 112:
                    keyOffset = 0x6F;
                    break;
                case 113:
                    keyOffset = 0x35;
                    break;
                case 114:
                    keyOffset = 0x20;
                    break;
                case 115:
                    keyOffset = 0xCD;
                    break;
                case 116:
                    keyOffset = 0xFF;
                    break;
                case 117:
                    keyOffset = 0x0F;
                    break;
                case 118:
                    keyOffset = 0xE2;
                    break;
                case 119:
                    keyOffset = 0x78;
                    break;
                case 120:
                    keyOffset = 0x97;
                    break;
                case 121:
                    keyOffset = 0x71;
                    break;
                case 122:
                    keyOffset = 0x19;
                    break;
                case 123:
                    keyOffset = 0x38;
                    break;
                case 124:
                    keyOffset = 0x73;
                    break;
                case 125:
                    keyOffset = 0xF1;
                    break;
                case 126:
                    keyOffset = 0x4A;
                    break;
                case 127:
                    keyOffset = 0x70;
                    break;
                case 128:
                    keyOffset = 0x8E;
                    break;
                case 129:
                    keyOffset = 0x31;
                    break;
                case 130:
                    keyOffset = 0xBD;
                    break;
                case 131:
                    keyOffset = 0x8D;
                    break;
                case 132:
                    keyOffset = 0x6E;
                    break;
                case 133:
                    keyOffset = 0x7C;
                    break;
                case 134:
                    keyOffset = 0x01;
                    break;
                case 135:
                    keyOffset = 0xF4;
                    break;
                case 136:
                    keyOffset = 0x11;
                    break;
                case 137:
                    keyOffset = 0xA4;
                    break;
                case 138:
                    keyOffset = 0x30;
                    break;
                case 139:
                    keyOffset = 0xC2;
                    break;
                case 140:
                    keyOffset = 0x26;
                    break;
                case 141:
                    keyOffset = 0x39;
                    break;
                case 142:
                    keyOffset = 0x05;
                    break;
                case 143:
                    keyOffset = 0xD2;
                    break;
                case 144:
                    keyOffset = 0x4B;
                    break;
                case 145:
                    keyOffset = 0x7B;
                    break;
                case 146:
                    keyOffset = 0x62;
                    break;
                case 147:
                    keyOffset = 0x07;
                    break;
                case 148:
                    keyOffset = 0x9F;
                    break;
                case 149:
                    keyOffset = 0xFB;
                    break;
                case 150:
                    keyOffset = 0x58;
                    break;
                case 151:
                    keyOffset = 0xC5;
                    break;
                case 152:
                    keyOffset = 0x84;
                    break;
                case 153:
                    keyOffset = 0xAC;
                    break;
                case 154:
                    keyOffset = 0x5A;
                    break;
                case 155:
                    keyOffset = 0xCA;
                    break;
                case 156:
                    keyOffset = 0x08;
                    break;
                case 157:
                    keyOffset = 0x91;
                    break;
                case 158:
                    keyOffset = 0xE1;
                    break;
                case 159:
                    keyOffset = 0x0B;
                    break;
                case 160:
                    keyOffset = 0xD6;
                    break;
                case 161:
                    keyOffset = 0xCC;
                    break;
                case 162:
                    keyOffset = 0x2B;
                    break;
                case 163:
                    keyOffset = 0x60;
                    break;
                case 164:
                    keyOffset = 0xE0;
                    break;
                case 165:
                    keyOffset = 0x5E;
                    break;
                case 166:
                    keyOffset = 0x54;
                    break;
                case 167:
                    keyOffset = 0xAA;
                    break;
                case 168:
                    keyOffset = 0xC6;
                    break;
                case 169:
                    keyOffset = 0xA1;
                    break;
                case 170:
                    keyOffset = 0xEC;
                    break;
                case 171:
                    keyOffset = 0xD3;
                    break;
                case 172:
                    keyOffset = 0x48;
                    break;
                case 173:
                    keyOffset = 0x1E;
                    break;
                case 174:
                    keyOffset = 0x7D;
                    break;
                case 175:
                    keyOffset = 0xEB;
                    break;
                case 176:
                    keyOffset = 0x7A;
                    break;
                case 177:
                    keyOffset = 0x04;
                    break;
                case 178:
                    keyOffset = 0x25;
                    break;
                case 179:
                    keyOffset = 0x61;
                    break;
                case 180:
                    keyOffset = 0xF2;
                    break;
                case 181:
                    keyOffset = 0x16;
                    break;
                case 182:
                    keyOffset = 0xD5;
                    break;
                case 183:
                    keyOffset = 0x53;
                    break;
                case 184:
                    keyOffset = 0xC3;
                    break;
                case 185:
                    keyOffset = 0xA9;
                    break;
                case 186:
                    keyOffset = 0xD0;
                    break;
                case 187:
                    keyOffset = 0x1D;
                    break;
                case 188:
                    keyOffset = 0x6A;
                    break;
                case 189:
                    keyOffset = 0x27;
                    break;
                case 190:
                    keyOffset = 0xBF;
                    break;
                case 191:
                    keyOffset = 0xE7;
                    break;
                case 192:
                    keyOffset = 0x85;
                    break;
                case 193:
                    keyOffset = 0xE9;
                    break;
                case 194:
                    keyOffset = 0xE4;
                    break;
                case 195:
                    keyOffset = 0xB0;
                    break;
                case 196:
                    keyOffset = 0xB4;
                    break;
                case 197:
                    keyOffset = 0x4F;
                    break;
                case 198:
                    keyOffset = 0x4E;
                    break;
                case 199:
                    keyOffset = 0x02;
                    break;
                case 200:
                    keyOffset = 0x3A;
                    break;
                case 201:
                    keyOffset = 0x21;
                    break;
                case 202:
                    keyOffset = 0x95;
                    break;
                case 203:
                    keyOffset = 0x92;
                    break;
                case 204:
                    keyOffset = 0xD9;
                    break;
                case 205:
                    keyOffset = 0x83;
                    break;
                case 206:
                    keyOffset = 0xC0;
                    break;
                case 207:
                    keyOffset = 0x2D;
                    break;
                case 208:
                    keyOffset = 0x43;
                    break;
                case 209:
                    keyOffset = 0x55;
                    break;
                case 210:
                    keyOffset = 0xDF;
                    break;
                case 211:
                    keyOffset = 0xEA;
                    break;
                case 212:
                    keyOffset = 0xA6;
                    break;
                case 213:
                    keyOffset = 0xD7;
                    break;
                case 214:
                    keyOffset = 0xF6;
                    break;
                case 215:
                    keyOffset = 0x0E;
                    break;
                case 216:
                    keyOffset = 0x52;
                    break;
                case 217:
                    keyOffset = 0x57;
                    break;
                case 218:
                    keyOffset = 0xAF;
                    break;
                case 219:
                    keyOffset = 0xA7;
                    break;
                case 220:
                    keyOffset = 0x3E;
                    break;
                case 221:
                    keyOffset = 0x3D;
                    break;
                case 222:
                    keyOffset = 0x90;
                    break;
                case 223:
                    keyOffset = 0xB9;
                    break;
                case 224:
                    keyOffset = 0x8F;
                    break;
                case 225:
                    keyOffset = 0x2A;
                    break;
                case 226:
                    keyOffset = 0x17;
                    break;
                case 227:
                    keyOffset = 0xCF;
                    break;
                case 228:
                    keyOffset = 0x33;
                    break;
                case 229:
                    keyOffset = 0x88;
                    break;
                case 230:
                    keyOffset = 0x18;
                    break;
                case 231:
                    keyOffset = 0x67;
                    break;
                case 232:
                    keyOffset = 0xA2;
                    break;
                case 233:
                    keyOffset = 0x63;
                    break;
                case 234:
                    keyOffset = 0xFE;
                    break;
                case 235:
                    keyOffset = 0xEE;
                    break;
                case 236:
                    keyOffset = 0xF0;
                    break;
                case 237:
                    keyOffset = 0xEF;
                    break;
                case 238:
                    keyOffset = 0xDC;
                    break;
                case 239:
                    keyOffset = 0x51;
                    break;
                case 240:
                    keyOffset = 0x9A;
                    break;
                case 241:
                    keyOffset = 0x14;
                    break;
                case 242:
                    keyOffset = 0x44;
                    break;
                case 243:
                    keyOffset = 0x32;
                    break;
                case 244:
                    keyOffset = 0x98;
                    break;
                case 245:
                    keyOffset = 0xC9;
                    break;
                case 246:
                    keyOffset = 0x99;
                    break;
                case 247:
                    keyOffset = 0x1C;
                    break;
                case 248:
                    keyOffset = 0x36;
                    break;
                case 249:
                    keyOffset = 0x24;
                    break;
                case 250:
                    keyOffset = 0xB2;
                    break;
                case 251:
                    keyOffset = 0xFD;
                    break;
                case 252:
                    keyOffset = 0x2C;
                    break;
                case 253:
                    keyOffset = 0x5C;
                    break;
                case 254:
                    keyOffset = 0x10;
                    break;
                // Reached only for 255, since the mask keeps the value in 0 to 255 and every other
                // value has its own arm.
                default:
                    keyOffset = 0xFC;
                    break;
            }
            // Low byte of the initial key minus the offset.
            final int key1 = (initialKey & 0xFF) - keyOffset;
            // Second byte of the initial key, taken from its low 16 bits, minus the same offset.
            final int key2 = ((initialKey & 0xFFFF) >>> 8) - keyOffset;
            final String result;
            // Negative results wrap back into a byte: a low byte of 0x10 with an offset of 0x20
            // gives -0x10, which becomes 0xF0.
            int k1 = key1 < 0 ? key1 + 256 : key1;
            int k2 = key2 < 0 ? key2 + 256 : key2;

            // even and odd positions use separate rolling keys, fed by the decoded chars
            for (int i = 0; i < chars.length; i++) {
                // Even positions, the first char included, use k1, and odd positions use k2.
                if (i % 2 == 0) {
                    chars[i] ^= k1;
                    // The key is rotated right by three bits within a byte and mixed with the char
                    // just decoded; for example, a k1 of 0x01 rotates to 0x20 before the XOR.
                    k1 = ((k1 >>> 3 | k1 << 5) ^ chars[i]) & 0xFF;
                } else {
                    chars[i] ^= k2;
                    k2 = ((k2 >>> 3 | k2 << 5) ^ chars[i]) & 0xFF;
                }
            }
            // Interned, so repeated lookups of the same slot share one String instance.
            result = new String(chars).intern();
            decodedCache[idx] = result;
        }
        return decodedCache[idx];
    }

    // Builds the string table from two blocks of length-prefixed chunks, each XORed with its own seed.
    private static String[] interpret(final String data, final String moreData) {
        // Counts filled slots; the output holds 21 entries, so more chunks than that would
        // overflow it.
        int outputOffset = 0;
        final String[] output = new String[21];
        String block = data;
        int maxData = block.length();
        // Starting at -1 lets the increment at the top of the loop land on 0, so the first chunk
        // has no length char in front of it and uses the fixed length of 31.
        int index = -1;
        int length = 31;
        int seed = 1;
        while (true) {
            index++;
            // Each chunk begins one char after its length char, which the increment above skips;
            // the substring fails if a length runs past the end of the block.
            final char[] chars = block.substring(index, index + length).toCharArray();
            int j = 0;
            do {
                final int key;
                // The key cycles through seven fixed values by position within the chunk, restarts
                // at 0 for every chunk, and is combined with the seed of the current block.
                switch (j % 7) {
                    case 0:
                        key = 0x58;
                        break;
                    case 1:
                        key = 0x4E;
                        break;
                    case 2:
                        key = 0xF0;
                        break;
                    case 3:
                        key = 0x56;
                        break;
                    case 4:
                        key = 0xD6;
                        break;
                    case 5:
                        key = 0xCF;
                        break;
                    default:
                        key = 0x7B;
                        break;
                }
                // Seed 1 applies to the first block and 127 to the second.
                chars[j] = (char) (chars[j] ^ (seed ^ key));
                j++;
            } while (j < chars.length);
            output[outputOffset++] = new String(chars).intern();
            // Moves to the char after the chunk, which holds the length of the next chunk.
            index += length;
            if (index < maxData) {
                /* the next char holds the length of the next chunk */
                length = block.charAt(index);
            } else if (seed == 1) {
                /* first block done, continue with the second one */
                block = moreData;
                maxData = block.length();
                // The first chunk of the second block also has no length char in front of it and
                // is two chars long.
                length = 2;
                index = -1;
                seed = 127;
            } else {
                // Returns once the second block is used up; any slot never filled stays null.
                return output;
            }
        }
    }
    //@formatter:on
  private boolean interrupted = false;

  /**
   * A variant of endSection that writes its break through writer.apply and records a passed limit
   * in interrupted rather than truncated, so the footer check in writeTable does not see it.
   */
  protected final void closeSection()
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
      // wrap returns its argument unchanged, so the caught exception is rethrown as is.
      throw wrap(e);
    }
  }

  /**
   * Mirrors writeValues through writer.apply and advance. A null array closes the section;
   * otherwise one row of cells from CellFactory.create, each flagged true, is written and counted.
   * close adds a trailing break, and the strings reach CellFactory.create unchanged, with no
   * line-feed widening or null replacement.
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
          // Another lazy transformed view, so CellFactory.create runs when the writer reads the
          // cells.
          List<CellValue> cells = Lists.transform(Arrays.asList(strings), new Mapper<String, CellValue>()
          {
            @Override
            public CellValue apply(String instance)
            {
              return CellFactory.create(instance);
            }
          });
          writer.apply(cells, Collections.nCopies(strings.length, true));
          // Counted only after apply returns; if apply throws, rowCount stays unchanged.
          advance(1);
        }
        catch (ReportInterruptedException e)
        {
          throw wrap(e);
        }
      }

      // A break after the row only when close is set, matching endsSection in writeValues.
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
   * Same as addRows: moves the counter with no write and no limit check.
   */
  protected final void advance(int by)
  {
    rowCount += by;
  }

  /**
   * Returns its argument as is, so each catch block that uses it rethrows the caught exception
   * unchanged.
   */
  private static <T extends Exception> T wrap( T e )
  {
    return e;
  }
}
