/*
 * Report generator for XML output, created from a ReportBuilder. Its constructor copies the
 * builder's values into the shared base and keeps the header and footer flags for building
 * options.
 */
package com.lorlator.appl.transcript.report;

import com.lorlator.cache2.loaders.ReportOptions;
import com.lorlator.dataload.DataFormat;
import com.lorlator.cache2.loaders.ValueHandlers;

public class XmlReportGenerator extends ReportGenerator2
{
    private final boolean includeHeader, includeFooter;

    @Override
    protected ReportOptions createOptions()
    {
        // Uses the XML value handlers and the builder's header and footer flags; the last option
        // is always false here.
        return new ReportOptions(app.getConfiguration().getSettings()
                                                        .getReportConfig(),
                                                ValueHandlers.forXml(),
                                                false, false, includeHeader, includeFooter, false);
    }

    @Override
    protected DataFormat getFormat()
    {
        return DataFormat.XML;
    }

    private XmlReportGenerator(final ReportBuilder builder)
    {
        super(ReportBuilder.getApp(builder), ReportBuilder.getDelimiter(builder), ReportBuilder.getHeader(builder), ReportBuilder.getFooter(builder),
                ReportBuilder.getFactory(builder), ReportBuilder.getFormatter(builder), ReportBuilder.isQuoted(builder));
        this.includeHeader = ReportBuilder.isIncludeHeader(builder);
        this.includeFooter = ReportBuilder.isIncludeFooter(builder);
    }

    /**
     * Package-visible entry used by ReportBuilder.build; the token is ignored and may be null.
     */
    XmlReportGenerator(final ReportBuilder builder, final ReportBuilderToken token)
    {
        this(builder);
    }
}
