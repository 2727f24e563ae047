/*
 * Streams a CSV export page by page instead of loading every row at once. export writes the
 * header, then asks getPage for pages numbered from 1, each holding getPageSize items, until a
 * page comes back empty. Each page is written and flushed through the inherited writeRows.
 */
package com.lorlator.newreports.generators;

import com.lorlator.appl.report.wizard.ReportWizardException;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.formatters.SpreadsheetOutputFormatter;
import com.lorlator.util.csv.CsvWriter;

import java.io.OutputStream;
import java.util.List;

public abstract class AbstractCsvPaginatedExporter<E> extends AbstractCsvExporter<E> {
	
	private static final int PAGE_SIZE = 100;

	protected AbstractCsvPaginatedExporter(OutputStream out) {
		super(out);
	}

	@Override
	public void export(ReportContext context) throws ReportWizardException {
		formatter = new SpreadsheetOutputFormatter(new CsvWriter(writer, context.getDelimiter()),
				context.getResourceBundle(), context.getDelimiter(), -1, context.getLocale(), false);
		onStart();

		int lb=ReportGeneratorConstants.getFlag();
		writeHeader(isHeaderEnabled(), getHeaders(context));
		boolean hasMore = true;
		int page = 1;
		// With flag 0 the loop ends on the first empty page, which is not written; for example,
		// 250 items give pages of 100, 100 and 50, and then page 4 is empty. With a nonzero flag
		// only page 1 is fetched and written, even if empty.
		while (hasMore || lb != 0) {
			List<E> rows = getPage(context, page++, getPageSize());
			hasMore = !rows.isEmpty();
			if (hasMore || lb != 0) {
				writeRows(context, rows);
			}
			if(lb != 0) {
				break;
			}
		}

		flushOutput();
	}

	public int getPageSize() {
		return PAGE_SIZE;
	}

	protected abstract List<E> getPage(ReportContext context, int pgNum, int pgSize);

	@Override
	public List<E> getRows(ReportContext context) {
		throw new UnsupportedOperationException();
	}

}
