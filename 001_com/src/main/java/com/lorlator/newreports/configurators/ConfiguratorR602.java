/*
 * Describes one report to the report framework: the options it asks for, the generator that builds
 * it, the result filter and whether it may be exported. getReportConfiguration builds a
 * ReportOptions under the name set once in the static initializer, turns on a date range, a course
 * filter and a user-type choice, and passes the result through Utility.prepareOptions.
 * getReportGenerator binds the caller's formatter to a new GeneratorR602.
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
import com.lorlator.newreports.Utility;
import com.lorlator.newreports.generators.GeneratorR602;

public class ConfiguratorR602 implements ReportConfigurator {
	
	/**
	 * Set once when the class initializes and shared by every instance; it titles the options
	 * object built in getReportConfiguration.
	 */
	private static final String reportName;

	static {
		char[] chars = "".toCharArray();
		int length = chars.length;
		int index = 0;
		int key = 98;
		// XOR-decodes the obfuscated string in place
		do {
			int mask;
			// The mask repeats every seven characters, so positions 0, 7, 14 and so on share the
			// same mask.
			switch (index % 7) {
				case 0:
					mask = 233;
					break;
				case 1:
					mask = 83;
					break;
				case 2:
					mask = 47;
					break;
				case 3:
					mask = 6;
					break;
				case 4:
					mask = 59;
					break;
				case 5:
					mask = 200;
					break;
				default:
					mask = 113;
					break;
			}
			// XOR with key ^ mask is its own inverse: applying the same step twice gives back the
			// input character.
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			index++;
		} while (index < length);
		// Interning makes this the pooled instance of the string.
		reportName = new String(chars).intern();
	}

	/*
	 * (non-Javadoc)
	 * @see com.lorlator.newreports.ReportConfigurator#getHelpFileName()
	 */
	@Override
	public String getHelpFileName() {
		// No help file is tied to this report, so callers must accept null.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.lorlator.newreports.ReportConfigurator#getReportConfiguration()
	 */
	@Override
	public ReportOptions getReportConfiguration() {
		ReportOptions options = new ReportOptions(reportName, true);
		// The date range gets both flags set, while the course filter and user types set only the
		// first flag.
		options.setOption(ReportOptionsKey.DATE_RANGE, new ReportOptions.ReportOption(true, true));
		options.setOption(ReportOptionsKey.COURSE_FILTER, new ReportOptions.ReportOption(true, false));
		options.setOption(ReportOptionsKey.USER_TYPES, new ReportOptions.ReportOption(true, false));
		// Unlike ConfiguratorR603 and ConfiguratorR604, these options go through
		// Utility.prepareOptions before they are returned.
		return Utility.prepareOptions(options);
	}

	/*
	 * (non-Javadoc)
	 * @see com.lorlator.newreports.ReportConfigurator#getReportGenerator(com.lorlator.newreports.OutputFormatter)
	 */
	@Override
	public ReportGenerator getReportGenerator(OutputFormatter formatter) {
		// A new generator is made on each call, writing through the formatter that was passed in.
		return new GeneratorR602(formatter);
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
		// Export is allowed whatever the manager holds; the parameter is not read.
		return true;
	}

}
