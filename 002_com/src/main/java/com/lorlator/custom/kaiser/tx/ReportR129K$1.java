/*
 * Turns each result-set row into four cells of a PDF table and adds its amount to a running total
 * held by the report. Columns 2 to 5 give the date, two texts and the amount, and rows whose
 * amount is zero or less add nothing. The date format, the cell helper and the total all belong to
 * the owning report and are reached through its static accessors, so every row builds on the total
 * the previous row left.
 */
package com.lorlator.custom.kaiser.tx;

import com.lowagie.text.pdf.PdfPTable;
import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ResourceBundle;

class ReportR129K$1 implements RowProcessor {
    final ReportR129K report;
    final ResourceBundle bundle;
    final PdfPTable table;
    /**
     * Resource key for the text shown when a row has no date, set once by the static block.
     */
    private static final String NO_DATE_KEY;
    
    ReportR129K$1(final ReportR129K report, final ResourceBundle bundle, final PdfPTable table) {
        super();
        this.report = report;
        this.bundle = bundle;
        this.table = table;
    }
    
    @Override
    public void processRow(final ResultSet rs) throws SQLException {
        final Timestamp timestamp = ResultSetReader.getTimestamp(rs, 2, null);
        final String firstText = ResultSetReader.getString(rs, 3);
        final String secondText = ResultSetReader.getString(rs, 4);
        final double amount = ResultSetReader.getDouble(rs, 5, 0.0);
        // Returning here, before any cell is added, leaves the table without a partial row.
        if (amount <= 0.0) {
            return;
        }

        // A null timestamp, given null as its fallback, shows the localized no-date text instead
        // of a formatted date.
        final String dateText = (timestamp == null) ? this.bundle.getString(NO_DATE_KEY) : ReportR129K.getDateFormat(this.report).format(timestamp);
        ReportR129K.addCell(this.report, this.table, dateText, 0, 1);
        ReportR129K.addCell(this.report, this.table, firstText, 0, 1);
        ReportR129K.addCell(this.report, this.table, secondText, 0, 1);
        // Amount rounded to three decimals, shown and added to the running total.
        final double rounded = Math.round(amount * 1000.0) / 1000.0;
        // For 2.34567 the product 2345.67 rounds to 2346, shown as 2.346.
        ReportR129K.addCell(this.report, this.table, String.valueOf(rounded), 0, 1);
        // The same rounded value is added, so the total matches the shown cells.
        ReportR129K.setTotal(this.report, ReportR129K.getTotal(this.report) + rounded);
    }
    
    static {
        // Decodes the resource key; every character is xored with a key chosen by its position.
        final char[] charArray = "".toCharArray();
        final int length = charArray.length;
        int i = 0;
        do {
            final int key;
            // The key repeats every seven characters, so index 8 uses case 1: 4 xor 25 gives 29.
            switch (i % 7) {
                case 0: key = 160; break;
                case 1: key = 25; break;
                case 2: key = 104; break;
                case 3: key = 139; break;
                case 4: key = 165; break;
                case 5: key = 61; break;
                default: key = 142; break;
            }
            charArray[i] = (char) (charArray[i] ^ (4 ^ key));
            i++;
        } while (i < length);
        // Interning makes the key the shared pooled instance of that text.
        NO_DATE_KEY = new String(charArray).intern();
    }
}
