/*
 * Describes a certifications report to the report framework. createOptions builds its filter set,
 * createGenerator pairs a GeneratorR602 with the caller's formatter, and the other methods give
 * its category, a null subtitle and unconditional applicability.
 */
package com.lorlator.newreports.configurators;

import com.lorlator.core.ContextManager;
import com.lorlator.core.ReportCategory;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportConfigurator;
import com.lorlator.newreports.ReportGenerator;
import com.lorlator.newreports.ReportOptions;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.newreports.generators.GeneratorR602;

public class ConfiguratorR602
implements ReportConfigurator
{
    private static final String reportName = "".intern();
    
    @Override
    public ReportOptions createOptions() {
        final ReportOptions options = new ReportOptions(reportName, true);
        options.addOption(ReportOptionsKey.USER_FILTER, new ReportOptions.ReportOption(true, true));
        options.addOption(ReportOptionsKey.CERTIFICATION_FILTER, new ReportOptions.ReportOption(true, false));
        options.addOption(ReportOptionsKey.DATE_FILTER, new ReportOptions.ReportOption(true, false));
        // Only this configurator routes its options through Utility.withDefaultOptions. The caller
        // gets that method's result, not the bare three-filter set built above.
        return Utility.withDefaultOptions(options);
    }
    
    @Override
    public ReportGenerator createGenerator(final OutputFormatter format) {
        return new GeneratorR602(format);
    }
    
    @Override
    public String getSubtitle() {
        return null;
    }
    
    @Override
    public ReportCategory getCategory() {
        return ReportCategory.CERTIFICATIONS;
    }
    
    @Override
    public boolean isApplicable(final ContextManager ctxManager) {
        // The context argument is never read, so this returns true for any context, null included.
        return true;
    }
}
