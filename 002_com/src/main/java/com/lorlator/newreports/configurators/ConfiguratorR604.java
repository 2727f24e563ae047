/*
 * Describes a certifications report that filters by certification group rather than by single
 * certification. It declares five filter options, builds a GeneratorR604 over the caller's
 * formatter, and has a null subtitle and applicability in every context.
 */
package com.lorlator.newreports.configurators;

import com.lorlator.core.ContextManager;
import com.lorlator.core.ReportCategory;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportConfigurator;
import com.lorlator.newreports.ReportGenerator;
import com.lorlator.newreports.ReportOptions;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.generators.GeneratorR604;

public class ConfiguratorR604 implements ReportConfigurator
{
    private static final String reportName;
    
    static {
        reportName = "".intern();
    }
    
    @Override
    public ReportOptions createOptions() {
        final ReportOptions opts = new ReportOptions(ConfiguratorR604.reportName, true);
        opts.addOption(ReportOptionsKey.USER_FILTER, new ReportOptions.ReportOption(true, true));
        // CERTIFICATION_GROUP_FILTER takes the slot that CERTIFICATION_FILTER holds in
        // ConfiguratorR603. The other four options and their flag pairs match that class.
        opts.addOption(ReportOptionsKey.CERTIFICATION_GROUP_FILTER, new ReportOptions.ReportOption(true, false));
        opts.addOption(ReportOptionsKey.DATE_FILTER, new ReportOptions.ReportOption(false, false));
        opts.addOption(ReportOptionsKey.ORGANIZATION_FILTER, new ReportOptions.ReportOption(false, true));
        opts.addOption(ReportOptionsKey.STATUS_FILTER, new ReportOptions.ReportOption(false, true));
        // Returned as built, with no Utility.withDefaultOptions pass, unlike ConfiguratorR602.
        return opts;
    }
    
    @Override
    public ReportGenerator createGenerator(final OutputFormatter format) {
        return new GeneratorR604(format);
    }
    
    @Override
    public String getSubtitle() {
        // Null, not an empty string, stands for the missing subtitle.
        return null;
    }
    
    @Override
    public ReportCategory getCategory() {
        return ReportCategory.CERTIFICATIONS;
    }
    
    @Override
    public boolean isApplicable(final ContextManager ctxManager) {
        return true;
    }
}
