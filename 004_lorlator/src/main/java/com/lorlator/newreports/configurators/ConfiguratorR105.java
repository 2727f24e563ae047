/*
 * Describes report R105 to the report framework. It offers only an organization option and an
 * output-format option, both with their second flag set, and runs them through
 * Utility.applyDefaults. The report is produced by GeneratorR105 and belongs to the USERS module.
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
import com.lorlator.newreports.generators.GeneratorR105;

public final class ConfiguratorR105 implements ReportConfigurator {

	private static final String reportName = "".intern(); //$NON-NLS-1$

	@Override
	public final ReportOptions getOptions() {

		final ReportOptions options = new ReportOptions(reportName, true);
		options.add(ReportOptionsKey.ORGANIZATION, new ReportOptions.ReportOption(true, true)) 
		.add(ReportOptionsKey.OUTPUT_FORMAT, new ReportOptions.ReportOption(false, true));
		return Utility.applyDefaults(options);

	}

	@Override
	public final ReportGenerator createGenerator(final OutputFormatter output) {
		return new GeneratorR105(output);
	}

	@Override
	public final String getCategory() {
		// The category is left null, so the USERS module returned below is the only placement this
		// configurator supplies.
		return null;
	}

	@Override
	public ReportCategory getModule() {
		return ReportCategory.USERS;
	}

	@Override
	public boolean isApplicable(ContextManager contextManager) {
		return true;
	}
}
