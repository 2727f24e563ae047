/*
 * Report generator for the NULL data format that runs through the shared rendering path with a
 * null output path. It passes null for the value handler slot of ReportOptions and adds a
 * per-instance trim flag.
 */
package com.lorlator.appl.transcript.report;

import com.lorlator.appl.matching.AccessChecker;
import com.lorlator.cache2.HttpClient2;
import com.lorlator.cache2.loaders.ReportOptions;
import com.lorlator.dataload.DataFormat;
import com.lorlator.core.ContextManager;

public class NullFormatReportGenerator extends ReportGenerator2
{
    private final boolean trimValues;

    public NullFormatReportGenerator(ContextManager app, String name, Boolean trimValues, String template, HttpClient2 engineFactory, AccessChecker formatter,
                                     boolean quoted)
    {
        super(app, name, template, null, engineFactory, formatter, quoted);
        // trimValues is a Boolean that is unboxed here, so passing null throws
        // NullPointerException.
        this.trimValues = trimValues;
    }

    @Override
    protected ReportOptions createOptions()
    {
        // The header flag is read from the application preferences on every call rather than fixed
        // at construction, and the trim setting goes in the last position.
        return new ReportOptions(app.getConfiguration().getSettings()
                                                        .getReportConfig(),
                                                null,
                                                true, false, app.getPreferences().isHeaderIncluded(), false, this.trimValues);
    }

    @Override
    protected DataFormat getFormat()
    {
        return DataFormat.NULL;
    }
}
