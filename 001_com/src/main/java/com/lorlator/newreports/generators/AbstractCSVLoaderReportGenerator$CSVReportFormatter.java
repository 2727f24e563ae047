/*
 * Wraps another OutputFormatter and forwards nearly every call to it unchanged, but adds a leading
 * column. Column names given to writeTitle and writeTitleWithSubtitle get the prefix string at
 * position 0. Cells given to writeCells get the shared header cell from
 * AbstractCSVLoaderReportGenerator at position 0. getFormat always answers CSV whatever the
 * wrapped formatter is. Prefixing and writeCellRows both read
 * ReportGeneratorConstants.getCurrentLabel(): with no label every item is copied, and with a label
 * only the first item follows the prefix.
 */
package com.lorlator.newreports.generators;

import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportFormat;
import com.lorlator.report.ReportModel;
import com.lorlator.util.spreadsheet.CellValue;

/**
 * Created by the AbstractCSVLoaderReportGenerator constructor, which wraps the formatter it is
 * given in this class.
 */
final class AbstractCSVLoaderReportGenerator$CSVReportFormatter implements OutputFormatter {

    /**
     * Set once at construction; every forwarded call and every prefixed row goes to it.
     */
    private final OutputFormatter delegate;

    AbstractCSVLoaderReportGenerator$CSVReportFormatter(OutputFormatter delegate) {
        this.delegate = delegate;
    }

    /*
     * (non-Javadoc)
     * @see com.lorlator.newreports.OutputFormatter#writeEmptyLine()
     */
    @Override
    public void writeEmptyLine() {
        this.delegate.writeEmptyLine();
    }

    /*
     * (non-Javadoc)
     * @see com.lorlator.newreports.OutputFormatter#writeText(java.lang.String)
     */
    @Override
    public void writeText(String s) {
        this.delegate.writeText(s);
    }

    /*
     * (non-Javadoc)
     * @see com.lorlator.newreports.OutputFormatter#writeColumns(java.lang.String[])
     */
    @Override
    public void writeColumns(String... values) {
        this.delegate.writeColumns(values);
    }

    /*
     * (non-Javadoc)
     * @see com.lorlator.newreports.OutputFormatter#writeLabelledLine(java.lang.String[], java.lang.String[])
     */
    @Override
    public void writeLabelledLine(String[] labels, String[] values) {
        this.delegate.writeLabelledLine(labels, values);
    }

    /*
     * (non-Javadoc)
     * @see com.lorlator.newreports.OutputFormatter#writeCellRows(com.lorlator.util.spreadsheet.CellValue[])
     */
    @Override
    public void writeCellRows(CellValue... cellvalues) {
        // The label is read once, before the loop; the loop condition label == null means that
        // with no label every cell is written, and with a label the loop stops after the first
        // cell.
        String label = ReportGeneratorConstants.getCurrentLabel();
        // A null array skips the loop, and an empty one breaks at once because index 0 >= count 0,
        // so nothing is written in either case.
        if (cellvalues != null) {
        	CellValue[] cells = cellvalues;
        	int count = cells.length;
        	int index = 0;
        	do {
        		if (index >= count) {
        			break;
        		}
        		CellValue cell = cells[index];
        		// Each cell becomes its own row through this class's writeCells, so it is
        		// prefixed. Three cells with no label make three two-cell rows of header then
        		// cell.
        		writeCells(cell);
        		index++;
        	} while (label == null);
        }
        // The new page starts even when no cell was written.
        startNewPage();
    }

    /*
     * (non-Javadoc)
     * @see com.lorlator.newreports.OutputFormatter#startNewPage()
     */
    @Override
    public void startNewPage() {
        this.delegate.startNewPage();
    }

    /*
     * (non-Javadoc)
     * @see com.lorlator.newreports.OutputFormatter#finish()
     */
    @Override
    public void finish() {
        this.delegate.finish();
    }

