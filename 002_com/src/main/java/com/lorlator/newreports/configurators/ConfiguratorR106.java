package com.lorlator.newreports.configurators;

import com.lorlator.core.ContextManager;
import com.lorlator.core.ReportCategory;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportConfigurator;
import com.lorlator.newreports.ReportGenerator;
import com.lorlator.newreports.ReportOptions;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.generators.GeneratorR106;

public final class ConfiguratorR106 implements ReportConfigurator {
	private static final String reportName;
	static{
		char[] chars= "".toCharArray() ;
		int n = 0;
		// decodes the report name in place, XOR mask depends on the position
		do {
			chars[n] ^= 0xE9 ^ ( n % 7 == 0 ? 0xAE : ( n % 7 == 1 ? 0x15 : ( n % 7 == 2 ? 0x63 : ( n % 7 == 3 ? 0x40 : ( n % 7 == 4 ? 0x18 : ( n % 7 == 5 ? 0x5A : 0x54 ) ) ) ) ) );
			n++;
		} while( n < chars.length );
		 reportName=new String( chars ).intern() ;
	}
	@Override
	public final ReportOptions getReportOptions() {
		ReportOptions reportOptions = new ReportOptions(reportName, true);
		reportOptions.addOption(ReportOptionsKey.ORGANIZATION,
		 				new ReportOptions.ReportOption(true, true))
		 			.addOption(ReportOptionsKey.OUTPUT_FORMAT,
		 				new ReportOptions.ReportOption(false, true));
		 	return reportOptions;
	}

	@Override
	public final ReportGenerator createGenerator(OutputFormatter outputFormatter) {
		return new GeneratorR106(outputFormatter);
	}

	@Override
	public final String getDescription() {
		return null;
	}

	@Override
	public ReportCategory getCategory() {
		return ReportCategory.USERS;
	}

    @Override
    public boolean isAvailable(ContextManager ctx) {
        return true;
    }
}
