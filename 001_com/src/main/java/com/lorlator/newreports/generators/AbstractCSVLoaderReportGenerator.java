/*
 * The base for report generators whose output gains a leading CSV column. The constructor wraps
 * the caller's formatter in AbstractCSVLoaderReportGenerator$CSVReportFormatter before passing it
 * to AbstractReportGenerator, so every subclass's titles and cell rows are prefixed without the
 * subclass doing anything. The shared header cell that the wrapper puts in column 0 lives here,
 * built once at class initialization. Subclasses also answer false to allowsEmptyReport.
 */
package com.lorlator.newreports.generators;

import com.lorlator.newreports.OutputFormatter;
import com.lorlator.util.spreadsheet.CellFactory;
import com.lorlator.util.spreadsheet.CellValue;

public abstract class AbstractCSVLoaderReportGenerator extends AbstractReportGenerator {

    /**
     * Assigned once during class initialization.
     */
    private static final String name;
    /**
     * The same CellValue instance starts every prefixed cell row, across all wrapper instances.
     */
    private static final CellValue header;

    public AbstractCSVLoaderReportGenerator(String reportName, OutputFormatter outputFormatter) {
        // The wrap happens in the super call, so the base class only ever holds the prefixing
        // wrapper, never the raw formatter.
        super(reportName, new AbstractCSVLoaderReportGenerator$CSVReportFormatter(outputFormatter));
    }

    @Override
    protected boolean allowsEmptyReport() {
        // Every subclass answers false here unless it overrides this method.
        return false;
    }

    /**
     * Package-private so that the wrapper's prefixHeaders can fetch the shared cell.
     */
    static CellValue getHeader() {
        return header;
    }

    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        int key = 115;
        // XOR-decodes the obfuscated string in place
        do {
            int mask;
            // Seven masks rotate by character position.
            switch (index % 7) {
            case 0:
                mask = 220;
                break;

            case 1:
                mask = 137;
                break;

            case 2:
                mask = 88;
                break;

            case 3:
                mask = 53;
                break;

            case 4:
                mask = 221;
                break;

            case 5:
                mask = 176;
                break;

            default:
                mask = 15;
                break;
            }
            // Each character is XORed with key ^ mask, a step that undoes itself when repeated.
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < length);

        name = (new String(chars)).intern();
        // Created once through CellFactory, so all rows share this single reference rather than
        // each getting a new cell.
        header = CellFactory.create("");
    }
}