    /*
     * (non-Javadoc)
     * @see com.lorlator.newreports.OutputFormatter#writeHeading(java.lang.String)
     */
    @Override
    public void writeHeading(String s) {
        this.delegate.writeHeading(s);
    }

    /*
     * (non-Javadoc)
     * @see com.lorlator.newreports.OutputFormatter#flush()
     */
    @Override
    public void flush() {
        this.delegate.flush();
    }

    /*
     * (non-Javadoc)
     * @see com.lorlator.newreports.OutputFormatter#writeCells(com.lorlator.util.spreadsheet.CellValue[])
     */
    @Override
    public void writeCells(CellValue... cellvalues) {
        // Cells are prefixed before they reach the delegate, so every row it receives from here
        // has the header cell first.
        this.delegate.writeCells(prefixHeaders(cellvalues));
    }
    
    /*
     * (non-Javadoc)
     * @see com.lorlator.newreports.OutputFormatter#writeTable(java.lang.String[][])
     */
    @Override
    public void writeTable(String[][] items) {
        this.delegate.writeTable(items);
    }
    
    /*
     * (non-Javadoc)
     * @see com.lorlator.newreports.OutputFormatter#writeTableAtLevel(java.lang.String[][], int)
     */
    @Override
    public void writeTableAtLevel(String[][] items, int i) {
        this.delegate.writeTableAtLevel(items, i);
    }

    /*
     * (non-Javadoc)
     * @see com.lorlator.newreports.OutputFormatter#writeSummaryTable(java.lang.String[][])
     */
    @Override
    public void writeSummaryTable(String[][] items) {
        this.delegate.writeSummaryTable(items);
    }

    /*
     * (non-Javadoc)
     * @see com.lorlator.newreports.OutputFormatter#writeDetailTable(java.lang.String[][])
     */
    @Override
    public void writeDetailTable(String[][] items) {
        this.delegate.writeDetailTable(items);
    }

    /*
     * (non-Javadoc)
     * @see com.lorlator.newreports.OutputFormatter#startSubSection(com.lorlator.report.ReportModel, int, boolean)
     */
    @Override
    public void startSubSection(ReportModel section, int maxCols, boolean archived) {
        delegate.startSubSection(section, maxCols, archived);
    }

    /*
     * (non-Javadoc)
     * @see com.lorlator.newreports.OutputFormatter#endSubSection(com.lorlator.report.ReportModel, int, boolean)
     */
    @Override
    public void endSubSection(ReportModel section, int maxCols, boolean archived) {
        delegate.endSubSection(section, maxCols, archived);
    }

    /*
     * (non-Javadoc)
     * @see com.lorlator.newreports.OutputFormatter#addLeftAutoFillRow(com.lorlator.report.ReportModel, int)
     */
    @Override
    public void addLeftAutoFillRow(ReportModel section, int maxCols) {
        delegate.addLeftAutoFillRow(section, maxCols);
    }

    /*
     * (non-Javadoc)
     * @see com.lorlator.newreports.OutputFormatter#giveSubSectionLabel(com.lorlator.report.ReportModel, int)
     */
    @Override
    public void giveSubSectionLabel(ReportModel section, int maxCols) {
        delegate.giveSubSectionLabel(section, maxCols);
    }

    /*
     * (non-Javadoc)
     * @see com.lorlator.newreports.OutputFormatter#indent(com.lorlator.report.ReportModel, int)
     */
    @Override
    public void indent(ReportModel section, int maxCols) {
        delegate.indent(section, maxCols);
    }

    /*
     * (non-Javadoc)
     * @see com.lorlator.newreports.OutputFormatter#actOnException(com.lorlator.report.ReportModel, int)
     */
    @Override
    public void actOnException(ReportModel section, int maxCols) {
        delegate.actOnException(section, maxCols);
    }

    /*
     * (non-Javadoc)
     * @see com.lorlator.newreports.OutputFormatter#actOnParentException(com.lorlator.report.ReportModel, int)
     */
    @Override
    public void actOnParentException(ReportModel section, int level) {
        delegate.actOnParentException(section, level);
    }

