/*
 * Base for CSV loader generators: every formatter passed in is wrapped in CSVReportFormatter, and
 * this class holds the shared leading record cell.
 */
package com.lorlator.newreports.generators;

import com.lorlator.newreports.OutputFormatter;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;

public abstract class AbstractCSVLoaderReportGenerator extends AbstractReportGenerator
{
    private static final String generatorName;
    private static final CellValue recordFactory;
    
    static {
        generatorName = "".intern();
        recordFactory = CellFactory.create("");
    }
    
    static CellValue getRecordFactory() {
        return AbstractCSVLoaderReportGenerator.recordFactory;
    }
    
    public AbstractCSVLoaderReportGenerator(final String title, final OutputFormatter format) {
        // Wrapping before calling super means the base class and subclasses only ever write
        // through the prefixing wrapper.
        super(title, new CSVReportFormatter(format));
    }
    
    @Override
    protected boolean isTransposed() {
        return false;
    }
}
