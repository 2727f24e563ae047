package com.lorlator.newreports.configurators;

import com.lorlator.core.ContextManager;
import com.lorlator.core.ReportCategory;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportConfigurator;
import com.lorlator.newreports.ReportGenerator;
import com.lorlator.newreports.ReportOptions;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.newreports.generators.GeneratorR102;

public final class ConfiguratorR102 implements ReportConfigurator {
	private static final String reportName;
	static {
		char[] chars = "".toCharArray();
		int n = 0;
		// decodes the report name in place, XOR mask depends on the position
		do {
			chars[n] ^= 0x9E ^ ( n % 7 == 0 ? 0x5A : ( n % 7 == 1 ? 0xA4 : ( n % 7 == 2 ? 0x15 : ( n % 7 == 3 ? 0xA3 : ( n % 7 == 4 ? 0x17 : ( n % 7 == 5 ? 0x29 : 0xE2 ) ) ) ) ) );
			n++;
		} while( n < chars.length );
		reportName = new String(chars).intern();
	}

	@Override
	public final ReportOptions getReportOptions() {
		ReportOptions reportOptions = new ReportOptions(reportName, true);
		reportOptions.addOption(ReportOptionsKey.ORGANIZATION,
				 				new ReportOptions.ReportOption(true, false))
				 			.addOption(ReportOptionsKey.FROM_DATE,
				 				new ReportOptions.ReportOption(false, true))
				 			.addOption(ReportOptionsKey.TO_DATE,
				 				new ReportOptions.ReportOption(false, true))
				 			.addOption(ReportOptionsKey.OUTPUT_FORMAT,
				 				new ReportOptions.ReportOption(true, true));
				 	return Utility.addCommonOptions(reportOptions);
	}

	@Override
	public final ReportGenerator createGenerator(OutputFormatter outputFormatter) {
		return new GeneratorR102(outputFormatter);
	}

	@Override
	public final String getDescription() {
		return null;
	}

	@Override
	public ReportCategory getCategory() {
		return ReportCategory.TRANSCRIPTS;
	}

    @Override
    public boolean isAvailable(ContextManager ctx) {
        return true;
    }

}
