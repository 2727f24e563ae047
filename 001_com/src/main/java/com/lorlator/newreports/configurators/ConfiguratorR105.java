/*
 * Configures one report in the USERS category offering only a user filter and an output format,
 * with the same flags as in ConfiguratorR104. Each output formatter goes to a new GeneratorR105,
 * the options pass through Utility.prepare before being returned, and the description is left
 * null.
 */
package com.lorlator.newreports.configurators;

import com.lorlator.core.ContextManager;
import com.lorlator.core.CourseUserFinder;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportConfigurator;
import com.lorlator.newreports.ReportGenerator;
import com.lorlator.newreports.ReportOptions;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.newreports.generators.GeneratorR105;

public final class ConfiguratorR105
implements ReportConfigurator
{
@Override
public final String getDescription()
{
return null;
}

@Override
public final ReportOptions getReportOptions()
{
// Built anew on each call from the static title.
ReportOptions options = new ReportOptions(reportTitle, true);

options.addOption(ReportOptionsKey.USER_FILTER, new ReportOptions.ReportOption(true, true))
.addOption(ReportOptionsKey.OUTPUT_FORMAT, new ReportOptions.ReportOption(false, true));

return Utility.prepare(options);
}

@Override
public final ReportGenerator createGenerator(OutputFormatter exporter) {
return new GeneratorR105(exporter);
}

@Override
public CourseUserFinder getCategory() {
return CourseUserFinder.USERS;
}

@Override
public boolean canAccess(ContextManager viewCtxManager) {
// The context manager is not consulted, so any caller gets true.
boolean canAccess = true;

return canAccess;
}

private static final String reportTitle = "".intern();
}
