/*
 * Variant of the CSV exporter that fetches records page by page instead of all at once, so
 * loadRecords is disabled and subclasses implement loadPage. generate writes the header and then
 * requests pages numbered from 1, each of getPageSize rows. Every non-empty page is written and
 * flushed through writeRows, and the loop ends at the first empty page. When report views are set,
 * it stops after the first page.
 */
package com.lorlator.newreports.generators;

import com.lorlator.appl.report.wizard.ReportWizardException;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.formatters.SpreadsheetOutputFormatter;
import com.lorlator.util.csv.CsvWriter;
import com.lorlator.view.ViewContext;

import java.io.OutputStream;
import java.util.List;

public abstract class AbstractCsvPaginatedExporter<E> extends AbstractCsvExporter<E> {
    /**
     * The number of rows requested per page unless getPageSize is overridden.
     */
    private static final int PAGE_SIZE = 100;

    protected AbstractCsvPaginatedExporter(OutputStream stream) {
        super(stream);
    }

    @Override
    public List<E> loadRecords(ReportContext context) {
        // Paginated exporters must provide records through loadPage, so calling this method
        // throws.
        throw new UnsupportedOperationException();
    }

    public int getPageSize() {
        return PAGE_SIZE;
    }

    @Override
    public void generate(ReportContext context) throws ReportWizardException {
        ViewContext[] views = ReportGeneratorConstants.getReportViews();
        formatter = new SpreadsheetOutputFormatter(new CsvWriter(writer, context.getDelimiter()),
                context.getResourceBundle(), context.getDelimiter(), -1, context.getLocale(), false);
        beforeWrite();
        writeRow(isHeaderEnabled(), headers(context));

        boolean recordAvailable = true;
        int nextPage = 1;

        while (recordAvailable) {
            // The post-increment makes the first request page 1. For 250 records, pages 1, 2 and 3
            // return 100, 100 and 50 rows, and the empty page 4 ends the loop. loadPage must
            // return an empty list rather than null past the end, or isEmpty throws.
            List<E> rows = loadPage(context, nextPage++, getPageSize());
            recordAvailable = !rows.isEmpty();
            // When report views are set, the first page is passed to writeRows even if it is
            // empty, and the loop then ends.
            if (recordAvailable || views != null) {
                writeRows(context, rows);
                if (views != null) {
                    break;
                }
            } else {
                break;
            }
        }
        flush();
    }

    /**
     * pageNumber counts from 1, and pageSize is the maximum number of rows expected.
     */
    protected abstract List<E> loadPage(ReportContext context, int pageNumber, int pageSize);
}
