/*
 * Describes one report to the report framework: the options it needs, its generator, its result
 * filter and whether it may be exported. It matches ConfiguratorR603 except that it asks for
 * SINGLE_COURSE_FILTER instead of COURSE_FILTER. getReportConfiguration builds the options under a
 * name fixed once at class initialization and returns them without Utility.prepareOptions.
 * getReportGenerator passes the caller's formatter to a new GeneratorR604.
 */
package com.lorlator.newreports.configurators;

import com.lorlator.core.ContextManager;
import com.lorlator.core.CourseUserFinder;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportConfigurator;
import com.lorlator.newreports.ReportGenerator;
import com.lorlator.newreports.ReportOptions;
import com.lorlator.newreports.ReportOptions.ReportOption;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.generators.GeneratorR604;

public class ConfiguratorR604 implements ReportConfigurator {
	
	/**
	 * Assigned once during class initialization and shared by every instance as the options title.
	 */
	private static final String reportName;

	static {
		char[] chars = "".toCharArray();
		int length = chars.length;
		int index = 0;
		int key = 71;
		// XOR-decodes the obfuscated string in place
		do {
			int mask;
			// Seven masks rotate by position, so characters seven apart use the same mask.
			switch (index % 7) {
				case 0:
					mask = 44;
					break;
				case 1:
					mask = 135;
					break;
				case 2:
					mask = 14;
					break;
				case 3:
					mask = 74;
					break;
				case 4:
					mask = 198;
					break;
				case 5:
					mask = 205;
					break;
				default:
					mask = 26;
					break;
			}
			// XOR with key ^ mask; running the same step again yields the starting character.
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < length);
		// The interned string is the pooled instance used from then on.
		reportName = new String(chars).intern();
	}

	/*
	 * (non-Javadoc)
	 * @see com.lorlator.newreports.ReportConfigurator#getHelpFileName()
	 */
	@Override
	public String getHelpFileName() {
		// This report has no help file, so null always comes back.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.lorlator.newreports.ReportConfigurator#getReportConfiguration()
	 */
	@Override
	public ReportOptions getReportConfiguration() {
		ReportOptions options = new ReportOptions(reportName, true);
		options.setOption(ReportOptionsKey.DATE_RANGE, new ReportOptions.ReportOption(true, true));
		// SINGLE_COURSE_FILTER replaces the COURSE_FILTER used by ConfiguratorR602 and
		// ConfiguratorR603, set with the same flags.
		options.setOption(ReportOptionsKey.SINGLE_COURSE_FILTER, new ReportOptions.ReportOption(true, false));
		options.setOption(ReportOptionsKey.USER_TYPES, new ReportOptions.ReportOption(false, false));
		// The two intervals set only their second flag, the opposite of the date range's
		// first-flag-only options.
		options.setOption(ReportOptionsKey.FIRST_INTERVAL, new ReportOptions.ReportOption(false, true));
		options.setOption(ReportOptionsKey.SECOND_INTERVAL, new ReportOptions.ReportOption(false, true));
		// The options are returned as built, with no Utility.prepareOptions step.
		return options;
	}

	/*
	 * (non-Javadoc)
	 * @see com.lorlator.newreports.ReportConfigurator#getReportGenerator(com.lorlator.newreports.OutputFormatter)
	 */
	@Override
	public ReportGenerator getReportGenerator(OutputFormatter formatter) {
		// Each call creates a new generator bound to the given formatter.
		return new GeneratorR604(formatter);
	}

	/*
	 * (non-Javadoc)
	 * @see com.lorlator.newreports.ReportConfigurator#getResultFilterName()
	 */
	@Override
	public CourseUserFinder getResultFilterName() {
		return CourseUserFinder.CERTIFICATIONS;
	}

	/*
	 * (non-Javadoc)
	 * @see com.lorlator.newreports.ReportConfigurator#isExport(com.lorlator.core.ContextManager)
	 */
	@Override
	public boolean isExport(ContextManager manager) {
		// Export is always permitted; the manager argument plays no part.
		return true;
	}

}
