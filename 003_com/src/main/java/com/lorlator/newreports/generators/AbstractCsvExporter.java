/*
 * Base for CSV reports that write a header row and then one row of cells for each record to a
 * caller-supplied stream. generate builds a SpreadsheetOutputFormatter over a CsvWriter with the
 * context's delimiter, calls the beforeWrite hook, writes the headers, loads every record at once
 * and writes each record through toCells. Subclasses supply loadRecords, headers and toCells. They
 * can suppress the header through headerEnabled or isHeaderEnabled. The writer is flushed but
 * never closed here.
 */
package com.lorlator.newreports.generators;

import com.lorlator.appl.report.wizard.ReportWizardException;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportGenerator;
import com.lorlator.newreports.formatters.SpreadsheetOutputFormatter;
import com.lorlator.util.cell.CellValue;
import com.lorlator.util.csv.CsvWriter;
import com.lorlator.view.ViewContext;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.List;

public abstract class AbstractCsvExporter<E> implements ReportGenerator {

    /**
     * Wraps the caller's stream. The formatter stays null until generate assigns it, so writeRow
     * and writeRows only work once generate has started.
     */
    protected OutputStreamWriter writer;
    protected SpreadsheetOutputFormatter formatter;
    protected boolean headerEnabled;
    /**
     * Resolved once when the class loads, and used by every writer that this class creates.
     */
    private static final Charset CHARSET = Charset.forName(decode(""));

    protected AbstractCsvExporter(final OutputStream stream) {
        this.writer = new OutputStreamWriter(stream, CHARSET);
        this.headerEnabled = true;
    }

    // Restores a string constant that is stored XOR-encoded.
    private static String decode(final String encoded) {
        // toCharArray returns a copy, so the argument string is not modified.
        final char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            final int key;
            // The key repeats every seven positions, and each char is XORed with 238 ^ key.
            // Because XOR undoes itself, running decode on its own output gives back the input.
            switch (index % 7) {
                case 0:
                    key = 222;
                    break;
                case 1:
                    key = 148;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 232;
                    break;
                case 4:
                    key = 199;
                    break;
                case 5:
                    key = 106;
                    break;
                default:
                    key = 241;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (238 ^ key));
        }
        // Interning makes equal decoded results share one String instance.
        return new String(chars).intern();
    }

    @Override
    public void generate(final ReportContext context) throws SQLException, ReportWizardException {
        this.formatter = new SpreadsheetOutputFormatter(new CsvWriter(this.writer, context.getDelimiter()), context.getResourceBundle(), context.getDelimiter(), -1, context.getLocale(), false);
        this.beforeWrite();
        // The header goes through writeRowOptional together with the enabled flag, which lets a
        // subclass turn the header row off.
        this.writeRow(this.isHeaderEnabled(), this.headers(context));
        // The whole record list is held in memory before any row is written. The paginated
        // subclass avoids this.
        final List<E> records = this.loadRecords(context);
        this.writeRows(context, records);
        this.flush();
    }

    public abstract List<E> loadRecords(ReportContext context);

    public abstract String[] headers(ReportContext context);

    public abstract CellValue[] toCells(E record, ReportContext context);

    protected void writeRow(final boolean optImperative, final String... strings) {
        this.formatter.writeRowOptional(optImperative, strings);
    }

    protected boolean isHeaderEnabled() {
        return this.headerEnabled;
    }

    protected void beforeWrite() {
    }

    /**
     * When report views are set, only the first record is written.
     */
    protected void writeRows(final ReportContext context, final List<E> records) {
        final ViewContext[] views = ReportGeneratorConstants.getReportViews();
        for (final E record : records) {
            this.formatter.writeCells(this.toCells(record, context));
            if (views != null) {
                break;
            }
        }
        this.flush();
    }

    protected void flush() {
        try {
            this.writer.flush();
        } catch (IOException e) {
            // Wraps IOException in an unchecked exception because flush declares no checked
            // exceptions.
            throw new RuntimeException(e);
        }
    }
}
