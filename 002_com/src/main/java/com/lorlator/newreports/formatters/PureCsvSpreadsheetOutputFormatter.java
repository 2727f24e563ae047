/*
 * Writes spreadsheet-formatted output as bare CSV rows without tables. writeSection and
 * writeSubsection only remember their column list and count a row, and endDocument later writes
 * that remembered list. writeArray writes a row and flushes the page at once. Each row reaches the
 * ReportWriter as cells made by CellFactory.
 */
package com.lorlator.newreports.formatters;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.lorlator.appl.user.User;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;
import com.lorlator.util.cell.ReportWriter;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

public class PureCsvSpreadsheetOutputFormatter extends SpreadsheetOutputFormatter
{
    public PureCsvSpreadsheetOutputFormatter(final ReportWriter rw, final CalendarFactory df, final Locale locale, final int currentUserId, final User loggedUser, final boolean nativeDates) {
        super(rw, df, locale, currentUserId, loggedUser, nativeDates);
    }
    
    @Override
    public final void endDocument() {
        this.writeRows(this.getLastArgs(), false);
    }
    
    @Override
    public final void writeArray(final String[] array) {
        this.writeRows(array, true);
    }
    
    /**
     * Converts the strings lazily through a Guava Lists.transform view, pairs each cell with a
     * true flag via nCopies, and counts one row per call. When
     * SpreadsheetOutputFormatter.getFlag() is nonzero, a null array just flushes the page and
     * writes no row.
     */
    private final void writeRows(final String[] array, final boolean flush) {
        final boolean flagSet = SpreadsheetOutputFormatter.getFlag() != 0;
        rowBlock: {
            if (array == null) {
                this.flushPage();
                if (flagSet) {
                    break rowBlock;
                }
            }
            this.getWriter().writeCells(Lists.transform(Arrays.asList(array), new Function<String, CellValue>() {
                @Override
                public CellValue apply(final String value) {
                    return CellFactory.create(value);
                }
            }), Collections.nCopies(array.length, true));
            this.advanceRowCount(1);
        }
        if (flush) {
            this.flushPage();
        }
    }
    
    /**
     * Tables are dropped; this formatter emits nothing for them.
     */
    @Override
    public void appendTable(final String[][] rows) {
    }
    
    @Override
    public void writeSection(final String title, final String subTitle, final String... columns) {
        this.setLastArgs(columns);
        // The row is counted now, although its cells are written only when endDocument runs.
        this.advanceRowCount(1);
    }
    
    @Override
    public void writeSubsection(final String title1, final String title2, final String title3, final String... columns) {
        this.setLastArgs(columns);
        this.advanceRowCount(1);
    }
}