    /*
     * (non-Javadoc)
     * @see com.lorlator.newreports.OutputFormatter#updateDetailProgress(int, int)
     */
    @Override
    public void updateDetailProgress(int i, int j) {
        delegate.updateDetailProgress(i, j);
    }

    /*
     * (non-Javadoc)
     * @see com.lorlator.newreports.OutputFormatter#getFrequency()
     */
    @Override
    public int getFrequency() {
        return delegate.getFrequency();
    }

    /*
     * (non-Javadoc)
     * @see com.lorlator.newreports.OutputFormatter#getFormat()
     */
    @Override
    public ReportFormat getFormat() {
        // Fixed as CSV instead of being asked of the delegate, so callers see CSV even if the
        // wrapped formatter writes something else.
        return ReportFormat.CSV;
    }
    
    /*
     * Support for adding the prefix column
     */
    private String[] prefixNames(String... names) {
        // Read on every call, so a label set between calls changes the result of the next one.
        boolean flag = ReportGeneratorConstants.getCurrentLabel() != null;
        // The result is always one longer than the input, so unfilled slots stay null. Names
        // {"A","B","C"} give {prefix,"A","B","C"} with no label, and {prefix,"A",null,null} with a
        // label.
        String[] prefixed = new String[names.length + 1];
        prefixed[0] = prefix;
        for (int i = 1; i < prefixed.length; i++) {
            prefixed[i] = names[i - 1];
            // The break follows the first copy, so with a label set only the first name is copied.
            // With empty input the loop never runs and the result is just {prefix}.
            if (flag) {
                break;
            }
        }

        return prefixed;
    }

    private CellValue[] prefixHeaders(CellValue... cellvalues) {
        // Same shape as prefixNames, but with the shared header cell in slot 0 instead of the
        // prefix string.
        boolean flag = ReportGeneratorConstants.getCurrentLabel() != null;
        CellValue[] prefixed = new CellValue[cellvalues.length + 1];
        prefixed[0] = AbstractCSVLoaderReportGenerator.getHeader();
        for (int i = 1; i < prefixed.length; i++) {
            // With a label set, only the first cell is copied and the remaining slots stay null;
            // with no label the whole row shifts right by one.
            prefixed[i] = cellvalues[i - 1];
            if (flag) {
                break;
            }
        }

        return prefixed;
    }

    @Override
    public void writeTitle(String reportName , String allEnrollmentsNamePlural, String... enumerationEntityName) {
        // Report name and scope pass through as they are; only the column names gain the leading
        // prefix column.
        delegate.writeTitle(reportName , allEnrollmentsNamePlural, prefixNames(enumerationEntityName));
    }

    @Override
    public void writeTitleWithSubtitle(String administrator, String dateRangeString, String valueOf, String... enumerationEntityName) {
        // The first three arguments pass through unchanged; only the column names are prefixed, to
        // match the cell rows.
        delegate.writeTitleWithSubtitle(administrator, dateRangeString, valueOf, prefixNames(enumerationEntityName));
    }

    /**
     * The first column title added by prefixNames; it is declared after its users but assigned at
     * class initialization, before any instance method can run.
     */
    private static final String prefix;

    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        int key = 89;
        // XOR-decodes the obfuscated string in place
        do {
            int mask;
            // The mask cycles through seven values by position mod 7.
            switch (index % 7) {
            case 0:
                mask = 196;
                break;

            case 1:
                mask = 226;
                break;

            case 2:
                mask = 200;
                break;

            case 3:
                mask = 127;
                break;

            case 4:
                mask = 137;
                break;

            case 5:
                mask = 208;
                break;

            default:
                mask = 83;
                break;
            }
            // XOR with key ^ mask; repeating the same step restores the character.
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < length);

        // Interned so that every use shares the pooled instance.
        prefix = (new String(chars)).intern();
    }
}
