/*
 * Describes report R104 to the report framework: organization, user-status, date-range, status and
 * output-format options, a GeneratorR104 bound to the chosen formatter, and the TRANSCRIPTS
 * module. getOptions switches the summary off, then returns the options through
 * Utility.applyDefaults.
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
import com.lorlator.newreports.generators.GeneratorR104;

public final class ConfiguratorR104 implements ReportConfigurator {

	private static final String reportName = "".intern(); //$NON-NLS-1$

	@Override
	public final ReportOptions getOptions() {

		final ReportOptions options = new ReportOptions(reportName, true);
		options.add(ReportOptionsKey.ORGANIZATION, new ReportOptions.ReportOption(true, true))
		.add(ReportOptionsKey.USER_STATUS,new ReportOptions.ReportOption(false, true))
		.add(ReportOptionsKey.FROM_DATE, new ReportOptions.ReportOption(false, true))
		.add(ReportOptionsKey.TO_DATE, new ReportOptions.ReportOption(false, true))
		.add(ReportOptionsKey.STATUS, new ReportOptions.ReportOption(false, true).setValues(ReportOptions.statusValues()))
		.add(ReportOptionsKey.OUTPUT_FORMAT, new ReportOptions.ReportOption(false, true));
		// setSummary is called before applyDefaults, on the same options object that is then
		// passed to it.
		options.setSummary(false);

		return Utility.applyDefaults(options);

	}

	@Override
	public final ReportGenerator createGenerator(final OutputFormatter output) {
		return new GeneratorR104(output);
	}

	@Override
	public final String getCategory() {
		return null;
	}

	@Override
	public ReportCategory getModule() {
		return ReportCategory.TRANSCRIPTS;
	}

	@Override
	public boolean isApplicable(ContextManager contextManager) {
		return true;
	}

}
