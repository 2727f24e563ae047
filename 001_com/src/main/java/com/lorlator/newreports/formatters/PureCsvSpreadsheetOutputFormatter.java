/*
 * A spreadsheet formatter that writes bare rows of text cells with no titles or summaries.
 * writeTitle and writeTitleWithSubtitle only store the column names as headers, and startNewPage
 * later writes those headers as the first row. writeLine writes each data row and then ends the
 * section, while writeSummaryTable writes nothing. Both row writers go through writeRow, which
 * converts strings to cells and keeps the row count in step.
 */
package com.lorlator.newreports.formatters;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;
import com.lorlator.util.spreadsheet.SpreadsheetWriter;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

public class PureCsvSpreadsheetOutputFormatter extends SpreadsheetOutputFormatter {

    public PureCsvSpreadsheetOutputFormatter(SpreadsheetWriter writer, CalendarFactory calendarFactory, Locale choosenLocale, int uiLevel, UserAssignment userassignment, boolean isChosenSortedUp) {
        super(writer, calendarFactory, choosenLocale, uiLevel, userassignment, isChosenSortedUp);
    }

    /*
     * (non-Javadoc)
     * @see com.lorlator.newreports.formatters.SpreadsheetOutputFormatter#startNewPage()
     */
    @Override
    public final void startNewPage() {
        // The header row leaves the section open (closeSection false), so the data lines that
        // follow belong to the same section.
        writeRow(getHeaders(), false);
    }

    /*
     * (non-Javadoc)
     * @see com.lorlator.newreports.formatters.SpreadsheetOutputFormatter#writeLine(java.lang.String[])
     */
    @Override
    public final void writeLine(String[] entries) {
        // Each data line ends its section right after its row is written.
        writeRow(entries, true);
    }

    /**
     * Writes a row to the spreadsheet.
     * 
     * @param row           the cell texts, or null to only end the section
     * @param closeSection  whether the section is ended after the row
     */
    private final void writeRow(String[] row, boolean closeSection) {
        // The checkpoint comes from a static accessor on SpreadsheetOutputFormatter; whether it is
        // null decides whether a null row skips the write below.
        final int[] checkpoint = SpreadsheetOutputFormatter.getCheckpoint();
        write: {
            // A null row ends the current section, and when a checkpoint exists the labelled block
            // is left so no row is added.
            if (row == null) {
                endSection();
                if (checkpoint != null) {
                    break write;
                }
            }
            SpreadsheetWriter writer = getWriter();
            String[] values = row;
            // Lists.transform gives a view, so each string becomes a CellValue through CellFactory
            // as the writer reads it rather than in a copied list.
            writer.addRow(Lists.transform(Arrays.asList(values), new Function<String, CellValue>() {
                @Override
                public CellValue apply(String value) {
                    return CellFactory.create(value);
                }
            }), Collections.nCopies(values.length, true));
            // Counts the written row so the superclass row total matches the spreadsheet.
            addRows(1);
        }
        // Runs after the block whether a row was written or the block was left early, so a null
        // row with closeSection true ends the section twice.
        if (closeSection) {
        	endSection();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.lorlator.newreports.formatters.SpreadsheetOutputFormatter#writeTitle(java.lang.String, java.lang.String, java.lang.String[])
     */
    @Override
    public void writeTitle(String reportName, String scope, String... columnNames) {
        // reportName and scope are dropped; only the column names are kept, for startNewPage to
        // write later.
        setHeaders(columnNames);
        addRows(1);
    }

    /*
     * (non-Javadoc)
     * @see com.lorlator.newreports.formatters.SpreadsheetOutputFormatter#writeTitleWithSubtitle(java.lang.String, java.lang.String, java.lang.String, java.lang.String[])
     */
    @Override
    public void writeTitleWithSubtitle(String reportName, String scope, String subtitle, String... columnNames) {
        // The subtitle is dropped as well, so this behaves exactly like writeTitle.
        setHeaders(columnNames);
        addRows(1);
    }

    /*
     * (non-Javadoc)
     * @see com.lorlator.newreports.formatters.SpreadsheetOutputFormatter#writeSummaryTable(java.lang.String[][])
     */
    @Override
    public void writeSummaryTable(String[][] elements) {
        // We don't need this method in our implementation.
    }
}
