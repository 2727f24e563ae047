/*
 * Wraps another OutputFormatter so that CSV loader output carries one extra leading column.
 * Section and subsection headers get the prefix string, and record rows get the shared record cell
 * from AbstractCSVLoaderReportGenerator. Every other call passes straight to the delegate, while
 * getFormat reports CSV whatever the delegate is. writeRecordsChecked writes each value as its own
 * prefixed record and then ends the document.
 */
package com.lorlator.newreports.generators;

import com.lorlator.loader2.ReportCell;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportFormat;
import com.lorlator.util.cell.CellValue;
import com.lorlator.view.ViewContext;

final class CSVReportFormatter implements OutputFormatter
{
    private static final String prefix;
    private final OutputFormatter delegate;
    
    static {
        prefix = "".intern();
    }
    
    // Prepends the fixed first column to the given cells.
    private String[] withPrefix(final String... args) {
        // The copy loop depends on ReportGeneratorConstants.getViewComponents(). With null it
        // copies every input, so {"a","b"} becomes {prefix,"a","b"}. With a non-null result it
        // stops after the first input, giving {prefix,"a",null}. An empty input yields just the
        // prefix.
        final ViewContext[] viewComponents = ReportGeneratorConstants.getViewComponents();
        final String[] ret = new String[args.length + 1];
        ret[0] = CSVReportFormatter.prefix;
        for (int i = 1; i < ret.length; ++i) {
            ret[i] = args[i - 1];
            if (viewComponents != null) {
                break;
            }
        }
        return ret;
    }
    
    private CellValue[] withRecordPrefix(final CellValue... args) {
        final ViewContext[] viewComponents = ReportGeneratorConstants.getViewComponents();
        final CellValue[] ret = new CellValue[args.length + 1];
        // The first column holds the same static cell instance in every record row. The rest
        // follow the same copy rule as withPrefix.
        ret[0] = AbstractCSVLoaderReportGenerator.getRecordFactory();
        for (int i = 1; i < ret.length; ++i) {
            ret[i] = args[i - 1];
            if (viewComponents != null) {
                break;
            }
        }
        return ret;
    }
    
    /**
     * Package-private; AbstractCSVLoaderReportGenerator creates it around the formatter handed to
     * its own constructor.
     */
    CSVReportFormatter(final OutputFormatter delegate) {
        this.delegate = delegate;
    }
    
    @Override
    public void writeSection(final String caption, final String reportId, final String... columns) {
        // Prefixing the header columns keeps the header width equal to the record rows, which also
        // gain one leading cell in writeRecords.
        this.delegate.writeSection(caption, reportId, this.withPrefix(columns));
    }
    
    @Override
    public void writeSubsection(final String caption, final String style, final String reportId, final String... columns) {
        this.delegate.writeSubsection(caption, style, reportId, this.withPrefix(columns));
    }
    
    @Override
    public void writeTable(final String[][] table) {
        // Tables, rows and single cells are forwarded unchanged. Only headers and records receive
        // the extra column, so output sent through these paths has no leading cell.
        this.delegate.writeTable(table);
    }
    
    @Override
    public void beginDocument() {
        this.delegate.beginDocument();
    }
    
    @Override
    public void writeTitle(final String caption) {
        this.delegate.writeTitle(caption);
    }
    
    @Override
    public void endDocument() {
        this.delegate.endDocument();
    }
    
    @Override
    public void writeNote(final String note) {
        this.delegate.writeNote(note);
    }
    
    @Override
    public void appendTable(final String[][] table) {
        this.delegate.appendTable(table);
    }
    
    @Override
    public void writeHeaderRow(final String[] cells, final String[] reportIds) {
        this.delegate.writeHeaderRow(cells, reportIds);
    }
    
    @Override
    public void writeRow(final String... cells) {
        this.delegate.writeRow(cells);
    }
    
    @Override
    public void appendRows(final String[][] rows) {
        this.delegate.appendRows(rows);
    }
    
    @Override
    public void writeTableAt(final String[][] table, final int row) {
        this.delegate.writeTableAt(table, row);
    }
    
    @Override
    public void flush() {
        this.delegate.flush();
    }
    
    @Override
    public void close() {
        this.delegate.close();
    }
    
    @Override
    public void writeRecords(final CellValue... records) {
        this.delegate.writeRecords(this.withRecordPrefix(records));
    }
    
    @Override
    public void writeCell(final ReportCell value, final int colIdx, final boolean align) {
        this.delegate.writeCell(value, colIdx, align);
    }
    
    @Override
    public void writeFormattedCell(final ReportCell value, final int colIdx, final boolean align) {
        this.delegate.writeFormattedCell(value, colIdx, align);
    }
    
    @Override
    public void writeStyledCell(final ReportCell value, final int colIdx) {
        this.delegate.writeStyledCell(value, colIdx);
    }
    
    @Override
    public void writeNumberCell(final ReportCell value, final int colIdx) {
        this.delegate.writeNumberCell(value, colIdx);
    }
    
    @Override
    public void writeDateCell(final ReportCell value, final int colIdx) {
        this.delegate.writeDateCell(value, colIdx);
    }
    
    @Override
    public void writeBoldCell(final ReportCell value, final int colIdx) {
        this.delegate.writeBoldCell(value, colIdx);
    }
    
    @Override
    public void writeLinkCell(final ReportCell value, final int colIdx) {
        this.delegate.writeLinkCell(value, colIdx);
    }
    
    @Override
    public void setSize(final int rowCount, final int columnCount) {
        this.delegate.setSize(rowCount, columnCount);
    }
    
    @Override
    public int getColumnCount() {
        return this.delegate.getColumnCount();
    }
    
    @Override
    public ReportFormat getFormat() {
        // Fixed to CSV instead of asking the delegate, so callers that branch on format treat this
        // wrapper as CSV.
        return ReportFormat.CSV;
    }

    /**
     * A null array writes nothing, but endDocument still runs, so the delegate's document is ended
     * on every call. With non-null view components, only the first value is written.
     */
    @Override
    public void writeRecordsChecked(CellValue... ds) {
    	ViewContext[] vcs = ReportGeneratorConstants.getViewComponents();
    	if (ds != null) {
    		for (CellValue cv : ds) {
				writeRecords(cv);
				if (vcs != null) {
					break;
				}
			}
    	}
		endDocument();
	}
}
